/*
 * Covers the sign-in screen from the push token to the first main or onboarding screen. The shared
 * helpers open the welcome screen's sign-in form and wait until the SignInFragment is shown and
 * the device has a source secret. submit fills the form and resets earlier alerts before each tap.
 * The await helpers then read the alert message or take the next started activity. The Twitter
 * test points twitter4j at the test server's OAuth paths. It plays the browser's part with a
 * direct HTTP request and feeds the resulting callback URL to the WebView client.
 */
package com.evdetec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdetec.EvdetecApp;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.database.provider.DraftAudioClipsProvider;
import com.evdetec.firebase.EvdetecFirebaseInstanceId;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.MainCategoriesSelectionActivity;
import com.evdetec.ui.activity.SignInActivity;
import com.evdetec.ui.activity.TwitterLoginActivity;
import com.evdetec.ui.fragment.SignInFragment;
import com.evdetec.ui.fragment.SignUpFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class SignInTest extends EvdetecTestBase {

    /**
     * The token-refresh intent stores the push token; the welcome screen wipes the stored
     * drafts, and its sign-in button registers the device.
     */
    @Test
    public void tokenRefreshLetsWelcomeSignInRegisterTheDevice() throws Exception {
        // The draft's file name is a millisecond time, matching the time given to its provider row
        // below, so file and row describe the same draft.
        File draft = new File(EvdetecApp.getDraftAudioClipsDirectory() + "1700000000000.mp3");
        assertTrue(draft.createNewFile());
        RuntimeEnvironment.getApplication().getContentResolver().insert(DraftAudioClipsProvider.CONTENT_URI,
                new DraftAudioClip("Draft", "", draft.getPath(), 1700000000000L, null, 1, 0L, 1L, "draft-1").toContentValues());
        // Clearing the token first means the value checked after the service runs can only have
        // come from the service.
        SharedPrefs.getInstance().setFBT(null);
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the intent through the package manager checks that the manifest routes the
        // token-refresh action to this service.
        assertEquals(EvdetecFirebaseInstanceId.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        // create() and then startCommand(flags 0, startId 1) run the service as the system would
        // for one delivered intent.
        Robolectric.buildService(EvdetecFirebaseInstanceId.class, refresh).create().startCommand(0, 1);
        assertEquals("firebase:" + FirebaseInstanceId.getInstance().getToken(), SharedPrefs.getInstance().getFBT());

        SignInActivity activity = openSignInForm();

        // A non-empty source key shows that opening the form registered the device with the
        // refreshed token.
        assertTrue(SharedPrefs.getInstance().getSourceKey().length() > 0);
        assertFalse(draft.exists());
        // Cancel returns to the welcome buttons, which are awaited before the sign-up button is
        // tapped.
        activity.findViewById(R.id.btn_cancel).performClick();
        await(() -> activity.findViewById(R.id.btn_sign_up) != null);
        activity.findViewById(R.id.btn_sign_up).performClick();
        await(() -> currentForm(activity) instanceof SignUpFragment);
    }

    /** A wrong password shows the credentials alert; the right one opens the main screen. */
    @Test
    public void signInWithUsernameAndPassword() {
        SignInActivity activity = openSignInForm();

        submit(activity, R.id.btn_sign_in, "listener", "wrong-password", null);
        // submit resets the alert shadow first, so this message belongs to the wrong-password
        // attempt and not to an earlier dialog.
        assertEquals("Please check your credentials and try again.", awaitAlertMessage());

        submit(activity, R.id.btn_sign_in, "listener", "listener1", null);
        assertEquals(MainActivity.class.getName(), awaitNextActivity(activity).getComponent().getClassName());
        assertEquals("listener", SharedPrefs.getInstance().getUser().getUsername());
    }

    /** A taken username lists the server's field errors; a free one signs up into onboarding. */
    @Test
    public void signUpShowsFieldErrorsThenStartsOnboarding() {
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = openSignInForm(controller);
        activity.findViewById(R.id.btn_cancel).performClick();
        await(() -> activity.findViewById(R.id.btn_sign_up) != null);
        activity.findViewById(R.id.btn_sign_up).performClick();
        await(() -> currentForm(activity) instanceof SignUpFragment);

        submit(activity, R.id.btn_sign_up, "coach", "secret12", "coach@example.com");
        // The server's field errors are listed one per line, each prefixed with "* " and ending in
        // a newline.
        assertEquals("* email has already been taken\n* username has already been taken\n", awaitAlertMessage());
        // Left and shown again after the refused attempt, the form is not covered by a progress dialog.
        controller.pause().stop().restart().resume();
        Dialog latest = latestDialog();
        assertFalse(latest instanceof ProgressDialog && latest.isShowing());

        submit(activity, R.id.btn_sign_up, "newbie", "secret12", "newbie@example.com");
        Intent next = awaitNextActivity(activity);
        assertEquals(MainCategoriesSelectionActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells the categories screen the account was just created; false as the default
        // makes a missing extra fail.
        assertTrue(next.getBooleanExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.IS_CREATE_ACCOUNT", false));
        assertEquals("newbie", SharedPrefs.getInstance().getUser().getUsername());
    }

    /**
     * Twitter's OAuth pages (the API replacement's) run in TwitterLoginActivity's WebView; a Twitter
     * account the API does not know is asked for a username and gets a new account.
     */
    @Test
    public void twitterSignInCreatesAccountForNewTwitterUser() throws Exception {
        String oauth = server.url().replace("/api", "/oauth/");
        // twitter4j reads its OAuth endpoints from these system properties, so they are set before
        // the Twitter button starts the flow.
        System.setProperty("twitter4j.oauth.requestTokenURL", oauth + "request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", oauth + "authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", oauth + "authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", oauth + "access_token");
        SignInActivity activity = openSignInForm();
        activity.findViewById(R.id.btn_twitter_sign_in).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        TwitterLoginActivity twitter = Robolectric.buildActivity(TwitterLoginActivity.class, login).setup().get();
        WebView webView = (WebView) twitter.findViewById(R.id.web_view);
        // The authorize page URL exists only after the activity has fetched a request token, so
        // the test waits for it.
        await(() -> shadowOf(webView).getLastLoadedUrl() != null);

        // The user names a Twitter account on the page; its form answers with the redirect to the app's callback.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()
                + "&screen_name=new_tweeter").openConnection();
        // Redirects are not followed so the Location header, the app's callback URL, can be read
        // from the first response.
        authorize.setInstanceFollowRedirects(false);
        String callback = authorize.getHeaderField("Location");
        // true means the client took over the callback instead of letting the WebView load it,
        // which ends the Twitter activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
        await(twitter::isFinishing);
        // The Twitter result is passed back by hand, matched on the intent that started it.
        shadowOf(activity).receiveResult(login, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());

        // For an unknown Twitter account the app asks for a username in a prompt dialog, which
        // appears only after the API's reply.
        await(() -> latestDialog() != null && latestDialog().findViewById(R.id.prompt_text_view) != null);
        ((TextView) latestDialog().findViewById(R.id.prompt_text_view)).setText("tweeter");
        latestDialog().findViewById(R.id.btn_ok).performClick();

        Intent next = awaitNextActivity(activity);
        assertEquals(MainCategoriesSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tweeter", SharedPrefs.getInstance().getUser().getUsername());
        // The new account's full name comes from the Twitter screen name sent on the authorize
        // request.
        assertEquals("new_tweeter", SharedPrefs.getInstance().getUser().getFullName());
    }

    /** The welcome screen's sign-in button; the push token is there from the app's start (Firebase's token refresh). */
    static SignInActivity openSignInForm() {
        return openSignInForm(Robolectric.buildActivity(SignInActivity.class).setup());
    }

    /**
     * Also taking a controller lets a caller drive the lifecycle of the same activity later, as
     * the sign-up test does.
     */
    static SignInActivity openSignInForm(ActivityController<SignInActivity> controller) {
        SignInActivity activity = controller.get();
        activity.findViewById(R.id.btn_sign_in).performClick();
        // A non-null source secret means device registration finished, so later requests are
        // signed.
        await(() -> currentForm(activity) instanceof SignInFragment && SharedPrefs.getInstance().getSourceSecret() != null);
        return activity;
    }

    static Object currentForm(SignInActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.sign_in_fragment_container);
    }

    /**
     * A null email leaves the email field untouched, since only the sign-up form has one.
     */
    private static void submit(SignInActivity activity, int button, String username, String password, String email) {
        ((TextView) activity.findViewById(R.id.username)).setText(username);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        if (email != null) {
            ((TextView) activity.findViewById(R.id.email)).setText(email);
        }
        // Earlier alerts are cleared so awaitAlertMessage cannot return an old message.
        ShadowAlertDialog.reset();
        activity.findViewById(button).performClick();
    }

    static String awaitAlertMessage() {
        // ProgressDialog extends AlertDialog, so the progress shown during a request is skipped
        // and the test waits for the real alert.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getMessage().toString();
    }

    static Intent awaitNextActivity(SignInActivity activity) {
        // peek leaves the intent in place while polling; only the final get takes it off the
        // queue.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
