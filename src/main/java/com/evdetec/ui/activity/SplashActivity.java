/*
 * Runs once at app launch to record launch analytics and then choose the first real screen.
 * onCreate calls sendOpenAppEvents before it increments the open counter, so those reports see the
 * count and last-open date from before this launch. It then resets the per-session counters. A
 * user who lacks a stored login, source key, source secret or user object is sent to
 * SignInActivity. Otherwise a loader queries the selected categories, and onLoadFinished routes to
 * the main screen or to category selection. Dates handed to SharedPrefs are in seconds, from
 * System.currentTimeMillis() / 1000.
 */
package com.evdetec.ui.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.EvdetecApp;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.User;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.IntentUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");

        super.onCreate(savedInstanceState);

        SharedPrefs prefs = SharedPrefs.getInstance();

        // Must run before incrementOpenAppCounter: the first-launch branch in sendOpenAppEvents
        // tests for an open counter of 0, and the open-count milestones would otherwise be off by
        // one.
        sendOpenAppEvents(prefs);

        prefs.incrementOpenAppCounter();

        // Session counters start from zero on each launch through this screen.
        prefs.resetSessionPlayCounter();
        prefs.resetSessionSearchCounter();

        prefs.resetSessionHomePlayCounter();
        prefs.resetSessionHomeGoToChannelCounter();

        AppUsageSharedPrefs.getInstance().setTipClosed(false);

        // Any one missing credential is enough to treat the user as signed out, even if
        // isLoggedIn() returns true.
        if (!prefs.isLoggedIn() || TextUtils.isEmpty(prefs.getSourceKey()) || TextUtils.isEmpty(prefs.getSourceSecret()) || getUser_2() == null) {
            sendNotLoggedInEvents();

            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from sign-in does not
            // return here.
            finish();
        } else {
            // Routing waits for the loader; onLoadFinished starts the next screen and finishes
            // this one.
            getLoaderManager().initLoader(0, null, this);

            sendLoggedInEvents(prefs);
        }

        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public boolean usesEventBus() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Reports launch analytics and updates the stored dates and counters they depend on. The
     * install-age block reads getLastOpenAppDate() before it is overwritten further down, so "Days
     * Since Last Open" measures the gap to the previous launch.
     */
    private void sendOpenAppEvents(SharedPrefs prefs) {
        LogUtils.d(TAG, "sendOpenAppEvents >>>");

        Answers.getInstance().logCustom(new CustomEvent("Open App")
                .putCustomAttribute("Type of Connection", NetworkUtils.getNetworktype(this))
                .putCustomAttribute("Hour",DateUtils.getHoursIn24HFormat() + "")
                .putCustomAttribute("App Version", BuildUtils.getVersionName(this)));

        EvdeTecGoogleAnalytics.reportOpenAppEvent("Type of Connection", NetworkUtils.getNetworktype(this));
        EvdeTecGoogleAnalytics.reportOpenAppEvent("Open App Version", BuildUtils.getVersionName(this));
        EvdeTecGoogleAnalytics.reportOpenAppEvent("Open Hour", DateUtils.getHoursIn24HFormat() + "");

        sendOpenCountEvents(prefs.getOpenAppCounter(), prefs.isLoggedIn());

        // A stored install date means this is not the first launch, so elapsed days, weeks and
        // months are reported against it.
        if (prefs.getAppInstallDate() > 0) {

            EvdeTecGoogleAnalytics.reportOpenAppEvent("Days Since Last Open", DateUtils.getDaysElapsed(System.currentTimeMillis() / 1000, prefs.getLastOpenAppDate()) + "");
            EvdeTecGoogleAnalytics.reportOpenAppEvent("Days Since Install", DateUtils.getDaysElapsed(System.currentTimeMillis() / 1000, prefs.getAppInstallDate()) + "");
            EvdeTecGoogleAnalytics.reportOpenAppEvent("Weeks Since Install", DateUtils.getWeeksElapsed(System.currentTimeMillis() / 1000, prefs.getAppInstallDate()) + "");
            EvdeTecGoogleAnalytics.reportOpenAppEvent("Months Since Install", DateUtils.getMonthsElapsed(System.currentTimeMillis() / 1000, prefs.getAppInstallDate()) + "");

            Answers.getInstance().logCustom(new CustomEvent("Open App Intel")
                    .putCustomAttribute("Days Since Last Open", DateUtils.getDaysElapsed(System.currentTimeMillis() / 1000, prefs.getLastOpenAppDate()) + "")
                    .putCustomAttribute("Days Since Install", DateUtils.getDaysElapsed(System.currentTimeMillis() / 1000, prefs.getAppInstallDate()) + "")
                    .putCustomAttribute("Weeks Since Install", DateUtils.getWeeksElapsed(System.currentTimeMillis() / 1000, prefs.getAppInstallDate()) + "")
                    .putCustomAttribute("Months Since Install", DateUtils.getMonthsElapsed(System.currentTimeMillis() / 1000, prefs.getAppInstallDate()) + ""));

            // The daily counter grows at most once per calendar day. A second launch on the same
            // day leaves it and skips "Day Count".
            if (!DateUtils.isSameDay(System.currentTimeMillis() / 1000, prefs.getLastOpenAppDate())) {
                prefs.incrementOpenAppDailyCounter();

                EvdeTecGoogleAnalytics.reportOpenAppEvent("Day Count", prefs.getOpenAppDailyCounter() + "");
            }
        } else if (prefs.getAppInstallDate() == 0 && prefs.getOpenAppCounter() == 0) {
            EvdeTecGoogleAnalytics.reportOpenAppEvent("Day Count", "0");

            EvdeTecGoogleAnalytics.reportInstallEvent("Install");
            EvdeTecGoogleAnalytics.reportInstallEvent("Install Hour", DateUtils.getHoursIn24HFormat() + "");
            EvdeTecGoogleAnalytics.reportInstallEvent("Install Hour UTC", DateUtils.getUTCHoursIn24HFormat() + "");
            EvdeTecGoogleAnalytics.reportInstallEvent("Install Type of Connection", NetworkUtils.getNetworktype(this));
            EvdeTecGoogleAnalytics.reportInstallEvent("Install Version", BuildUtils.getVersionName(this) + "");

            // Stored in seconds, matching the other timestamps compared by DateUtils.
            prefs.setAppInstallDate(System.currentTimeMillis() / 1000);

            Answers.getInstance().logCustom(new CustomEvent("Install App")
                    .putCustomAttribute("Type of Connection", NetworkUtils.getNetworktype(this))
                    .putCustomAttribute("Hour",DateUtils.getHoursIn24HFormat() + "")
                    .putCustomAttribute("Install Version", BuildUtils.getVersionName(this)));
        }

        // This compares against the last-open date while it still holds the previous launch, which
        // is why the new date is written only afterwards.
        if (!DateUtils.isSameWeek(System.currentTimeMillis()/1000, SharedPrefs.getInstance().getLastOpenAppDate())) {
            AppUsageSharedPrefs.getInstance().resetWeekConsumedTimeCounter();
        }

        prefs.setLastOpenAppDate(System.currentTimeMillis() / 1000);

        // An update is detected when the installed version code is above the stored one. The
        // stored code is only written at the end of this block, so the check fires once per
        // upgrade.
        if (BuildUtils.getVersionCode(this) > prefs.getVersionCode()) {
            EvdeTecGoogleAnalytics.reportUpdateEvent("Update");

            prefs.incrementUpdateCounter();
            EvdeTecGoogleAnalytics.reportUpdateEvent("Update Count", prefs.getUpdateCounter() + "");
            EvdeTecGoogleAnalytics.reportUpdateEvent("Update Hour", DateUtils.getHoursIn24HFormat() + "");
            EvdeTecGoogleAnalytics.reportUpdateEvent("Update Hour UTC", DateUtils.getUTCHoursIn24HFormat() + "");
            // Produces text such as "42 From 41": the new code, then the code stored before this
            // launch.
            EvdeTecGoogleAnalytics.reportUpdateEvent("Update To From", BuildUtils.getVersionCode(this) + " From " + prefs.getVersionCode());
            EvdeTecGoogleAnalytics.reportUpdateEvent("Update Type of Connection", NetworkUtils.getNetworktype(this));

            // From the fourth recorded update onward, the user id is attached when a user is
            // logged in. Otherwise the text "No User" is sent.
            if (prefs.getUpdateCounter() >= 4) {
                String value = "No User";
                if (prefs.isLoggedIn() && EvdetecApp.getUser_2() != null) {
                    value = EvdetecApp.getUser_2().getId() + "";
                }
                EvdeTecGoogleAnalytics.reportUpdateEvent("Update More than 3 times", value);
            }

            Answers.getInstance().logCustom((CustomEvent) new CustomEvent("Update App")
                    .putCustomAttribute("Update Count", prefs.getUpdateCounter() + "")
                    .putCustomAttribute("Type of Connection", NetworkUtils.getNetworktype(this))
                    .putCustomAttribute("Hour",DateUtils.getHoursIn24HFormat() + "")
                    .putCustomAttribute("Update To From", BuildUtils.getVersionCode(this) + " From " + prefs.getVersionCode())
                    .putCustomAttribute("Install Version", BuildUtils.getVersionName(this)));

            prefs.setVersionCode(BuildUtils.getVersionCode(this));
        }

        // Offline playback time is only flushed when a network is available. Otherwise it stays
        // stored for a later launch.
        if (NetworkUtils.isNetworkAvailable()) {

            if (prefs.getSecondsPlayedOffline() > 0) {
                EvdetecApp.sendSecondsPlayedOffline(prefs.getSecondsPlayedOffline());

                EvdeTecGoogleAnalytics.reportPlayerEvent("Seconds Played Offline", "Launch", prefs.getSecondsPlayedOffline());

                // Zeroed after sending so the same seconds are not reported again on the next
                // launch.
                prefs.setSecondsPlayedOffline(0);
            }

            EvdetecApp.checkIfPlayRequestWhileOfflineGreaterThanZero();
        }

        LogUtils.d(TAG, "<<< sendOpenAppEvents");
    }

    /**
     * Called only on the logged-in path, so the retention label is always "Returning User".
     */
    private void sendLoggedInEvents(SharedPrefs prefs) {
        LogUtils.d(TAG, "sendLoggedInEvents >>>");

        EvdeTecGoogleAnalytics.reportUsersEvent("Logged In?", "Yes");

        String retention = "Returning User";
        EvdeTecGoogleAnalytics.reportUsersEvent("Retention", retention);

        LogUtils.d(TAG, "<<< sendLoggedInEvents");
    }

    private void sendNotLoggedInEvents() {
        LogUtils.d(TAG, "sendNotLoggedInEvents >>>");

        EvdeTecGoogleAnalytics.reportUsersEvent("Logged In?", "No");

        // A new guest is reported under "Acquisition" and a returning one under "Retention".
        boolean isNewGuest = SharedPrefs.getInstance().isNewGuest();
        EvdeTecGoogleAnalytics.reportUsersEvent((isNewGuest ? "Acquisition" : "Retention"), (isNewGuest ? "New Guest" : "Returning Guest"));

        if (isNewGuest) {
            // Only done for new guests. setFirstWelcomeLaunch presumably stops later launches from
            // counting as new, though its code is not shown here.
            SharedPrefs.getInstance().setFirstWelcomeLaunch();
        }

        LogUtils.d(TAG, "<<< sendNotLoggedInEvents");
    }

    /**
     * Reports open-count milestones using the count from before this launch. Counts 1 to 10 each
     * get their own event, and after that only 15, 20, 25, 30, 40 and 50 do. Anything above 50
     * falls into "Open 50 Plus Times". Other counts, such as 12 or 35, only produce the "Open
     * Count" event. The label is the user id when logged in with a user object, otherwise "Not
     * Logged In".
     */
    private void sendOpenCountEvents(int numberTimesOpened, boolean isUserLoggedIn) {
        LogUtils.d(TAG, "sendOpenCountEvents reportGAEvent >>> " + numberTimesOpened);

        if (numberTimesOpened == 0) {
            EvdeTecGoogleAnalytics.reportOpenAppEvent("Open 0 Times");
        } else {
            User user = EvdetecApp.getUser_2();
            if (numberTimesOpened <= 10) {
                EvdeTecGoogleAnalytics.reportOpenAppEvent("Open " + numberTimesOpened + " Times", (!isUserLoggedIn || user == null) ? "Not Logged In" : user.getId() + "");
            } else if (numberTimesOpened == 15) {
                EvdeTecGoogleAnalytics.reportOpenAppEvent("Open 15 Times", (!isUserLoggedIn || user == null) ? "Not Logged In" : user.getId() + "");
            } else if (numberTimesOpened == 20) {
                EvdeTecGoogleAnalytics.reportOpenAppEvent("Open 20 Times", (!isUserLoggedIn || user == null) ? "Not Logged In" : user.getId() + "");
            } else if (numberTimesOpened == 25) {
                EvdeTecGoogleAnalytics.reportOpenAppEvent("Open 25 Times", (!isUserLoggedIn || user == null) ? "Not Logged In" : user.getId() + "");
            } else if (numberTimesOpened == 30) {
                EvdeTecGoogleAnalytics.reportOpenAppEvent("Open 30 Times", (!isUserLoggedIn || user == null) ? "Not Logged In" : user.getId() + "");
            } else if (numberTimesOpened == 40) {
                EvdeTecGoogleAnalytics.reportOpenAppEvent("Open 40 Times", (!isUserLoggedIn || user == null) ? "Not Logged In" : user.getId() + "");
            } else if (numberTimesOpened == 50) {
                EvdeTecGoogleAnalytics.reportOpenAppEvent("Open 50 Times", (!isUserLoggedIn || user == null) ? "Not Logged In" : user.getId() + "");
            } else if (numberTimesOpened > 50) {
                EvdeTecGoogleAnalytics.reportOpenAppEvent("Open 50 Plus Times", (!isUserLoggedIn || user == null) ? "Not Logged In" : user.getId() + "");
            }
        }

        // Sent for every count, including milestone counts.
        EvdeTecGoogleAnalytics.reportOpenAppEvent("Open Count", numberTimesOpened + "");

        LogUtils.d(TAG, "<<< sendOpenCountEvents");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the categories provider with "selected" appended to its content URI. No
        // projection, selection or sort order is passed, so the provider decides what the path
        // returns.
        Uri uri = CategoriesProvider.CONTENT_URI.buildUpon().appendPath("selected").build();

        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");

        // Onboarding that is not finished still leads to MainActivity when selected categories
        // already exist. The category picker is only shown when the cursor is empty.
        Class<?> clz = null;
        if (!SharedPrefs.getInstance().getOnBoardingFinished()) {
            if (cursor.getCount() > 0) {
                clz = MainActivity.class;
            } else {
                clz = MainCategoriesSelectionActivity.class;
            }
        } else {
            clz = MainActivity.class;
        }

        // The next activity's intent is built from the intent that launched the splash.
        Intent intent = IntentUtils.createFromIntent(this, clz, getIntent());
        startActivity(intent);
        finish();

        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
