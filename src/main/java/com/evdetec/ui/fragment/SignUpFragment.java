/*
 * Sign-up screen that collects username, password and email, filters spaces out of all three, and
 * sends them to HTTPClient.createAccount from the sign-up button or the keyboard action on the
 * username field. The email field suggests addresses from the stored username list in SharedPrefs;
 * below API 23 that list is seeded once from device account names that match the email pattern.
 * When the email field loses focus holding a valid address while the username is empty, the
 * username is filled with the part before '@'. onStart and onStop manage the progress dialog while
 * showingLoadingIndicator is set.
 */
package com.evdetec.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.input.NoSpacesInputFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class SignUpFragment extends BaseSignInFragment implements TextView.OnEditorActionListener,
                                                                  View.OnFocusChangeListener {
    private static final String TERMS_AND_CONDITIONS_PAGE = "https://podcasts.example/about/terms";

    private static final String TAG = SignUpFragment.class.getSimpleName();

    public SignUpFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView >>> ");

        final View v = inflater.inflate(R.layout.fragment_sign_up, container, false);

        setUpViews(v);

        // Runs before populateUserAccountsList and attaches suggestions only when the stored list
        // is already non-empty, so addresses seeded from accounts on this pass are not offered in
        // this view.
        setupAutoComplete(v);

        // Below Marshmallow (API 23), where no runtime permission is needed for accounts
        if(BuildUtils.isAndroidBuildVersionBelow(23)) {
            populateUserAccountsList();
        }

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

        EditText editTextEmail = (EditText)v.findViewById(R.id.email);

        editTextUsername.setFilters(new InputFilter[] { new NoSpacesInputFilter() });
        editTextPassword.setFilters(new InputFilter[] { new NoSpacesInputFilter() });
        editTextEmail.setFilters(new InputFilter[] { new NoSpacesInputFilter() });

        // Losing focus on the email field can fill the username, and the editor action on the
        // username field submits the form.
        editTextEmail.setOnFocusChangeListener(this);
        editTextUsername.setOnEditorActionListener(this);

        v.findViewById(R.id.btn_sign_up).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        v.findViewById(R.id.terms_and_conditions).setOnClickListener(this);

        LogUtils.d(TAG, "<<< setUpViews");
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>> ");
        switch(v.getId()) {
        case R.id.btn_cancel:
            getFragmentManager().popBackStack();
            break;

        case R.id.terms_and_conditions:
            NetworkUtils.openUrl(getActivity(), TERMS_AND_CONDITIONS_PAGE);
            EvdeTecGoogleAnalytics.reportWelcomeEvent("Terms and Conditions");

            break;

        case R.id.btn_sign_up:
            doSignUp();

            break;

        }

        LogUtils.d(TAG, "<<< onClick");
    }

    private void doSignUp() {
        LogUtils.d(TAG, "doSignUp >>> ");

        showProgressDialog();
        // Set after the dialog is shown; BaseSignInFragment clears it when the request ends, and
        // until then onStart and onStop manage the dialog.
        showingLoadingIndicator = true;

        String username = ((TextView)getView().findViewById(R.id.username)).getText().toString();
        String password = ((TextView)getView().findViewById(R.id.password)).getText().toString();
        String email = ((TextView)getView().findViewById(R.id.email)).getText().toString();

        // The contains check keeps indexOf from returning -1. For example, username ana with an
        // email whose part before '@' is ana reports the analytics event, while ana2 does not; the
        // account request is sent either way.
        if(email.contains("@") && (username.equals(email.substring(0, email.indexOf("@"))))) {
            EvdeTecGoogleAnalytics.reportWelcomeEvent("Try Username is first part of email");
        }

        HTTPClient.getInstance().createAccount(username, password, email);

        LogUtils.d(TAG, "<<< doSignUp");
    }

    private void setupAutoComplete(final View v) {
        LogUtils.d(TAG, "setupAutoComplete >>> ");

        final AutoCompleteTextView email = (AutoCompleteTextView)v.findViewById(R.id.email);
        // Picking a suggestion moves on just as the keyboard action would, without a separate key
        // press.
        email.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // IME action "next"
                email.onEditorAction(5);
            }

        });

        List<String> lastSignedUpUsernames = SharedPrefs.getInstance().getUsernameList();

        // With an empty list no adapter is set, so the field shows no suggestions.
        if(lastSignedUpUsernames.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    getActivity(),
                    android.R.layout.simple_list_item_1,
                    lastSignedUpUsernames
            );

            email.setAdapter(adapter);
        }

        LogUtils.d(TAG, "<<< setupAutoComplete");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogUtils.d(TAG, "onFocusChange >>> " + v.getId());
        switch(v.getId()) {
        case R.id.email:
            // Acts only on losing focus, and fills the username only when it is empty and the
            // email is non-empty and valid, so a username the user typed is never overwritten.
            if(!hasFocus) {
                EditText editTextUsername = (EditText)getView().findViewById(R.id.username);
                EditText editTextEmail = (EditText)v;

                if(editTextUsername != null &&
                   editTextEmail.getText().toString().length() != 0 &&
                   editTextUsername.getText().toString().length() == 0 &&
                   isValidEmail(editTextEmail.getText().toString())) {
                    String email = editTextEmail.getText().toString();

                    // The pattern match guarantees an '@', so this takes the part before it: for
                    // an email whose local part is ana, the username becomes ana.
                    editTextUsername.setText(email.substring(0, email.indexOf("@")));
                }

            }

            break;
        }

        LogUtils.d(TAG, "<<< onFocusChange");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        LogUtils.d(TAG, "onEditorAction >>> ");
        boolean handled = false;

        switch(v.getId()) {
        // Any IME action on the username field submits once; actionId is not checked.
        case R.id.username:
            // A null event comes from the soft keyboard; a hardware Enter sends a key-down and
            // then a key-up, and only the down calls doSignUp.
            if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                doSignUp();
            }

            // Returning true for the username field, including the ignored key-up, stops the
            // default handling; other fields return false.
            handled = true;
            break;

        default:
            LogUtils.d(TAG, "<<< onEditorAction");
            break;

        }

        return handled;
    }

    /**
     * matches() must match the whole string against Patterns.EMAIL_ADDRESS, so an address with
     * extra text around it fails.
     */
    private boolean isValidEmail(String emailToVerify) {
        return Patterns.EMAIL_ADDRESS.matcher(emailToVerify).matches();
    }

    /**
     * Seeds the list only while it is empty, so accounts are read only on views created before
     * anything has been stored.
     */
    private void populateUserAccountsList() {
        LogUtils.d(TAG, "populateUserAccountsList >>>");

        SharedPrefs sharedPrefs = SharedPrefs.getInstance();

        List<String> lastSignedUpUsernames = sharedPrefs.getUsernameList();

        if (lastSignedUpUsernames.size() == 0) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            // The set drops names that appear on several accounts, so two accounts with the same
            // address add it to the list once.
            Set<String> uniqueEmailSet  = new HashSet<>();

            Account[] accounts = AccountManager.get(getActivity()).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches())
                    uniqueEmailSet.add(account.name);
            }

            for (String email : uniqueEmailSet) {
                sharedPrefs.addUsernameToList(email);
            }
        }

        LogUtils.d(TAG, "<<< populateUserAccountsList");
    }

}
