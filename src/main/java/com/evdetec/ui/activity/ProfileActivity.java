/*
 * Lets the user view and edit their profile. Text fields, password, avatar and region are each
 * changed through HTTPClient.updateProfile, keyed by the id of the view that was tapped. Text
 * edits go through a prompt dialog and local checks, then a progress dialog is shown and the
 * request sent; region edits use a list dialog. The avatar is picked with an image chooser,
 * scaled, sent as JPEG bytes and shown at once. Replies arrive on the main thread as EventBus
 * events, and mAvatarUploadPending with mPreviousAvatarUrl lets an error put the earlier avatar
 * back.
 */
package com.evdetec.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Region;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.UpdateProfileEvent;
import com.evdetec.api.event.UpdateRegionEvent;
import com.evdetec.api.event.UpdateUserEvent;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.util.ImageUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ProfileActivity extends BaseActivity {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Limit passed to ImageUtils.scaleDown before the avatar is compressed and uploaded.
     */
    private static final int MAX_SIZE_PROFILE_PICTURE = 500;

    /**
     * True while a chosen avatar is shown but its upload has not yet been confirmed.
     */
    private boolean mAvatarUploadPending;

    /**
     * Thumb URL the user had before the pending avatar was shown.
     */
    private String mPreviousAvatarUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");

        // OnCreate
        super.onCreate(savedInstanceState);

        // Set view
        setContentView(R.layout.activity_profile);

        // Register EventBus
        usesEventBus();

        // Add toolbar to the view
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get action bar and enable home
        final ActionBar actionBar = getSupportActionBar();
        // Set the home button to be back
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        // Enable home button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle(getString(R.string.my_profile));

        // Get avatar
        Picasso.with(this)
                .load(getUser_2().getProfileThumbImageUrl())
                .placeholder(R.drawable.img_placeholder)
                .into((ImageView) findViewById(R.id.avatar));

        // OnClickListeners
        findViewById(R.id.interests).setOnClickListener(this);
        // Only these two views are given this activity as click listener here, though onClick also
        // handles the avatar, region and other field ids.
        findViewById(R.id.password).setOnClickListener(this);

        // Get current details
        updateViews();

        // Refresh user status
        HTTPClient.getInstance().getUserStatus();

        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public void onClick(final View v) {
        LogUtils.d(TAG, "onClick >>> " + v);

        switch (v.getId()) {
            case R.id.avatar: {
                // The chooser gets a fixed file under the app's external files directory;
                // onActivityResult passes the same path, so the two strings must stay equal.
                ImageUtils.startImageChooserIntent(this, getApp().getExternalFilesDir(null) + "/evdetec-user-profile.jpeg");
                break;
            }
            case R.id.username:
            case R.id.password:
            case R.id.email_option:
            case R.id.name:
            case R.id.website:
            case R.id.location:
            case R.id.description:
                // Every text field shares one prompt flow, told apart only by the view id.
                requestNewProfileInfo(v.getId());
                break;
            case R.id.interests:
                EvdeTecGoogleAnalytics.reportNavigationEvent("User Interests");
                startActivity(new Intent(ProfileActivity.this, CategoryInterestsActivity.class));
                break;
            case R.id.region:
                showRegionPicker();
                break;
        }

        LogUtils.d(TAG, "<<< onClick");
    }

    private void showRegionPicker() {
        LogUtils.d(TAG, "showRegionPicker >>>");

        final ArrayList<Region> regions = SharedPrefs.getInstance().getRegions();
        // Regions come from SharedPrefs; when none are stored, a generic error toast is shown
        // instead of the dialog.
        if (regions != null) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialog);

            alertDialogBuilder.setTitle(getString(R.string.select_region));

            // Titles are copied in list order, so the which index the dialog reports points into
            // the same regions list.
            final String[] types = new String[regions.size()];
            for (int i = 0; i < types.length; i++) {
                types[i] = regions.get(i).getTitle();
            }

            alertDialogBuilder.setItems(types, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Choosing the region already marked selected sends nothing; any other choice
                    // goes straight to the API, without a progress dialog.
                    if (!regions.get(which).isSelected()) {
                        updateOnApi(R.id.region, String.valueOf(regions.get(which).getId()));
                    }
                }
            });

            alertDialogBuilder.show();
        } else {
            showToast(getString(R.string.something_went_wrong));
        }

        LogUtils.d(TAG, "showRegionPicker");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult >>>");

        // ImageUtils returns true when it handled this result, and then passes the chosen Uri to
        // populateAndSendImageUri; any other result goes to the superclass.
        if (!ImageUtils.handleImageChooserOnActivityResult(this, getApp().getExternalFilesDir(null) + "/evdetec-user-profile.jpeg", requestCode, resultCode, data, new ImageUtils.OnImageSelectedListener() {
            @Override
            public void onImageSelected(final Uri selectedImageUri) {
                populateAndSendImageUri(selectedImageUri);
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        LogUtils.d(TAG, "<<< onActivityResult");
    }

    private void populateAndSendImageUri(final Uri selectedImageUri) {
        LogUtils.d(TAG, "populateAndSendImageUri >>>");

        // A null Uri does nothing, not even the exit log.
        if (selectedImageUri != null) {
            EvdeTecGoogleAnalytics.reportUserProfileEvent("Change Picture");
            try {
                // The full image is decoded first. On IOException the stack trace is printed, a
                // toast is shown and the avatar is left unchanged.
                Bitmap avatarBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);

                if (avatarBitmap != null) {
                    // The bitmap is scaled down and compressed as JPEG at quality 100 into memory.
                    // Those bytes, with the Uri's last path segment, are what updateProfile
                    // uploads.
                    avatarBitmap = ImageUtils.scaleDown(avatarBitmap, MAX_SIZE_PROFILE_PICTURE, true);
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    final byte[] bitmapData = stream.toByteArray();

                    // Update avatar
                    HTTPClient.getInstance().updateProfile(R.id.avatar, null, bitmapData, selectedImageUri.getLastPathSegment());

                    // Set to be this file
                    if (!mAvatarUploadPending) {
                        // The old URL is saved only when no upload is already pending, so rollback
                        // returns to the avatar from before the first pick. With URL A, picking X
                        // and then Y before any reply keeps A, and an error restores A.
                        mPreviousAvatarUrl = getUser_2().getProfileThumbImageUrl();
                    }
                    mAvatarUploadPending = true;
                    // The user model holds the local Uri string until a reply arrives, so anything
                    // reading the thumb URL meanwhile sees the local image.
                    getUser_2().setProfileThumbImageUrl(selectedImageUri.toString());

                    Picasso.with(this)
                            .load(selectedImageUri)
                            .placeholder(R.drawable.img_placeholder)
                            .into((ImageView) findViewById(R.id.avatar));
                } else {
                    showToast(getString(R.string.something_went_wrong));
                }
            } catch (final IOException e) {
                e.printStackTrace();
                showToast(getString(R.string.something_went_wrong));
            }

            LogUtils.d(TAG, "<<< populateAndSendImageUri");
        }
    }

    // Handle action bar item clicks here
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Home
            case android.R.id.home:
                // Finishes with any activity return transition instead of a plain finish.
                supportFinishAfterTransition();
                handled = true;
                break;
            // Not handled
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void requestNewProfileInfo(int resId) {
        LogUtils.d(TAG, "requestNewProfileInfo >>>");

        // Create new dialog prompt
        boolean multiline = false;
        // field holds the user's current value, hint becomes the dialog title, and initialField is
        // the label shown when there is no current value.
        String field = null;
        String hint = null;
        String initialField = null;

        switch (resId) {
            case R.id.username:
                LogUtils.d(TAG, "requestNewProfileInfo username");
                EvdeTecGoogleAnalytics.reportUserProfileEvent("Change Username");
                field = getUser_2().getUsername();
                hint = "Select new username";
                initialField = "Username";
                break;
            case R.id.password:
                LogUtils.d(TAG, "requestNewProfileInfo password");
                EvdeTecGoogleAnalytics.reportUserProfileEvent("Change Password");
                // Password never has a current value, so its prompt always opens with the
                // "Password" label and available false.
                field = "";
                hint = "Enter your new password";
                initialField = "Password";
                break;
            case R.id.email_option:
                LogUtils.d(TAG, "requestNewProfileInfo email");
                EvdeTecGoogleAnalytics.reportUserProfileEvent("Change Email");
                field = getUser_2().getEmail();
                hint = "Enter new email";
                initialField = "Email";
                break;
            case R.id.name:
                LogUtils.d(TAG, "requestNewProfileInfo name");
                EvdeTecGoogleAnalytics.reportUserProfileEvent("Change Name");
                field = getUser_2().getFullName();
                hint = "Enter full name";
                initialField = "Full Name";
                break;
            case R.id.website:
                LogUtils.d(TAG, "requestNewProfileInfo website");
                EvdeTecGoogleAnalytics.reportUserProfileEvent("Change Website");
                field = getUser_2().getWebsite();
                hint = "Enter your website";
                initialField = "Website";
                break;
            case R.id.location:
                LogUtils.d(TAG, "requestNewProfileInfo location");
                EvdeTecGoogleAnalytics.reportUserProfileEvent("Change Location");
                field = getUser_2().getProfileLocation();
                hint = "Enter your location";
                initialField = "Location";
                break;
            case R.id.description:
                LogUtils.d(TAG, "requestNewProfileInfo description");
                EvdeTecGoogleAnalytics.reportUserProfileEvent("Change Description");
                field = getUser_2().getProfileDescription();
                hint = "Enter your description";
                initialField = "Description";
                multiline = true;
                break;
        }

        // hint stays null for any id outside the seven cases, and then no dialog opens.
        if (hint != null) {
            // A non-empty current value is offered in the prompt, otherwise the label is; an empty
            // website opens with "Website" and available false. The last argument,
            // shouldAllowSpacesOnDialog, fills createPopUp's autoCapInitialLetter parameter.
            final boolean hasExistingField = (field != null && !field.isEmpty());
            createPopUp(resId, multiline, hint, hasExistingField ? field : initialField, hasExistingField, shouldAllowSpacesOnDialog(resId));

            LogUtils.d(TAG, "<<< requestNewProfileInfo");

        }
    }

    /**
     * False for username, email, password and website; true for name, location, description and
     * any other id.
     */
    private boolean shouldAllowSpacesOnDialog(int resId) {
        switch (resId) {
            case R.id.username:
            case R.id.email_option:
            case R.id.password:
            case R.id.website:
                return false;
            default:
                return true;
        }
    }

    private void createPopUp(final int resId, final boolean multiline, final String title, final String initialField, final boolean available,
                             final boolean autoCapInitialLetter) {
        LogUtils.d(TAG, "createPopUp >>>");

        // On OK, input equal to initialField is ignored, so re-entering the shown value or the
        // label sends nothing. Blank or whitespace-only input passes only for location,
        // description, website and name, and an email must also match Patterns.EMAIL_ADDRESS. A
        // failed check shows a toast and reopens a prompt rebuilt from the user model, so the
        // typed text is lost. A passing check shows the progress dialog and calls updateOnApi.
        UiUtils.createPromptDialog(this, multiline, title, initialField, available, autoCapInitialLetter, new UiUtils.OnPromptOkClickListener() {
            @Override
            public void onOkClicked(String input) {
                // Check if new name is different from old name
                if (!input.equals(initialField)) {
                    // Check it's not empty (optional fields may be cleared)
                    if ((!TextUtils.isEmpty(input) && input.trim().length() != 0)
                            || resId == R.id.location
                            || resId == R.id.description
                            || resId == R.id.website
                            || resId == R.id.name) {
                        // Is it an email?
                        if (resId == R.id.email_option && !Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                            // Show error message
                            showInvalidFieldToast(resId);

                            // Ask again
                            requestNewProfileInfo(resId);
                        } else {
                            // Show progress dialog
                            showProgressDialog();

                            // Update on api
                            updateOnApi(resId, input);
                        }
                    } else {
                        // Show error
                        showInvalidFieldToast(resId);

                        // Ask again
                        requestNewProfileInfo(resId);
                    }
                }
            }
        }, null);

        LogUtils.d(TAG, "<<< createPopUp");
    }

    private void showInvalidFieldToast(final int resId) {
        LogUtils.d(TAG, "showInvalidFieldToast >>>");

        // Only these three ids get a toast. The optional fields always pass the blank check, so
        // they never reach here from the prompt.
        switch (resId) {
            case R.id.username:
                showToast(getString(R.string.username_cant_be_empty));
                break;
            case R.id.password:
                showToast(getString(R.string.password_cant_be_empty));
                break;
            case R.id.email_option:
                showToast(getString(R.string.email_cant_be_empty));
                break;
        }

        LogUtils.d(TAG, "<<< showInvalidFieldToast");
    }

    /**
     * Sends a text value with no image bytes or file name; region choices also come through here,
     * with the region id as a string.
     */
    private void updateOnApi(final int resId, final String input) {
        LogUtils.d(TAG, "updateOnApi >>>");

        // Makes the call to update
        HTTPClient.getInstance().updateProfile(resId, input, null, null);

        LogUtils.d(TAG, "<<< updateOnApi");
    }

    /**
     * Any API error closes the pending progress dialog, shows a generic alert and puts back the
     * avatar of an upload that was still pending.
     */
    @Override
    @SuppressWarnings("unused")
    public void onEventMainThread(final ApiErrorEvent apiErrorEvent) {
        LogUtils.d(TAG, "onEventMainThread >>>");

        // Remove event from sticky events queue
        EventBus.getDefault().removeStickyEvent(apiErrorEvent);

        // The event was taken off the sticky queue first, so it is not delivered again when a
        // subscriber registers later.
        dismissProgressDialog();
        // Clearing the flag lets the next pick record its own previous URL.
        if (mAvatarUploadPending) {
            mAvatarUploadPending = false;
            getUser_2().setProfileThumbImageUrl(mPreviousAvatarUrl);
            Picasso.with(this)
                    .load(mPreviousAvatarUrl)
                    .placeholder(R.drawable.img_placeholder)
                    .into((ImageView) findViewById(R.id.avatar));
        }
        UiUtils.createAlertDialog(this, getString(R.string.oops), getString(R.string.something_went_wrong));

        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final UpdateProfileEvent updateProfileEvent) {
        LogUtils.d(TAG, "onEventMainThread >>>");

        // Remove event from sticky events queue
        EventBus.getDefault().removeStickyEvent(updateProfileEvent);

        dismissProgressDialog();
        // Only an avatar reply clears the pending flag; replies for other fields leave a pending
        // avatar upload in place.
        if (updateProfileEvent.getResId() == R.id.avatar) {
            mAvatarUploadPending = false;
        }

        switch (updateProfileEvent.getResId()) {
            case R.id.email_option:
                // An email change shows the confirm-by-email alert and does not refresh the views.
                UiUtils.createAlertDialog(this, getString(R.string.hurray), getString(R.string.check_email_and_confirm));
                break;
            // No break here. After posting a sticky UpdateRegionEvent and fetching categories
            // again, the region case falls through to the default alert and view refresh.
            case R.id.region:
                UpdateRegionEvent updateRegionEvent = new UpdateRegionEvent();
                EventBus.getDefault().postSticky(updateRegionEvent);
                HTTPClient.getInstance().retrieveCategories();
            default:
                UiUtils.createAlertDialog(this, getString(R.string.hurray), getString(R.string.updated));
                // Update all views
                updateViews();
                break;
        }

        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final UpdateUserEvent updateUserEvent) {
        // Only refreshes the views; unlike the two handlers above, it removes nothing from the
        // sticky queue.
        updateViews();
    }

    /**
     * Reads every text from getUser_2() on each call; the avatar image is not reloaded here.
     */
    private void updateViews() {
        LogUtils.d(TAG, "updateViews >>>");

        ((TextView) findViewById(R.id.profile_username)).setText(getUser_2().getUsername());
        ((TextView) findViewById(R.id.username_current)).setText(getUser_2().getUsername());
        ((TextView) findViewById(R.id.email_current)).setText(getUser_2().getEmail());
        ((TextView) findViewById(R.id.location_current)).setText(getUser_2().getProfileLocation());
        ((TextView) findViewById(R.id.name_current)).setText(getUser_2().getFullName());
        ((TextView) findViewById(R.id.description_current)).setText(getUser_2().getProfileDescription());
        ((TextView) findViewById(R.id.website_current)).setText(getUser_2().getWebsite());
        setSelectedRegion();

        LogUtils.d(TAG, "<<< updateViews");
    }

    private void setSelectedRegion() {
        ArrayList<Region> regions = SharedPrefs.getInstance().getRegions();
        if (regions != null) {
            for (Region region : regions) {
                // The first region marked selected wins; with none selected or no stored list,
                // region_current keeps its old text.
                if (region.isSelected()) {
                    ((TextView) findViewById(R.id.region_current)).setText(region.getTitle());
                    return;
                }
            }
        }
    }
}
