/*
 * Shows the paginated comments of one audio clip passed in the launching intent, and lets the user
 * post or delete comments. Pages are fetched by fetchPostComments. That runs when the adapter
 * calls onProgressBarInitiated, and again after each successful post or delete. Those two paths
 * first clear mComments, reset mCurrentPage to 0 and detach the progress row, so the reload starts
 * from page 1. All network calls run on a new thread and deliver their results on the main thread,
 * where the list, the empty state and the error dialogs are updated.
 */
package com.evdetec.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Comment;
import com.evdetec.api.datatype.Response;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.CommentsAdapter;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.util.DateUtils;
import com.evdetec.util.GenericUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentsActivity extends BaseActivity implements OnProgressBarInitiatedListener, CommentsAdapter.OnCommentClickedListener {

    private static final String TAG = CommentsActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller must put the AudioClip parcelable; onCreate finishes
     * the screen when it is absent.
     */
    public static final String AUDIO_CLIP = "com.evdetec.ui.activity.CommentsActivity.AUDIO_CLIP";

    private EditText mCommentEditText;
    private TextWatcher mTextWatcher;
    private View mSendButton;
    private RecyclerView mRecyclerView;
    private CommentsAdapter mAdapter;
    private View mEmptyStateView;

    /**
     * Last page requested from the server; 0 means none yet, so the first call to
     * fetchPostComments asks for page 1.
     */
    private int mCurrentPage = 0;
    /**
     * Set only after a post succeeds and never cleared, so onBackPressed requests the clip again
     * for the rest of this screen's life.
     */
    private boolean mCommentSent = false;
    /**
     * Comment rows handed to the adapter; fetched pages are appended to this list, and it is
     * cleared before every reload.
     */
    private ArrayList<Comment> mComments;

    private AudioClip mAudioClip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");

        if (mComments == null) {
            mComments = new ArrayList<>(0);
        }

        // finish() does not return from onCreate, so the setup below still runs when the extra is
        // missing; the artwork lookup therefore checks mAudioClip for null again.
        mAudioClip = getIntent().getParcelableExtra(AUDIO_CLIP);
        if (mAudioClip == null) {
            Crashlytics.logException(new Throwable("No Audioclip in CommentsActivity"));
            finish();
        }

        mCommentEditText = (EditText) this.findViewById(R.id.leave_comment_text_view);
        mTextWatcher = getTextWatcher();

        mSendButton = this.findViewById(R.id.send);
        // Starts disabled; the text watcher enables it only while the field holds at least one
        // character.
        mSendButton.setEnabled(false);

        mEmptyStateView = this.findViewById(R.id.empty_state_view);

        mRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);

        // Within this class, fetchPostComments is first reached from onProgressBarInitiated, so
        // the first page is requested only when the adapter reports its progress row through the
        // listener passed here.
        mAdapter = new CommentsAdapter(this, mComments, this, this);
        mAdapter.setHasStableIds(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        String artworkUri = mAudioClip != null && mAudioClip.getBigImageUrl() != null ? mAudioClip.getBigImageUrl()
                : GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;

        Picasso.with(this)
                .load(artworkUri)
                .placeholder(R.drawable.img_placeholder)
                .into((ImageView) this.findViewById(R.id.audio_clip_artwork));

        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume >>>");
        super.onResume();
        // The watcher is attached only between onResume and onPause, so the send button's state
        // follows typing only while the screen is in the foreground.
        mCommentEditText.addTextChangedListener(mTextWatcher);
        LogUtils.d(TAG, "<<< onResume");
    }

    @Override
    protected void onPause() {
        LogUtils.d(TAG, "onPause >>>");
        mCommentEditText.removeTextChangedListener(mTextWatcher);
        LogUtils.d(TAG, "<<< onPause");
        super.onPause();
    }

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables sending, including text made only of spaces.
                mSendButton.setEnabled(s.length() > 0);
            }
        };
    }

    /**
     * Requests the next page and merges it into the list. The counter is advanced before the call,
     * so page numbers start at 1 and each later call asks for the following page.
     */
    private void fetchPostComments() {
        mCurrentPage++;

        HTTPClient.getInstance()
                .retrievePostComments(mAudioClip.getId(), mCurrentPage)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiUtils.createAlertDialog(CommentsActivity.this,
                                CommentsActivity.this.getString(R.string.there_was_an_error), e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                        ArrayList<Comment> comments = response.getBody().getComments();
                        // An empty page ends paging: detaching the progress listener stops further
                        // requests. The empty-state view appears only if nothing was loaded
                        // earlier. For example, an empty page 3 after 40 comments keeps the list
                        // visible.
                        if (comments.isEmpty()) {
                            mAdapter.setOnProgressBarInitiatedListener(null);
                            mEmptyStateView.setVisibility(mComments.isEmpty() ? View.VISIBLE : View.GONE);
                            mRecyclerView.setVisibility(mComments.isEmpty() ? View.GONE : View.VISIBLE);
                        } else {
                            mEmptyStateView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mComments.addAll(response.getBody().getComments());
                            // A page with comments may have a next one, so the progress row is
                            // attached again (a reload detaches it).
                            mAdapter.setOnProgressBarInitiatedListener(CommentsActivity.this);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Sends the typed comment. On success it clears the field, hides the keyboard and reloads from
     * page 1 so the new comment appears.
     */
    private void postComment(String comment) {
        LogUtils.d(TAG, "postComment >>>");

        // Analytics run before the request, so they are recorded even when posting fails.
        sendGACommentEvents();

        HTTPClient.getInstance()
                .postComment(mAudioClip.getId(), comment)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<retrofit.client.Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiUtils.createAlertDialog(CommentsActivity.this,
                                CommentsActivity.this.getString(R.string.there_was_an_error), e.getMessage());
                    }

                    @Override
                    public void onNext(retrofit.client.Response response) {
                        mCommentSent = true;
                        mCommentEditText.setText("");
                        UiUtils.hideKeyboard(CommentsActivity.this);

                        // After a post, the list is cleared and the page counter reset, so the
                        // reload starts again at page 1 and includes the new comment. The
                        // progress row is detached meanwhile, which also refreshes the adapter.
                        mComments.clear();
                        mAdapter.setOnProgressBarInitiatedListener(null);
                        mCurrentPage = 0;
                        fetchPostComments();
                    }
                });

        LogUtils.d(TAG, "<<< postComment");
    }

    /**
     * Reports three comment events for the current clip: its id, creator title and title joined by
     * " | "; the current hour in 24-hour form; and the running comment count.
     */
    private void sendGACommentEvents() {
        LogUtils.d(TAG, "sendGACommentEvents >>>");
        EvdeTecGoogleAnalytics.reportCommentEvent("Comment Content", mAudioClip.getId() + " | " + mAudioClip.getCreatorTitle()
                + " | " + mAudioClip.getTitle());
        EvdeTecGoogleAnalytics.reportCommentEvent("Comment Content Hour", DateUtils.getHoursIn24HFormat() + "");

        // The counter is raised before it is read, so the reported value includes this comment: a
        // stored 4 becomes 5 and "5" is sent.
        SharedPrefs.getInstance().incrementCommentContentCounter();
        EvdeTecGoogleAnalytics.reportCommentEvent("Comment Content Count", SharedPrefs.getInstance().getCommentContentCounter() + "");
        LogUtils.d(TAG, "<<< sendGACommentEvents");
    }


    @Override
    public void onClick(View view) {
        LogUtils.d(TAG, "onClick >>>");
        switch (view.getId()) {
            case R.id.send:
                // The text is sent as typed, without trimming.
                String comment = mCommentEditText.getText().toString();
                postComment(comment);
                break;
        }
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retBool;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Routing the up arrow through onBackPressed lets it share the clip request that
                // onBackPressed makes after a post.
                onBackPressed();
                retBool = true;
                break;
            default:
                retBool = super.onOptionsItemSelected(item);
                break;
        }

        return retBool;
    }

    @Override
    public void onBackPressed() {
        if (mCommentSent) {
            // Reload the audio clip once a comment has been posted
            HTTPClient.getInstance()
                    .retrieveAudioClip(mAudioClip.getId(), true);
        }

        super.onBackPressed();
    }

    @Override
    public void onProgressBarInitiated() {
        fetchPostComments();
    }

    @Override
    public void onDeleteClicked(final long commentId) {
        LogUtils.d(TAG, "onDeleteClicked >>>");

        // This event is reported when delete is tapped, before the user confirms or cancels.
        EvdeTecGoogleAnalytics.reportCommentEvent("Delete Comment");

        UiUtils.createOKCancelPromptDialog(this,
                getString(R.string.delete_comment),
                getString(R.string.delete),
                getString(R.string.no),
                new UiUtils.OnPromptGenericOkClickListener() {
                    @Override
                    public void onOkClicked() {
                        // Deletion runs only after OK; the cancel choice is given no listener
                        // here.
                        HTTPClient.getInstance().deleteComment(mAudioClip.getId(), commentId)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<retrofit.client.Response>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        UiUtils.createAlertDialog(CommentsActivity.this,
                                                CommentsActivity.this.getString(R.string.there_was_an_error), e.getMessage());
                                    }

                                    @Override
                                    public void onNext(retrofit.client.Response response) {
                                        // Same reset as after a post: clear the rows, detach the
                                        // progress row and restart at page 1, so the reloaded list
                                        // no longer holds the deleted comment.
                                        mComments.clear();
                                        mAdapter.setOnProgressBarInitiatedListener(null);
                                        mCurrentPage = 0;
                                        fetchPostComments();
                                    }
                                });
                    }
                }, null, null);

        LogUtils.d(TAG, "<<< onDeleteClicked");
    }

}
