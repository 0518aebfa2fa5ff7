/*
 * Provides the shared sign-in behaviour for fragments hosted in SignInActivity. While started, the
 * fragment is registered on the EventBus and handles sign-in results and API errors on the main
 * thread: it closes the progress dialog, then either shows an alert or moves to the next activity.
 * A Twitter result in onActivityResult stores the token and secret and starts a Twitter sign-in.
 * If that sign-in fails with a non-semantic error, the user is asked for a username and an account
 * is created with the stored credentials. A static background view stays visible until the host's
 * video is prepared.
 */
package com.evdetec.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.SignInEvent;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.MainCategoriesSelectionActivity;
import com.evdetec.ui.activity.SignInActivity;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

public abstract class BaseSignInFragment extends BaseFragment {

    private static final String TAG = BaseSignInFragment.class.getSimpleName();
    /**
     * Hides BaseFragment's mDialog. Alert dialogs are kept here while progress dialogs stay in the
     * base field, so onDestroyView closes only the alert.
     */
    private Dialog mDialog;
    protected boolean mChangingFragment = false;

    private String mTwitterToken;
    private String mTwitterSecret;
    public boolean showingLoadingIndicator;
    /**
     * Set by a Twitter activity result; cleared once an API error has led to the username prompt.
     */
    private boolean mIsTwitterLogin = false;

    @NonNull
    @Override
    public View getView() {
        return super.getView();
    }

    public void videoPrepared() {
        this.setBackgroundStaticVideoViewVisibility(false);
    }

    protected void showAlertDialog(String title, String message) {
        mDialog = UiUtils.createAlertDialog(getActivity(), title, message);
    }

    protected void showAlertDialog(int titleRedId, int messageResId) {
        LogUtils.d(TAG, "showAlertDialog >>>");
        mDialog = UiUtils.createAlertDialog(getActivity(),
                getResources().getString(titleRedId), getResources().getString(messageResId));
        LogUtils.d(TAG, "<<< showAlertDialog");
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(TAG, "onDestroyView >>>");
        UiUtils.dismissDialog(mDialog);
        LogUtils.d(TAG, "<<< onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();
        // Uses plain register; the handlers below remove sticky events themselves once delivered.
        EventBus.getDefault().register(this);

        // Requires the host to be SignInActivity. The background is shown whenever its video is
        // not yet prepared.
        this.setBackgroundStaticVideoViewVisibility(!((SignInActivity) getActivity()).isVideoPrepared());

        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop >>>");
        EventBus.getDefault().unregister(this);
        LogUtils.d(TAG, "<<< onStop");
        super.onStop();
    }

    private void setBackgroundStaticVideoViewVisibility(boolean visibility) {
        LogUtils.d(TAG, "setBackgroundStaticVideoViewVisibility >>>");
        // Does nothing when the view or the background id is absent, so video callbacks may arrive
        // before the layout exists.
        if (getView() != null) {
            View background = getView().findViewById(R.id.background);
            if (background != null)
                background.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        LogUtils.d(TAG, "<<< setBackgroundStaticVideoViewVisibility");
    }

    public void videoUnPrepared() {
        this.setBackgroundStaticVideoViewVisibility(true);
    }

    public void onEventMainThread(ApiErrorEvent apiErrorEvent) {
        LogUtils.e(TAG, "onEventMainThread ApiErrorEvent received! Status: " + apiErrorEvent.getErrorType());

        // The sticky copy is removed so the same error is not delivered again on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(apiErrorEvent);
        dismissProgressDialog();

        showingLoadingIndicator = false;

        // A plain alert is shown unless a Twitter login with both token and secret is pending and
        // the error is not semantic. In that case the user picks a username, and the stored token
        // and secret are used to create an account.
        if (!mIsTwitterLogin || mTwitterToken == null || mTwitterSecret == null ||
                apiErrorEvent.getErrorType().equals(ApiErrorEvent.Type.SEMANTIC_ERROR)) {
            showAlertDialog(apiErrorEvent.getTitle(getActivity()), apiErrorEvent.getMessage());

        } else {
            UiUtils.createPromptDialog(getActivity(), getResources().getString(R.string.select_evdetec_username),
                    getString(R.string.username), true,
                    new UiUtils.OnPromptOkClickListener() {

                        @Override
                        public void onOkClicked(String promptString) {
                            showProgressDialog();

                            HTTPClient.getInstance().createTwitterAccount(promptString, mTwitterToken, mTwitterSecret);
                        }

                    }
            );
            mIsTwitterLogin = false;
        }

        // Unauthorized errors are reported to analytics on either path.
        if (apiErrorEvent.getErrorType() == ApiErrorEvent.Type.UNAUTHORIZED) {
            EvdeTecGoogleAnalytics.reportWelcomeEvent("Wrong credentials");
        }

        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    public void onEventMainThread(SignInEvent event) {

        LogUtils.d(TAG, "onEventMainThread Event>>>");

        EventBus.getDefault().removeStickyEvent(event);
        dismissProgressDialog();

        showingLoadingIndicator = false;

        Intent intent;

        // Users who already chose categories finish onboarding and go to MainActivity with the
        // current intent's extras. Others go to category selection flagged as onboarding, carrying
        // the event's create-account flag.
        if (event.hasSelectedCategories()) {
            SharedPrefs.getInstance().setOnBoardingFinished(true);
            intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtras(getActivity().getIntent());
        } else {
            intent = new Intent(getActivity(), MainCategoriesSelectionActivity.class);
            intent.putExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.ON_BOARDING", true);
            intent.putExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.IS_CREATE_ACCOUNT",
                    event.isCreateAccount());
        }

        getActivity().startActivity(intent);
        // Finishing removes the sign-in activity, so back does not return to it.
        getActivity().finish();

        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult >>>");
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // data is read without a null check, so this result must carry an intent
                    // holding the token and secret extras.
                    case 1:
                        // Sign in to EvdeTec using Twitter
                        mIsTwitterLogin = true;
                        mTwitterToken =
                                data.getStringExtra("com.evdetec.ui.activity.TwitterLoginActivity.OAUTH_TOKEN");
                        mTwitterSecret =
                                data.getStringExtra("com.evdetec.ui.activity.TwitterLoginActivity.OAUTH_SECRET");

                        HTTPClient.getInstance().signInTwitter(mTwitterToken, mTwitterSecret);
                        LogUtils.d(TAG, "<<< onActivityResult");
                        break;
                    default:
                        LogUtils.d(TAG, "<<< onActivityResult");
                        break;
                }
                break;
            default:
                LogUtils.d(TAG, "<<< onActivityResult");
                break;

        }
    }
}
