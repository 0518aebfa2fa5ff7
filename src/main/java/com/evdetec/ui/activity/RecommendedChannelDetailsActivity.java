/*
 * Shows one recommended channel's image, title, category and HTML description, all read from the
 * launching intent's extras, and lets the user confirm it with the floating action button. The
 * result defaults to cancelled. A press on the button replaces it with an OK result carrying back
 * the position extra the screen was started with, then finishes after the shared-element
 * transition reverses. On Lollipop and later the description and button fade in only once the
 * shared-element enter transition has ended; on older versions they are made opaque at once.
 */
package com.evdetec.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.listener.TransitionListenerAdapter;
import com.evdetec.util.LogUtils;
import com.squareup.picasso.Picasso;

public class RecommendedChannelDetailsActivity extends BaseActivity {

    private static final String TAG = RecommendedChannelDetailsActivity.class.getSimpleName();

    /**
     * Request code the caller passes when starting this screen and matches against in its own
     * result handling.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Extra keys are fully qualified with the class name so they do not clash with other extras in
     * the same intent.
     */
    public static final String IMAGE_URL =
            "com.evdetec.ui.activity.RecommendedChannelDetailsActivity.IMAGE_URL";

    public static final String TITLE =
            "com.evdetec.ui.activity.RecommendedChannelDetailsActivity.TITLE";

    public static final String CATEGORY =
            "com.evdetec.ui.activity.RecommendedChannelDetailsActivity.CATEGORY";

    public static final String DESCRIPTION =
            "com.evdetec.ui.activity.RecommendedChannelDetailsActivity.DESCRIPTION";

    public static final String IS_SELECTED =
            "com.evdetec.ui.activity.RecommendedChannelDetailsActivity.IS_SELECTED";

    public static final String POSITION =
            "com.evdetec.ui.activity.RecommendedChannelDetailsActivity.POSITION";

    public static final long TEXT_ALPHA_ANIMATION_DURATION = 100l;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recommended_channel_details);

        // Set before anything else so that leaving by back, or by any path other than the button,
        // reports cancellation to the caller.
        setResult(RESULT_CANCELED);

        final TextView titleTextView = (TextView) findViewById(R.id.title);
        final TextView categoryTextView = (TextView) findViewById(R.id.category);
        final TextView descriptionTextView = (TextView) findViewById(R.id.description);
        final View fabView = findViewById(R.id.fab);

        // Each optional extra is applied only when present and non-empty, so a missing value
        // leaves the layout's default content in place.
        if (getIntent().hasExtra(IMAGE_URL) && !TextUtils.isEmpty(getIntent().getStringExtra(IMAGE_URL))) {
            Picasso.with(this).load(getIntent().getStringExtra(IMAGE_URL)).into((ImageView) findViewById(R.id.image));
        }
        if (getIntent().hasExtra(TITLE) && !TextUtils.isEmpty(getIntent().getStringExtra(TITLE))) {
            titleTextView.setText(getIntent().getStringExtra(TITLE));
        }
        if (getIntent().hasExtra(CATEGORY) && !TextUtils.isEmpty(getIntent().getStringExtra(CATEGORY))) {
            String category = getIntent().getStringExtra(CATEGORY);
            // The category value Everything is shown to the user as General.
            if (category.equals("Everything")) {
                category = "General";
            }
            categoryTextView.setText(category);
        }
        if (getIntent().hasExtra(DESCRIPTION) && !TextUtils.isEmpty(getIntent().getStringExtra(DESCRIPTION))) {
            descriptionTextView.setText(Html.fromHtml(getIntent().getStringExtra(DESCRIPTION)));
        }
        // Needed so links inside the HTML-rendered description respond to taps.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // An already-selected channel hides the button entirely; otherwise the button is shown in
        // its selected state.
        if (getIntent().getBooleanExtra(IS_SELECTED, false)) {
            fabView.setVisibility(View.GONE);
        } else {
            fabView.setSelected(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The fades wait until the shared elements have finished moving, so the description
            // and button appear after the image and title settle.
            getWindow().getSharedElementEnterTransition().addListener(new TransitionListenerAdapter() {

                @Override
                public void onTransitionEnd(Transition transition) {
                    descriptionTextView.animate().alpha(1.0f).setDuration(200).start();
                    fabView.animate().alpha(1.0f).setDuration(300).start();
                }
            });
        } else {
            descriptionTextView.setAlpha(1.0f);
            fabView.setAlpha(1.0f);
        }

        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public void onClick(final View view) {
        LogUtils.d(TAG, "onClick >>> " + view);

        switch (view.getId()) {
            case R.id.fab:
                final Intent data = new Intent();
                // Echoes the position received at launch, or -1 if none was given, so the caller
                // can tell which grid item to toggle.
                data.putExtra(POSITION, getIntent().getIntExtra(RecommendedChannelDetailsActivity.POSITION, -1));
                setResult(RESULT_OK, data);

                // Runs after the OK result is set and finishes with the reverse shared-element
                // animation where the platform supports it.
                ActivityCompat.finishAfterTransition(this);
                break;

            default:
                break;
        }

        LogUtils.d(TAG, "<<< onClick");
    }

}
