package com.evdetec.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.User;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.fragment.AccountFragment;
import com.evdetec.ui.fragment.BaseFragment;
import com.evdetec.ui.fragment.DownloadsFragment;
import com.evdetec.ui.fragment.ExploreFragment;
import com.evdetec.ui.fragment.FollowsFragment;
import com.evdetec.ui.fragment.HomeFragment;
import com.evdetec.ui.fragment.PlaylistsFragment;
import com.evdetec.ui.fragment.RecentlyPlayedFragment;
import com.evdetec.ui.fragment.TrendingFragment;
import com.evdetec.ui.fragment.YourRadioFragment;
import com.evdetec.util.DeepLinkUtils;
import com.evdetec.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Main screen. A navigation drawer swaps the top-level fragments in R.id.fragment_container and
 * opens search, recording, settings and sign-out. The data of the launching intent, forwarded by
 * SplashActivity, is opened as a deep link.
 */
public class MainActivity extends PlayerActivity
        implements NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final int DEEP_LINK_AUDIO_CLIP_LOADER_ID = 0;
    /**
     * The player panel is set up a moment after the first start; a deep-linked clip that arrives
     * earlier is played once it is, checking again after this many milliseconds.
     */
    private static final int PLAY_DEEP_LINK_AUDIO_CLIP_RETRY_DELAY = 250;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView mNavigationView;
    private TabLayout mTabLayout;
    private FloatingActionButton mFab;

    private long mDeepLinkAudioClipId;
    private boolean mDeepLinkOpensComments;
    private final Handler mDeepLinkHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                setIsDrawerOpen();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                setIsDrawerClosed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                handleDrawerStateChange();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // Refreshes the user's limits, regions and membership channels, which recording reads.
            HTTPClient.getInstance().getUserStatus();
            showScreen(R.id.navigation_home);
            if (getIntent().getData() != null) {
                openDeepLink(getIntent().getData());
            }
        }
        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();
        // The header of the account page shows the signed-in user, who may have changed it in
        // ProfileActivity. HomeFragment signs out when there is no user.
        User user = getUser_2();
        if (user != null) {
            Picasso.with(this)
                    .load(user.getProfileThumbImageUrl())
                    .placeholder(R.drawable.img_placeholder)
                    .into((ImageView) findViewById(R.id.profile_details_avatar));
            ((TextView) findViewById(R.id.profile_details_username)).setText(user.getUsername());
        }
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onDestroy() {
        mDeepLinkHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        LogUtils.d(TAG, "onNavigationItemSelected >>> " + item.getTitle());
        EvdeTecGoogleAnalytics.reportNavigationEvent("Drawer", item.getTitle().toString());
        // The new fragment is shown while the drawer closes; fragments that load from a cursor wait
        // for onDrawerClosed.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.navigation_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.navigation_record:
                startActivity(new Intent(this, RecordActivity.class));
                break;
            case R.id.navigation_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.navigation_sign_out:
                EvdetecApp.signOut(this);
                break;
            default:
                showScreen(item.getItemId());
                break;
        }
        LogUtils.d(TAG, "<<< onNavigationItemSelected");
        return true;
    }

    /**
     * Replaces the fragment in R.id.fragment_container with a new one for the drawer item. Each is
     * tagged with its class simple name, which PlayerActivity uses to find YourRadioFragment.
     */
    private void showScreen(int navigationItemId) {
        LogUtils.d(TAG, "showScreen >>>");
        BaseFragment fragment;
        switch (navigationItemId) {
            case R.id.navigation_explore:
                fragment = ExploreFragment.newInstance(null);
                break;
            case R.id.navigation_trending:
                fragment = TrendingFragment.newInstance(null);
                break;
            case R.id.navigation_your_radio:
                fragment = YourRadioFragment.newInstance(null);
                break;
            case R.id.navigation_follows:
                fragment = FollowsFragment.newInstance(null);
                break;
            case R.id.navigation_playlists:
                fragment = PlaylistsFragment.newInstance(null);
                break;
            case R.id.navigation_downloads:
                fragment = DownloadsFragment.newInstance(null);
                break;
            case R.id.navigation_recently_played:
                fragment = RecentlyPlayedFragment.newInstance(null);
                break;
            case R.id.navigation_account:
                fragment = AccountFragment.newInstance(null);
                break;
            default:
                fragment = HomeFragment.newInstance(null);
                break;
        }
        mNavigationView.setCheckedItem(navigationItemId);
        // The fragments with tabs (FollowsFragment, AccountFragment) show them again in onStart.
        mTabLayout.setVisibility(View.GONE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                .commit();
        // No activity transition runs when a screen is picked, so the fragment is told at once.
        fragment.onParentTransitionAnimationFinished();
        LogUtils.d(TAG, "<<< showScreen");
    }

    /**
     * Opens the screen a link points to: a clip plays, its comments open in CommentsActivity, a
     * channel, user or playlist opens its activity, trending is shown here, and a new post opens
     * RecordActivity, for a channel when the link names one.
     */
    private void openDeepLink(Uri deepLink) {
        LogUtils.d(TAG, "openDeepLink >>> " + deepLink);
        DeepLinkUtils.Path path = DeepLinkUtils.determinePath(deepLink);
        EvdeTecGoogleAnalytics.reportDeepLinkEvent(path.name(), deepLink.toString());
        Intent intent = null;
        switch (path) {
            case CONTRIBUTE_TO_CHANNEL_NEW_POST:
            case CONTRIBUTE_TO_CHANNEL_NEW_BOO:
            case NEW_POST_WEB_APP:
                intent = new Intent(this, RecordActivity.class);
                intent.putExtra("com.evdetec.ui.activity.RecordActivity.TARGET_CHANNEL_ID",
                        DeepLinkUtils.getDataIDFromLinkToWebApp(deepLink));
                break;
            case NEW_POST:
            case NEW_BOO:
                intent = new Intent(this, RecordActivity.class);
                break;
            case TRENDING:
                showScreen(R.id.navigation_trending);
                break;
            case COMMENTS:
                openDeepLinkAudioClip(DeepLinkUtils.getDataIDFromLinkToComment(deepLink), true);
                break;
            case BOOS:
            case POSTS:
                openDeepLinkAudioClip(DeepLinkUtils.extractDataId(deepLink), false);
                break;
            case CHANNEL:
                intent = new Intent(this, ChannelActivity.class);
                intent.putExtra(ChannelActivity.CHANNEL_ID, DeepLinkUtils.extractDataId(deepLink));
                break;
            case PLAYLISTS:
                intent = new Intent(this, PlaylistBrowseActivity.class);
                intent.putExtra(PlaylistBrowseActivity.PLAYLIST_ID, DeepLinkUtils.extractDataId(deepLink));
                break;
            case USER:
                intent = new Intent(this, UserActivity.class);
                intent.putExtra(AccountFragment.ITEM_ID, DeepLinkUtils.extractDataId(deepLink));
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        LogUtils.d(TAG, "<<< openDeepLink");
    }

    /**
     * The clip is fetched into AudioClipsProvider and read back through the loader.
     */
    private void openDeepLinkAudioClip(long audioClipId, boolean opensComments) {
        mDeepLinkAudioClipId = audioClipId;
        mDeepLinkOpensComments = opensComments;
        HTTPClient.getInstance().retrieveAudioClip(audioClipId, true);
        getSupportLoaderManager().restartLoader(DEEP_LINK_AUDIO_CLIP_LOADER_ID, null, this);
    }

    private void playDeepLinkAudioClipOncePlayerLoaded(final ArrayList<AudioClip> audioClips) {
        if (getSlidingUpPanelLayout() != null) {
            playDeepLinkAudioClip(audioClips);
        } else {
            mDeepLinkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playDeepLinkAudioClipOncePlayerLoaded(audioClips);
                }
            }, PLAY_DEEP_LINK_AUDIO_CLIP_RETRY_DELAY);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = AudioClipsProvider.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(mDeepLinkAudioClipId)).build();
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");
        // An empty cursor means the clip is not stored yet; the write of retrieveAudioClip brings
        // another delivery.
        if (cursor.moveToFirst()) {
            AudioClip audioClip = AudioClipsTable.fromCursor(cursor);
            // Dropped after the first row, so later changes to the clip don't open it again.
            getSupportLoaderManager().destroyLoader(DEEP_LINK_AUDIO_CLIP_LOADER_ID);
            if (mDeepLinkOpensComments) {
                Intent intent = new Intent(this, CommentsActivity.class);
                intent.putExtra(CommentsActivity.AUDIO_CLIP, audioClip);
                startActivity(intent);
            } else {
                ArrayList<AudioClip> audioClips = new ArrayList<>(1);
                audioClips.add(audioClip);
                playDeepLinkAudioClipOncePlayerLoaded(audioClips);
            }
        }
        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>>");
        switch (v.getId()) {
            case R.id.fab:
                // The fragment that showed the FAB acts on it: a new playlist, or following the
                // selected recommended channels.
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
                if (fragment != null) {
                    fragment.onFabClicked();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The fragments start their requests through this activity, so the fragment shown gets
        // the results (FollowsFragment and AccountFragment pass them on to their pages).
        getSupportFragmentManager().findFragmentById(
                R.id.fragment_container).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed >>>");
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (!consumeBackPress()) {
            super.onBackPressed();
        }
        LogUtils.d(TAG, "<<< onBackPressed");
    }

    @Override
    public void setDrawerLockMode(int lockMode) {
        mDrawerLayout.setDrawerLockMode(lockMode);
    }

    @Override
    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    public void showFab() {
        mFab.show();
    }

    public void hideFab() {
        mFab.hide();
    }
}
