/*
 * Shows one user's profile header (avatar, name and counts) read from the local users content
 * provider, hosts an AccountFragment for the body, and routes taps to playlist or
 * follower/following screens. onCreate picks the extras bundle from saved state or the intent,
 * asks HTTPClient to fetch the user, and starts loader 0. onCreateLoader builds its query URI from
 * the current intent's user id, and onLoadFinished caches the row in mUser and fills the header
 * views. An UpdateUserEvent restarts that loader so the header reads the provider again. mUser
 * stays null until a row loads, so the share and analytics code checks it before use.
 */
package com.evdetec.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.User;
import com.evdetec.api.event.IFollowAUserEvent;
import com.evdetec.api.event.UpdateUserEvent;
import com.evdetec.api.event.UpdateUserFollowingEvent;
import com.evdetec.database.provider.UsersProvider;
import com.evdetec.database.table.UsersTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.fragment.AccountFragment;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.ShareUtils;
import com.squareup.picasso.Picasso;

/**
 * User activity.
 *
 */
public class UserActivity extends PlayerActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    //region Constants
    private static final String TAG = UserActivity.class.getSimpleName();
    //endregion

    //region Constants
    private static final String TRANSITION_VIEW_AVATAR = "avatar";
    /**
     * Key for keeping the extras bundle across recreation; onCreate prefers this saved copy over
     * the current intent's extras.
     */
    private static final String EXTRAS_SAVED_BUNDLE = "com.evdetec.ui.activity.UserActivity.EXTRAS_SAVED_BUNDLE";
    //endregion

    //region Instance members
    private Bundle mExtrasBundle;
    /**
     * Id of the profile shown, taken from the intent, or the id of EvdetecApp.getUser_2() when the
     * intent carries none.
     */
    private long mUserId;
    private View mFollowView;
    private View mUnFollowView;
    /**
     * Last user row read in onLoadFinished; null until the provider returns a row.
     */
    private User mUser;
    private TabLayout mTabLayout;
    //endregion

    //region Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // retrieve the extras' bundle
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRAS_SAVED_BUNDLE)) {
            // The saved copy exists only below API 24, because onSaveInstanceState writes it only
            // there.
            mExtrasBundle = savedInstanceState.getBundle(EXTRAS_SAVED_BUNDLE);
        } else {
            mExtrasBundle = getIntent().getExtras();
        }

        // actionbar & tab(s)
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // This id drives the network fetch and the follower/following navigation, while
        // onCreateLoader reads the id again from whatever intent is current.
        mUserId = getIntent().getLongExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID",
                EvdetecApp.getUser_2().getId());

        // retrieve the User.
        HTTPClient.getInstance().retrieveUser(mUserId);

        // retrieve user by id through the cursor loader.
        getSupportLoaderManager().restartLoader(0, null, this);

        // fills the body view with the fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container,
                        AccountFragment.newInstance(mExtrasBundle),
                        AccountFragment.class.getSimpleName())
                .commit();

        // Both follow buttons send clicks to onClick, whose default branch hands them to
        // PlayerActivity.onClick.
        findViewById(R.id.profile_details).setVisibility(View.VISIBLE);
        mFollowView = findViewById(R.id.follow_button);
        mFollowView.setOnClickListener(this);
        mUnFollowView = findViewById(R.id.unfollow_button);
        mUnFollowView.setOnClickListener(this);
        LogUtils.d(TAG, "<<< onCreate");
    }

    /**
     * Sends up to six follow events under analyticEventName: the "id | username" pair only once
     * mUser has loaded, then local hour, UTC hour, source screen, network type and a count. The
     * count reads the follow counter only when the name is exactly "Follow User"; any other name
     * reads the unfollow counter.
     */
    private void sendGAEvents(String analyticEventName){
        LogUtils.d(TAG, "sendGAEvents >>> " + analyticEventName);
        if (mUser != null) {
            //TODO check all GA events parameters are ok.
            EvdeTecGoogleAnalytics.reportFollowEvent(analyticEventName,
                    mUser.getId() + " | " + mUser.getUsername());
        }
        EvdeTecGoogleAnalytics.reportFollowEvent(analyticEventName + " Hour",
                "" + DateUtils.getHoursIn24HFormat());
        EvdeTecGoogleAnalytics.reportFollowEvent(analyticEventName + " Hour UTC",
                "" + DateUtils.getUTCHoursIn24HFormat());
        EvdeTecGoogleAnalytics.reportFollowEvent(analyticEventName + " From",
                "From User Activity");
        EvdeTecGoogleAnalytics.reportFollowEvent(analyticEventName + " Type of Connection",
                NetworkUtils.getNetworktype(this));
        EvdeTecGoogleAnalytics.reportFollowEvent(analyticEventName + " Count",
                analyticEventName.equals("Follow User") ?
                        ""+ SharedPrefs.getInstance().getFollowUserCounter() :
                        ""+ SharedPrefs.getInstance().getUnFollowUserCounter());
        LogUtils.d(TAG, "<<< sendGAEvents");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Below API 24 the extras bundle goes into the saved state. At 24 and above nothing extra
        // is saved, so a recreated activity reads its extras from the intent.
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(24)) {
            outState.putBundle(EXTRAS_SAVED_BUNDLE, mExtrasBundle);
        }
    }

    @Override
    public void onNewIntent(Intent data) {
        LogUtils.d(TAG, "onNewIntent >>>");
        // setIntent is needed because onCreateLoader reads getIntent(); without it a restarted
        // loader would still query the id from the first intent.
        super.onNewIntent(data);
        // Keep the new intent for the lifecycle events of this activity to refer to.
        setIntent(data);
        LogUtils.d(TAG, "<<< onNewIntent");
    }

    //region EventBus
    public void onEventMainThread(UpdateUserEvent event){
        // restartLoader runs a fresh provider query even though loader 0 already exists, so the
        // header picks up the updated row.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    public void onEventMainThread(UpdateUserFollowingEvent updateUserFollowingEvent) {
        LogUtils.d(TAG, "onEventMainThread >>> UpdateChannelFollowingEvent");
        // Only logging happens when the event's result matches this profile's id; no view or state
        // changes here.
        if (mUserId == updateUserFollowingEvent.getResult()) {
            LogUtils.d(TAG, "<<< onEventMainThread UpdateChannelFollowingEvent");
        }
    }

    public void onEventMainThread(IFollowAUserEvent event){
        LogUtils.d(TAG, "onEventMainThread >>> IFollowAUserEvent");
        if (event.getUserId() == mUserId) {
            LogUtils.d(TAG, "<<< onEventMainThread IFollowAUserEvent");
        }
    }
    //endregion

    //region Options & menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>>");
        // Playlist taps forward the whole extras bundle. Follower and following taps share one
        // path and pass mUserId; SHOW_FOLLOWERS is true only for the followers view.
        switch(v.getId()) {
            case R.id.profile_details_playlists:
                EvdeTecGoogleAnalytics.reportNavigationEvent("To User Playlist");
                Intent intentPlaylistsActivity = new Intent(this, PlaylistsActivity.class);
                intentPlaylistsActivity.putExtras(mExtrasBundle);
                startActivity(intentPlaylistsActivity);
                break;
            case R.id.profile_details_followers:
            case R.id.profile_details_follows:
                Intent intentUserFollowsActivity = new Intent(this, UserFollowsErsActivity.class);
                intentUserFollowsActivity.putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", mUserId);
                intentUserFollowsActivity.putExtra(UserFollowsErsActivity.SHOW_FOLLOWERS, v.getId() == R.id.profile_details_followers);
                startActivity(intentUserFollowsActivity);
                break;
            default: super.onClick(v); break;
        }
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results go to whatever fragment sits in fragment_container, which onCreate fills with an
        // AccountFragment.
        getSupportFragmentManager().findFragmentById(
                R.id.fragment_container).onActivityResult(requestCode, resultCode, intent);
    }
    //endregion

    //region LoaderManager.LoaderCallbacks<Cursor> overridden methods

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI is CONTENT_URI with the user id appended as a last path segment, e.g. id 42
        // gives ".../42". The null projection, selection and sort leave those choices to the
        // provider.
        Uri.Builder builder = UsersProvider.CONTENT_URI.buildUpon();
        Uri uri = builder.appendPath(String.valueOf(getIntent().getLongExtra(
                "com.evdetec.ui.fragment.AccountFragment.ITEM_ID",
                EvdetecApp.getUser_2().getId())))
                .build();

        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        LogUtils.d(TAG, "onLoadFinished >>>");
        // An empty cursor leaves mUser and the header views as they were.
        if (cursor.moveToFirst()) {
            mUser = UsersTable.fromCursor(cursor);

            // Thumbnail
            Picasso.with(this)
                    .load(mUser.getProfileThumbImageUrl())
                    .placeholder(R.drawable.img_placeholder)
                    .into((ImageView) findViewById(R.id.profile_details_avatar));

            // Publishing name.
            ((TextView) findViewById(R.id.profile_details_username)).setText(mUser.getUsername());

            ((TextView) findViewById(R.id.profile_details_number_of_playlists))
                    .setText(""+ mUser.getNumberPlaylists());
            ((TextView) findViewById(R.id.profile_details_number_of_followers))
                    .setText(""+ mUser.getNumberFollowers());
            ((TextView) findViewById(R.id.profile_details_number_of_follows))
                    .setText(""+ mUser.getNumberFollows());
        }
        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes with the reverse activity transition. Share acts only once mUser is set;
        // before that the item is still reported as handled.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
            case R.id.share:
                if (mUser != null) {
                    ShareUtils.shareUser(this, mUser.getId(), mUser.getUsername());
                    sendGAShareEvents();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    //endregion

    private void sendGAShareEvents(){
        // Relies on mUser being non-null, which the share branch checks first. The counter is
        // incremented before it is read, so the reported count includes this share.
        LogUtils.d(TAG, "sendGAShareEvents >>>");
        EvdeTecGoogleAnalytics.reportShareEvent("Share User",
                mUser.getId() + " | " + mUser.getUsername());
        EvdeTecGoogleAnalytics.reportShareEvent("Share User Type of Connection",
                NetworkUtils.getNetworktype(this));
        EvdeTecGoogleAnalytics.reportShareEvent("Share User Hour",
                ""+ DateUtils.getHoursIn24HFormat());
        SharedPrefs.getInstance().incrementShareUserCounter();
        EvdeTecGoogleAnalytics.reportShareEvent("Share User Count",
                ""+ SharedPrefs.getInstance().getShareUserCounter());
        LogUtils.d(TAG, "<<< sendGAShareEvents");
    }

    @Override
    public TabLayout getTabLayout() {
        // Returns the tabs view looked up in onCreate; it is null before onCreate runs.
        return mTabLayout;
    }
}
