/*
 * Sign-in screen: the username field starts with the last logged user name from SharedPrefs, both
 * fields reject spaces, and the sign-in button or the keyboard action on the password field sends
 * the entered credentials to HTTPClient. The other buttons open the forgot-password web page,
 * start TwitterLoginActivity for a result on the host activity, or pop the back stack. While
 * showingLoadingIndicator is set, onStart and onStop show and dismiss the progress dialog, so it
 * follows the screen's visibility.
 */
package com.evdetec.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.TwitterLoginActivity;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.input.NoSpacesInputFilter;

public class SignInFragment extends BaseSignInFragment implements TextView.OnEditorActionListener {
    /**
     * Passed to the host activity's own startActivityForResult, so the result goes to the
     * activity's onActivityResult, not to this fragment.
     */
    public final static int TWITTER_LOGIN_ACTIVITY_REQUEST_CODE = 1;

    private static final String TAG = SignInFragment.class.getSimpleName();

    public SignInFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView >>> ");

        final View v = inflater.inflate(R.layout.fragment_sign_in, container, false);

        // Placed at the start of the button and sized to the drawable's own bounds.
        final Drawable twitterIcon = getResources().getDrawable(R.drawable.ic_twitter);

        AppCompatButton twitterButton = (AppCompatButton)v.findViewById(R.id.btn_twitter_sign_in);
        twitterButton.setCompoundDrawablesWithIntrinsicBounds(twitterIcon, null, null, null);

        setUpViews(v);

        LogUtils.d(TAG, "<<< onCreateView");
        return v;
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>> ");

        super.onStart();

        // Re-shows the dialog after a stop and restart while the flag is still set, because onStop
        // dismissed it.
        if(showingLoadingIndicator) {
            showProgressDialog();
        }

        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop >>> ");
        // Dismissed while the screen is stopped; onStart shows it again if the flag is still set.
        if(showingLoadingIndicator) {
            dismissProgressDialog();
        }

        super.onStop();
        LogUtils.d(TAG, "<<< onStop");
    }

    private void setUpViews(final View v) {
        LogUtils.d(TAG, "setUpViews >>> ");

        EditText editTextUsername = (EditText)v.findViewById(R.id.username);

        EditText editTextPassword = (EditText)v.findViewById(R.id.password);

        // Prefills the field with the name remembered from the last sign-in.
        editTextUsername.setText(SharedPrefs.getInstance().getLastLoggedUserName());
        editTextUsername.setFilters(new InputFilter[] { new NoSpacesInputFilter() });
        editTextPassword.setFilters(new InputFilter[] { new NoSpacesInputFilter() });

        // Any IME action on the password field submits once; actionId is not checked.
        editTextPassword.setOnEditorActionListener(this);

        v.findViewById(R.id.btn_sign_in).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        v.findViewById(R.id.forgot_password).setOnClickListener(this);
        v.findViewById(R.id.btn_twitter_sign_in).setOnClickListener(this);

        LogUtils.d(TAG, "<<< setUpViews");
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>> ");

        switch(v.getId()) {
        case R.id.forgot_password:
            NetworkUtils.openUrl(getActivity(), "http://podcasts.example/amnesia.mobile");
            EvdeTecGoogleAnalytics.reportWelcomeEvent("Forgot Password");

            break;

        case R.id.btn_twitter_sign_in:
            getActivity().startActivityForResult(new Intent(getActivity(), TwitterLoginActivity.class),
                    TWITTER_LOGIN_ACTIVITY_REQUEST_CODE);
            EvdeTecGoogleAnalytics.reportWelcomeEvent("Sign In Twitter Button");

            break;

        case R.id.btn_cancel:
            getFragmentManager().popBackStack();
            break;

        case R.id.btn_sign_in:
            doSignIn();

            break;

        }

        LogUtils.d(TAG, "<<< onClick");
    }

    private void doSignIn() {
        LogUtils.d(TAG, "doSignIn >>> ");

        showProgressDialog();
        // Set after the dialog is shown, so that from here on onStart and onStop manage the dialog
        // until the flag is cleared.
        showingLoadingIndicator = true;

        // Reads both fields through getView(), so this only runs while the view exists.
        String username = ((TextView)getView().findViewById(R.id.username)).getText().toString();
        String password = ((TextView)getView().findViewById(R.id.password)).getText().toString();

        HTTPClient.getInstance().signIn(username, password);

        LogUtils.d(TAG, "<<< doSignIn");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        LogUtils.d(TAG, "onEditorAction >>> ");
        boolean handled = false;

        switch(v.getId()) {
        case R.id.password:
            // A soft-keyboard action arrives with a null event; a hardware Enter arrives as a
            // key-down and then a key-up, and only the down submits.
            if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                doSignIn();
            }

            // Returns true for both down and up so the framework's default action for the key is
            // not also run; other views return false.
            handled = true;
            break;

        default:
            LogUtils.d(TAG, "<<< onEditorAction");
            break;

        }

        return handled;
    }

}
