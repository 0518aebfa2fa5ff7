/*
 * Performs the Twitter OAuth sign-in inside a WebView and returns the resulting access token to
 * the calling activity. onCreate builds a twitter4j client and starts LoginTask, which fetches a
 * request token off the main thread and loads its authentication URL. When the web page redirects
 * to the callback URL, CallbackTask exchanges the oauth_verifier for an access token on the same
 * client. It then finishes with RESULT_OK and the token and secret as extras. Any failure along
 * the way finishes with RESULT_CANCELED.
 */
package com.evdetec.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdetec.R;
import com.evdetec.util.UiUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLoginActivity extends AppCompatActivity {

    private static final String TAG = TwitterLoginActivity.class.getSimpleName();

    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Passed when requesting the token and matched as a prefix of redirect URLs to detect the end
     * of the sign-in flow.
     */
    public final static String TWITTER_CALLBACK_URL = "oauth://twitter4j-host";

    public final static String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    /**
     * Extra keys under which the caller reads the token and secret from the result intent.
     */
    public static final String OAUTH_TOKEN = "com.evdetec.ui.activity.TwitterLoginActivity.OAUTH_TOKEN";
    public static final String OAUTH_SECRET = "com.evdetec.ui.activity.TwitterLoginActivity.OAUTH_SECRET";

    /**
     * The same instance must serve both tasks, because getOAuthAccessToken receives only the
     * verifier and relies on the request token fetched earlier on this client.
     */
    private Twitter mTwitter;
    private WebView mWebView;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_login);

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A callback redirect is not loaded. Its URL is handed to CallbackTask instead.
                // Every other URL is loaded in this same WebView.
                if (url != null && url.startsWith(TWITTER_CALLBACK_URL)) {
                    new CallbackTask().execute(url);
                } else {
                    view.loadUrl(url);
                }

                // Returning true in both cases means the WebView never navigates on its own.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Dismissed on every finished page, including intermediate ones during sign-in.
                UiUtils.dismissDialog(mDialog);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Any load error cancels the whole sign-in rather than leaving a broken page.
                exit();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

                exit();
            }
        });

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
        builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
        Configuration configuration = builder.build();
        TwitterFactory twitterFactory = new TwitterFactory(configuration);
        mTwitter = twitterFactory.getInstance();
        new LoginTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created on the first resume. It is dismissed on page finish and again in onDestroy.
        if (mDialog == null) {
            mDialog = UiUtils.createProgressDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        UiUtils.dismissDialog(mDialog);
        super.onDestroy();
    }

    /**
     * Shared failure path: the caller sees RESULT_CANCELED with no data.
     */
    private void exit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private class LoginTask extends AsyncTask<Void, Void, RequestToken> {

        @Override
        protected RequestToken doInBackground(Void... params) {
            RequestToken requestToken = null;

            try {
                // Network call, hence the background thread. A TwitterException leaves the token
                // null, which onPostExecute turns into a cancel.
                requestToken = mTwitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
            } catch (TwitterException e) {
                e.printStackTrace();
            }

            return requestToken;
        }

        @Override
        protected void onPostExecute(RequestToken requestToken) {
            if (requestToken == null) {
                exit();
            } else {
                mWebView.loadUrl(requestToken.getAuthenticationURL());
            }
        }
    }

    private class CallbackTask extends AsyncTask<String, Void, AccessToken> {

        @Override
        protected AccessToken doInBackground(String... params) {
            AccessToken accessToken = null;

            try {
                Uri uri = Uri.parse(params[0]);
                // Reads the verifier from the callback URL. Any exception is caught and yields a
                // null token, ending in exit().
                String oauthVerifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

                accessToken = mTwitter.getOAuthAccessToken(oauthVerifier);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return accessToken;
        }

        @Override
        protected void onPostExecute(AccessToken accessToken) {
            if (accessToken != null) {
                Intent intent = new Intent();
                intent.putExtra(OAUTH_TOKEN, accessToken.getToken());
                intent.putExtra(OAUTH_SECRET, accessToken.getTokenSecret());
                // The caller receives RESULT_OK only when both token and secret have been
                // obtained.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                exit();
            }
        }
    }
}
