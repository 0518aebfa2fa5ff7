/*
 * Shows the settings screen, where each switch mirrors a value stored in SharedPrefs, and toggling
 * a switch writes the new value back and reports an analytics event. onCreate fills the switches
 * before it registers this activity as their listener, so setting the initial states does not
 * trigger writes or events. Clicks on a settings row either toggle the matching switch through
 * performClick, which then goes through onCheckedChanged, or open a dialog, a web page, the mail
 * app, the store or another activity. Clearing downloads asks for confirmation, then restarts a
 * cursor loader over the downloaded clips and deletes each row in onLoadFinished. The Nielsen row
 * opens a web view activity under request code 1, and when it returns the status icon is redrawn.
 */
package com.evdetec.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.util.AppUtils;
import com.evdetec.util.DeviceUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.NielsenUtils;
import com.evdetec.util.ShareUtils;
import com.evdetec.util.UiUtils;
import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id used by restartLoader, onCreateLoader and onLoadFinished, so that all three agree
     * on which query is running.
     */
    public static final int DELETE_ALL_DOWNLOADED_LOADER = 1;
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Set to true when Up is pressed, so that the onBackPressed call that follows skips the "Back
     * Pressed" event and only "Up Pressed" is reported.
     */
    private boolean ignore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The toolbar must be installed before setUpActionBar, because getSupportActionBar returns
        // the action bar that setSupportActionBar creates from it.
        setUpToolbar();
        setUpActionBar();
        // Views are filled before listeners are attached, so setChecked here cannot reach
        // onCheckedChanged and write stored values back or send events.
        setViewsData();
        setViewListeners();
        LogUtils.d(TAG, "<<< onCreate");
    }

    /**
     * This method will register the settings switches with the {@link CompoundButton.OnCheckedChangeListener}
     */
    private void setViewListeners() {
        LogUtils.d(TAG, "setViewListeners >>>");
        // The share row is hidden only when the manufacturer string equals "Amazon" exactly; the
        // comparison is case-sensitive.
        if (Build.MANUFACTURER.equals("Amazon")) {
            findViewById(R.id.settings_share_app_option).setVisibility(View.GONE);
        }
        ((SwitchCompat) findViewById(R.id.push_notifications_switch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findViewById(R.id.play_via_mobile_network_switch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findViewById(R.id.download_via_mobile_network_switch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findViewById(R.id.offline_switch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findViewById(R.id.resume_content_switch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findViewById(R.id.stop_playback_on_unplug_headphones_switch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findViewById(R.id.show_tips_switch)).setOnCheckedChangeListener(this);
        LogUtils.d(TAG, "<<< setViewListeners");
    }

    /**
     * This method will set up a custom toolbar for the activity
     */
    private void setUpToolbar() {
        LogUtils.d(TAG, "setUpToolbar >>>");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        LogUtils.d(TAG, "<<< setUpToolbar");
    }

    /**
     * This method will set up the action bar of the activity
     */
    private void setUpActionBar() {
        LogUtils.d(TAG, "setUpActionBar >>>");
        ActionBar actionBar = getSupportActionBar();
        // Replaces the default Up arrow with the app's back icon; Up presses arrive in
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.settings));
        LogUtils.d(TAG, "<<< setUpActionBar");
    }

    /**
     * This method will fill up the views data
     */
    private void setViewsData() {
        LogUtils.d(TAG, "setViewsData >>>");
        ((TextView) findViewById(R.id.settings_version_text_view)).setText(AppUtils.getVersionName(this));
        ((SwitchCompat) findViewById(R.id.push_notifications_switch)).setChecked(SharedPrefs.getInstance().getReceivePushNotifications());
        ((SwitchCompat) findViewById(R.id.play_via_mobile_network_switch)).setChecked(SharedPrefs.getInstance().getPlayViaMobileNetwork());
        ((SwitchCompat) findViewById(R.id.download_via_mobile_network_switch)).setChecked(SharedPrefs.getInstance().getDownloadViaMobileNetwork());
        ((SwitchCompat) findViewById(R.id.offline_switch)).setChecked(SharedPrefs.getInstance().getOfflineMode());
        ((SwitchCompat) findViewById(R.id.resume_content_switch)).setChecked(SharedPrefs.getInstance().getResumePreviousSessionContent());
        ((SwitchCompat) findViewById(R.id.stop_playback_on_unplug_headphones_switch)).setChecked(SharedPrefs.getInstance().getStopPlaybackOnUnplugJack());
        ((SwitchCompat) findViewById(R.id.show_tips_switch)).setChecked(SharedPrefs.getInstance().getShowTips());
        // The Nielsen row has no switch, only an icon, so its state is drawn by a separate method
        // that onActivityResult also calls.
        setOpedInOnOnNielsenEvents();
        LogUtils.d(TAG, "<<< setViewsData");
    }

    private void setOpedInOnOnNielsenEvents() {
        ((ImageView) findViewById(R.id.settings_sending_events_to_nielsen_status)).setImageResource(NielsenUtils.getOptOutNielsenStatus() ? R.drawable.ab_ic_not_sending_event_to_nielsen : R.drawable.ab_ic_sending_event_to_nielsen);
    }

    /**
     * This method will be called when a view has been clicked
     *
     * @param v The view that was clicked
     */
    @Override
    public void onClick(View v) {
        // Rows that own a switch call performClick on it. That toggles the switch and lands in
        // onCheckedChanged, so the stored value is written in one place whether the user taps the
        // row or the switch.
        LogUtils.d(TAG, "onClick >>> " + v);
        // Handle view clicks
        switch (v.getId()) {
            case R.id.settings_rate_app_option:
                LogUtils.d(TAG, "onClick settings_rate_app_option");
                handleRateAppClick();
                break;
            case R.id.settings_share_app_option:
                LogUtils.d(TAG, "onClick settings_share_app_option");
                handleShareAppClick();
                break;
            case R.id.settings_contact_support_option:
                LogUtils.d(TAG, "onClick settings_contact_support_option");
                handleContactSupportClick();
                break;
            case R.id.settings_terms_and_conditions_option:
                LogUtils.d(TAG, "onClick settings_terms_and_conditions_option");
                handleTermsAndConditionsClick();
                break;
            case R.id.settings_clear_downloaded_content_option:
                LogUtils.d(TAG, "onClick settings_clear_downloaded_content_option");
                showClearAllDownloadedContentDialog();
                // The option event is reported when the dialog opens; the actual clearing reports
                // its own event only if the user confirms with OK.
                EvdeTecGoogleAnalytics.reportSettingsEvent("Clear Download Content Option");
                break;
            case R.id.settings_clear_history_option:
                LogUtils.d(TAG, "onClick settings_clear_history_option");
                showClearSearchHistoryContentDialog();
                EvdeTecGoogleAnalytics.reportSettingsEvent("Clear Search History Option");
                break;
            case R.id.settings_play_via_mobile_network_option:
                LogUtils.d(TAG, "onClick settings_play_via_mobile_network_option");
                findViewById(R.id.play_via_mobile_network_switch).performClick();
                break;
            case R.id.settings_download_via_mobile_network_option:
                LogUtils.d(TAG, "onClick settings_download_via_mobile_network_option");
                findViewById(R.id.download_via_mobile_network_switch).performClick();
                break;
            case R.id.settings_offline_option:
                LogUtils.d(TAG, "onClick settings_offline_option");
                findViewById(R.id.offline_switch).performClick();
                break;
            case R.id.settings_send_events_to_nielsen:
                LogUtils.d(TAG, "onClick settings_send_events_to_nielsen");
                handleSendNielsenEventsClick();
                break;
            case R.id.settings_allow_push_option:
                LogUtils.d(TAG, "onClick settings_allow_push_option");
                findViewById(R.id.push_notifications_switch).performClick();
                break;
            case R.id.settings_resume_content_option:
                LogUtils.d(TAG, "onClick settings_resume_content_option");
                findViewById(R.id.resume_content_switch).performClick();
                break;
            case R.id.settings_stop_playback_on_unplug_headphones_option:
                LogUtils.d(TAG, "onClick settings_stop_playback_on_unplug_headphones_option");
                findViewById(R.id.stop_playback_on_unplug_headphones_switch).performClick();
                break;
            case R.id.settings_show_tips_option:
                LogUtils.d(TAG, "onClick settings_show_tips_option");
                findViewById(R.id.show_tips_switch).performClick();
                break;
        }
        LogUtils.d(TAG, "<<< onClick");
    }

    private void handleSendNielsenEventsClick() {
        LogUtils.d(TAG, "handleSendNielsenEventsClick >>>");
        // Without a network connection, a toast is shown instead of opening the web view. The
        // analytics event below is sent in both cases.
        if (NetworkUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, NielsenWebViewActivity.class);
            // Request code 1 must match the case in onActivityResult, which redraws the Nielsen
            // status icon after the web view closes.
            startActivityForResult(intent, 1);
        } else {
            showToast(getString(R.string.no_internet_default));
        }
        EvdeTecGoogleAnalytics.reportSettingsEvent("Send Nielsen Events Option");
        LogUtils.d(TAG, "<<< handleSendNielsenEventsClick");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult >>>");
        // Handle activity results
        switch (requestCode) {
            case 1:
                LogUtils.d(TAG, "onActivityResult >>> Nielsen Web Activity");
                // The icon is redrawn whatever the result code is, because the opt-out status is
                // read again from NielsenUtils, not taken from the returned intent.
                setOpedInOnOnNielsenEvents();
                break;
        }
        LogUtils.d(TAG, "<<< onActivityResult");
    }

    /**
     * This method will validate it's okay to clear all of the downloaded content.
     */
    private void showClearAllDownloadedContentDialog() {
        LogUtils.d(TAG, "showClearAllDownloadedContentDialog >>>");
        UiUtils.createOKCancelPromptDialog(this, getString(R.string.confirm_delete_all_saved_content),
                new UiUtils.OnPromptGenericOkClickListener() {
                    @Override
                    public void onOkClicked() {
                        LogUtils.d(TAG, "ok delete all content");
                        EvdeTecGoogleAnalytics.reportSettingsEvent("Clear Download Content");
                        // restartLoader discards any earlier loader with this id and queries
                        // again. Because of this, a second confirmation deletes whatever is
                        // downloaded at that moment instead of reusing an earlier result.
                        getSupportLoaderManager().restartLoader(DELETE_ALL_DOWNLOADED_LOADER, null, SettingsActivity.this);
                    }
                },
                new UiUtils.OnPromptCancelClickListener() {
                    @Override
                    public void onCancelClicked() {
                        LogUtils.d(TAG, "cancel delete all content");
                    }
                },
                null);
        LogUtils.d(TAG, "<<< showClearAllDownloadedContentDialog");
    }

    /**
     * This method will validate it's okay to clear the search history
     */
    private void showClearSearchHistoryContentDialog() {
        LogUtils.d(TAG, "showClearSearchHistoryContentDialog >>>");
        UiUtils.createOKCancelPromptDialog(this, getString(R.string.confirm_delete_search_history),
                new UiUtils.OnPromptGenericOkClickListener() {
                    @Override
                    public void onOkClicked() {
                        EvdeTecGoogleAnalytics.reportSettingsEvent("Clear Search History");
                        LogUtils.d(TAG, "ok delete search history");
                        // Only the stored search term list is cleared, and only when OK is chosen;
                        // Cancel just logs.
                        SharedPrefs.getInstance().clearSearchTermList();
                    }
                },
                new UiUtils.OnPromptCancelClickListener() {
                    @Override
                    public void onCancelClicked() {
                        LogUtils.d(TAG, "cancel delete search history");
                    }
                },
                null);
        LogUtils.d(TAG, "<<< showClearSearchHistoryContentDialog");
    }

    /**
     * This method will handle rate app option click
     */
    private void handleRateAppClick() {
        LogUtils.d(TAG, "handleRateAppClick >>>");
        // build launch market intent
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DeviceUtils.getMarketUrl(Build.MANUFACTURER))));
        // The rate, share, contact and terms handlers report under the about-us analytics
        // category, not the settings one.
        EvdeTecGoogleAnalytics.reportAboutUsEvent("Rate Us");
        LogUtils.d(TAG, "<<< handleRateAppClick");
    }

    /**
     * This method will handle share app option click
     */
    private void handleShareAppClick() {
        LogUtils.d(TAG, "handleShareAppClick >>>");
        // share app
        ShareUtils.shareText(this, getString(R.string.check_this_app), getString(R.string.check_the_evdetec_app));
        EvdeTecGoogleAnalytics.reportAboutUsEvent("Share App");
        LogUtils.d(TAG, "<<< handleShareAppClick");

    }

    /**
     * This method will handle contact support option click
     */
    private void handleContactSupportClick() {
        LogUtils.d(TAG, "handleContactSupportClick >>>");
        // open support email app
        String email = getString(R.string.evdetec_support_email);
        String subject = getString(R.string.support_email_subject);
        // The mail is opened with the support address and subject filled in and an empty body.
        String text = "";
        NetworkUtils.openEmailApp(this, email, subject, text);
        EvdeTecGoogleAnalytics.reportAboutUsEvent("Contact Support");
        LogUtils.d(TAG, "<<< handleContactSupportClick");

    }

    /**
     * This method will handle terms and conditions option click
     */
    private void handleTermsAndConditionsClick() {
        LogUtils.d(TAG, "handleTermsAndConditionsClick >>>");
        // open the terms and conditions web page
        NetworkUtils.openUrl(this, getString(R.string.terms_and_conditions_url));
        EvdeTecGoogleAnalytics.reportAboutUsEvent("Terms and Conditions");
        LogUtils.d(TAG, "<<< handleTermsAndConditionsClick");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.d(TAG, "onOptionsItemSelected >>>");
        // Handle toolbar view clicks
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                EvdeTecGoogleAnalytics.reportSettingsEvent("Up Pressed");
                // The flag must be set before onBackPressed runs, since that method reads it to
                // decide whether to report a back event.
                ignore = true;
                onBackPressed();
                result = true;
                break;
            default:
                // The exit log is written only on this default path; the home path returns without
                // it.
                LogUtils.d(TAG, "<<< onOptionsItemSelected");
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed >>>");
        // A hardware back press leaves ignore false and reports "Back Pressed"; a back triggered
        // from the Up button does not.
        if (!ignore) {
            EvdeTecGoogleAnalytics.reportSettingsEvent("Back Pressed");
        }
        LogUtils.d(TAG, "<<< onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtils.d(TAG, "onCheckedChanged >>>");

        // handle settings switches click
        switch (buttonView.getId()) {
            case R.id.play_via_mobile_network_switch:
                SharedPrefs.getInstance().setPlayViaMobileNetwork(isChecked);
                EvdeTecGoogleAnalytics.reportSettingsEvent("Play Via Mobile Network", "" + isChecked);
                break;
            case R.id.download_via_mobile_network_switch:
                SharedPrefs.getInstance().setDownloadViaMobileNetwork(isChecked);
                EvdeTecGoogleAnalytics.reportSettingsEvent("DownLoad Via Mobile Network", "" + isChecked);
                break;
            case R.id.offline_switch:
                SharedPrefs.getInstance().setOfflineMode(isChecked);
                EvdeTecGoogleAnalytics.reportSettingsEvent("Go Completely Offline", "" + isChecked);
                break;
            case R.id.push_notifications_switch:
                SharedPrefs.getInstance().setReceivePushNotifications(isChecked);
                // Besides saving the preference, the push switch subscribes to or unsubscribes
                // from the Firebase topic "all", so that server pushes to that topic follow the
                // switch.
                if (isChecked) {
                    FirebaseMessaging.getInstance().subscribeToTopic("all");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("all");
                }
                EvdeTecGoogleAnalytics.reportSettingsEvent("Receive Push Notifications", "" + isChecked);
                break;
            case R.id.resume_content_switch:
                SharedPrefs.getInstance().setResumePreviousSessionContent(isChecked);
                EvdeTecGoogleAnalytics.reportSettingsEvent("Resume Previous Session Content", "" + isChecked);
                break;
            case R.id.stop_playback_on_unplug_headphones_switch:
                SharedPrefs.getInstance().setStopPlaybackOnUnplugJack(isChecked);
                EvdeTecGoogleAnalytics.reportSettingsEvent("Stop Playback on Unplug Headset", "" + isChecked);
                break;
            case R.id.show_tips_switch:
                SharedPrefs.getInstance().setShowTips(isChecked);
                EvdeTecGoogleAnalytics.reportSettingsEvent("Show Tips", "" + isChecked);
                break;
        }
        LogUtils.d(TAG, "<<< onCheckedChanged");

    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case DELETE_ALL_DOWNLOADED_LOADER:
                // Queries the clips provider URI with the path segment "downloaded" appended, with
                // no projection, selection or sort, so the provider decides which rows count as
                // downloaded. Any other id throws.
                return new CursorLoader(this, AudioClipsProvider.CONTENT_URI.buildUpon().appendPath("downloaded").build(), null, null, null, null);
            default:
                throw new IllegalArgumentException("Invalid loader id");
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case DELETE_ALL_DOWNLOADED_LOADER:
                // The cursor starts before the first row, so moveToNext visits every row once.
                // Each row is turned into a clip object and passed to the app for deletion; an
                // empty cursor deletes nothing.
                while (cursor.moveToNext()) {
                    getApp().deleteDownloadedAudioClip(AudioClipsTable.fromCursor(cursor));
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid loader id");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
