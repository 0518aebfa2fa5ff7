/*
 * Shows one channel: its title and logo, follow, pin and contribute buttons, and a tab pager of up
 * to three fragments (child channels, audio clips, playlists). The channel comes from the intent,
 * from saved state, or later from the UpdateChannelEvent reply to retrieveChannel when only an id
 * was passed. updateUI requests the three lists. Each Retrieve event handler records whether its
 * list is non-empty, and once all three have reported, updateViewPager builds the tabs a single
 * time. Follow state comes from the server, while pin state lives in a SharedPrefs list. App
 * indexing is started in onStart and ended in onStop.
 */
package com.evdetec.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.datatype.HomeScreenChannel;
import com.evdetec.api.event.RetrieveAudioClipsEvent;
import com.evdetec.api.event.RetrieveChannelsEvent;
import com.evdetec.api.event.RetrievePlaylistsEvent;
import com.evdetec.api.event.UpdateChannelEvent;
import com.evdetec.api.event.UpdateChannelFollowingEvent;
import com.evdetec.database.provider.ChannelsProvider;
import com.evdetec.database.table.ChannelsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.viewpager.ViewPagerAdapter;
import com.evdetec.ui.fragment.BaseFragment;
import com.evdetec.ui.fragment.ChannelAudioClipsFragment;
import com.evdetec.ui.fragment.ChannelChildsFragment;
import com.evdetec.ui.fragment.ChannelPlaylistsFragment;
import com.evdetec.ui.view.SwipeControllableViewPager;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.ShareUtils;
import com.evdetec.util.UiUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The activity is the page-change listener for its pager, and it is passed to setOnClickListener
 * for its own buttons. Clicks it does not recognise fall through to PlayerActivity's onClick.
 */
public class ChannelActivity extends PlayerActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = ChannelActivity.class.getSimpleName();
    /**
     * Bundle keys for the tab flags and the audio clips tab index, written in onSaveInstanceState
     * and read back in onCreate.
     */
    private static final String HAS_CHILD_CHANNELS = "com.evdetec.ui.activity.ChannelActivity.HAS_CHILD_CHANNELS";
    private static final String HAS_AUDIO_CLIPS = "com.evdetec.ui.activity.ChannelActivity.HAS_AUDIO_CLIPS";
    private static final String AUDIO_CLIPS_FRAGMENT_POSITION = "com.evdetec.ui.activity.ChannelActivity.AUDIO_CLIPS_FRAGMENT_POSITION";
    private static final String HAS_PLAYLISTS = "com.evdetec.ui.activity.ChannelActivity.HAS_PLAYLISTS";
    /**
     * Used both as the intent extra carrying the Channel parcel and as its saved-state key. It is
     * also how MoreInfoChannelActivity receives the channel.
     */
    public static final String CHANNEL = "com.evdetec.ui.activity.ChannelActivity.CHANNEL";
    /**
     * Read only when no Channel parcel came with the intent. It defaults to -1 when absent.
     */
    public static final String CHANNEL_ID = "com.evdetec.ui.activity.ChannelActivity.CHANNEL_ID";

    private GoogleApiClient mClient;
    /**
     * updateUI appends the channel id as a path segment, so channel 42 becomes
     * .../evdetec.com/channels/42.
     */
    private static final Uri BASE_APP_URI = Uri.parse("android-app://com.evdetec/https/evdetec.com/channels/");
    private Uri mAppUri;

    private View mFollowView;
    private View mUnFollowView;
    private View mPinView;
    private View mUnPinView;
    private TabLayout mTabLayout;
    private SwipeControllableViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private BaseFragment mChannelChildFragment;
    private BaseFragment mChannelAudioClipsFragment;
    private BaseFragment mChannelPlaylistsFragment;
    /**
     * Each flag only ever goes from false to true in the Retrieve event handlers, and the flags
     * decide which tabs updateViewPager adds.
     */
    private boolean mHasChildChannels = false;
    private boolean mHasAudioClips = false;
    /**
     * Starts at 1 but is reassigned to the audio clips tab's actual index in updateViewPager. The
     * action-item and action-mode forwards use it as the adapter index.
     */
    private int mAudioClipsPosition = 1;
    private boolean mHasPlaylists = false;
    private Channel mChannel;
    private long mChannelId;
    private View mContributeButtonView;

    /**
     * Makes updateViewPager act once per activity instance. It is not saved, so a recreated
     * activity rebuilds its tabs once again.
     */
    private boolean mAlreadyRefreshed = false;
    /**
     * Set by the three Retrieve event handlers. shouldUpdateViewPager waits until all three are
     * true, whatever the order of arrival.
     */
    private boolean mChildChannelsDone = false;
    private boolean mAudioClipsDone = false;
    private boolean mPlaylistsDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mViewPager = (SwipeControllableViewPager) findViewById(R.id.view_pager);
        // A limit of 2 keeps the current page plus two neighbours, so all three possible tabs stay
        // alive together.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        // Swiping stays off until updateViewPager has filled the adapter.
        mViewPager.setIsSwipable(false);
        mViewPager.setAdapter(mAdapter);

        // The intent extra wins. Saved state is a fallback, and onSaveInstanceState stores the
        // channel there only below API 24.
        mChannel = getIntent().getParcelableExtra(CHANNEL);

        if (mChannel == null && savedInstanceState != null) {
            mChannel = savedInstanceState.getParcelable(CHANNEL);
        }

        // On recreation the tab flags come from the bundle instead of from new network replies,
        // because updateUI skips the list requests when given a non-null bundle.
        if (savedInstanceState != null) {
            mHasChildChannels = savedInstanceState.getBoolean(HAS_CHILD_CHANNELS);
            mHasAudioClips = savedInstanceState.getBoolean(HAS_AUDIO_CLIPS);
            mHasPlaylists = savedInstanceState.getBoolean(HAS_PLAYLISTS);
            mAudioClipsPosition = savedInstanceState.getInt(AUDIO_CLIPS_FRAGMENT_POSITION);

            if (mHasChildChannels) {
                // The child channels and playlists fragments are created fresh. Only the audio
                // clips fragment is restored through the fragment manager, matching the
                // putFragment call in onSaveInstanceState.
                mChannelChildFragment = ChannelChildsFragment.newInstance(null);
            }

            if (mHasAudioClips) {
                mChannelAudioClipsFragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, ChannelAudioClipsFragment.class.getName());
            }

            if (mHasPlaylists) {
                mChannelPlaylistsFragment = ChannelPlaylistsFragment.newInstance(null);
            }

            // The done flags stay false here because no requests are made, so updateViewPager is
            // called directly with the restored flags.
            updateUI(savedInstanceState);
            updateViewPager();
        } else {
            // On a fresh start all three fragments exist before it is known which tabs will be
            // used. If the channel is not yet known, the list requests wait until
            // UpdateChannelEvent supplies it.
            mChannelChildFragment = ChannelChildsFragment.newInstance(null);
            mChannelAudioClipsFragment = ChannelAudioClipsFragment.newInstance(null);
            mChannelPlaylistsFragment = ChannelPlaylistsFragment.newInstance(null);

            if (mChannel != null) {
                updateUI(savedInstanceState);
            }
        }

        // Yields -1 when neither a Channel nor a CHANNEL_ID extra was given.
        mChannelId = mChannel != null ? mChannel.getId() : getIntent().getLongExtra(CHANNEL_ID, -1);

        // Always requested, even when the channel is already known. The UpdateChannelEvent handler
        // accepts only a channel whose id equals mChannelId, and it refreshes follow state, the
        // writable flag and the recording limit.
        HTTPClient.getInstance().retrieveChannel(mChannelId);

        mContributeButtonView = findViewById(R.id.contribute);
        mContributeButtonView.setOnClickListener(this);

        mFollowView = findViewById(R.id.follow_button);
        mFollowView.setOnClickListener(this);
        mUnFollowView = findViewById(R.id.unfollow_button);
        mUnFollowView.setOnClickListener(this);
        mPinView = findViewById(R.id.pin_button);
        mPinView.setOnClickListener(this);
        mUnPinView = findViewById(R.id.unpin_button);
        mUnPinView.setOnClickListener(this);

        // Client for the App Indexing API
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();

        // Indexing starts only once a channel is known, and onStop ends it under the same
        // condition. getIndexApiAction reads the channel title and mAppUri.
        if (mChannel != null && mClient != null) {
            mClient.connect();
            AppIndex.AppIndexApi.start(mClient, getIndexApiAction("http://schema.org/ActiveActionStatus"));
        }
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop >>>");

        if (mChannel != null && mClient != null) {
            // The end action is issued while the client is still connected, and only then is it
            // disconnected, mirroring the connect-then-start order in onStart.
            AppIndex.AppIndexApi.end(mClient, getIndexApiAction("http://schema.org/CompletedActionStatus"));
            mClient.disconnect();
        }
        super.onStop();
        LogUtils.d(TAG, "<<< onStop");
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Any id not listed here goes to the superclass handler.
        switch (view.getId()) {
            case R.id.contribute:
                LogUtils.d(TAG, "contribute >>> ");

                // Contributing needs a loaded channel. Its id and title go to RecordActivity as
                // extras.
                if(mChannel != null) {
                    Intent intent = new Intent(this, RecordActivity.class);
                    intent.putExtra("com.evdetec.ui.activity.RecordActivity.TARGET_CHANNEL_ID", mChannel.getId());
                    intent.putExtra("com.evdetec.ui.activity.RecordActivity.TARGET_CHANNEL_NAME", mChannel.getTitle());
                    startActivity(intent);
                }
                break;
            case R.id.follow_button:
                LogUtils.d(TAG, "follow_button >>> ");

                // The follow and pin cases read mChannel without a null check. The buttons flip at
                // once, without waiting for the server. The counter is incremented before
                // sendGAFollowEvents, so a counter at 4 is reported as 5.
                HTTPClient.getInstance().createFollowing(mChannel.getId());
                updateFollowButton(true);
                showPinIcon();
                SharedPrefs.getInstance().incrementFollowChannelCounter();
                sendGAFollowEvents("Follow Channel");
                break;
            case R.id.pin_button:
                LogUtils.d(TAG, "pin_button >>> ");
                // Swaps pin for unpin and stores a HomeScreenChannel built from title, logo URL
                // and id. isPinned later looks for an equal entry.
                updatePinButton(true);

                SharedPrefs.getInstance().addChannelToPinList( new HomeScreenChannel(mChannel.getTitle(), mChannel.getLogoThumbImageUrl(), mChannel.getId()));
                showToast(getString(R.string.podcast_pinned_to_home_screen));
                EvdeTecGoogleAnalytics.reportChannelEvent("Pin Channel", mChannel.getTitle());
                break;

            case R.id.unpin_button:
                LogUtils.d(TAG, "unpin_button >>> ");
                updatePinButton(false);
                // Removal builds a new HomeScreenChannel from the same three values, so it finds
                // the stored entry only through HomeScreenChannel equality.
                SharedPrefs.getInstance().removeChannelFromPinList(new HomeScreenChannel(mChannel.getTitle(), mChannel.getLogoThumbImageUrl(), mChannel.getId()));
                EvdeTecGoogleAnalytics.reportChannelEvent("unpin Channel", mChannel.getTitle());
                break;
            case R.id.unfollow_button:
                LogUtils.d(TAG, "unfollow_button >>> ");

                // The dialog opening is reported at once. The unfollow request, the button flip,
                // the counter and the pin removal happen only if the user confirms, and cancel has
                // no listener.
                EvdeTecGoogleAnalytics.reportFollowEvent("unFollow Channel Dialog", ""+DateUtils.getHoursIn24HFormat());
                UiUtils.createOKCancelPromptDialog(this,
                        getString(R.string.unfollow_title, mChannel.getTitle()),
                        getString(R.string.yes), getString(R.string.cancel),
                        new UiUtils.OnPromptGenericOkClickListener() {
                            @Override
                            public void onOkClicked() {
                                HTTPClient.getInstance().deleteChannelFollowing(mChannel.getId());
                                updateFollowButton(false);
                                SharedPrefs.getInstance().incrementUnFollowChannelCounter();

                                sendGAFollowEvents("unFollow Channel");
                                // hidePinIcon also removes the channel from the pinned list, so
                                // unfollowing always unpins.
                                hidePinIcon();
                            }
                        },
                        null, null);
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * Reports six follow events, each category prefixed with eventType. The count event compares
     * eventType with exactly "Follow Channel" to pick the follow counter; any other value, such as
     * "unFollow Channel", reports the unfollow counter. Callers increment the counter first.
     */
    private void sendGAFollowEvents(String eventType)
    {
        LogUtils.d(TAG, "sendGAFollowEvents >>> " + eventType);

        EvdeTecGoogleAnalytics.reportFollowEvent(eventType, mChannel.getId() + " | " + mChannel.getTitle());
        EvdeTecGoogleAnalytics.reportFollowEvent(eventType + " Hour", ""+ DateUtils.getHoursIn24HFormat());
        EvdeTecGoogleAnalytics.reportFollowEvent(eventType + " Hour UTC", ""+ DateUtils.getUTCHoursIn24HFormat());
        EvdeTecGoogleAnalytics.reportFollowEvent(eventType + " From", "From Channel Activity");
        EvdeTecGoogleAnalytics.reportFollowEvent(eventType + " Type of Connection",  NetworkUtils.getNetworktype(this));
        EvdeTecGoogleAnalytics.reportFollowEvent(eventType + " Count",
                                ( eventType.equals("Follow Channel")?""+SharedPrefs.getInstance().getFollowChannelCounter():""+SharedPrefs.getInstance().getUnFollowChannelCounter() ));
        LogUtils.d(TAG, "<<< sendGAFollowEvents");
    }

    /**
     * With no channel it only records a non-fatal to Crashlytics and leaves the screen blank.
     * Otherwise it sets the title and logo, may request the lists, and sets mAppUri.
     */
    private void updateUI(Bundle savedInstanceState) {
        LogUtils.d(TAG, "updateUI >>>");

        if (mChannel == null) {
            Crashlytics.logException(new Throwable("No channel in ChannelActivity"));
        } else {
            getSupportActionBar().setTitle(mChannel.getTitle());
            Picasso.with(this)
                    .load(mChannel.getLogoThumbImageUrl())
                    .placeholder(R.drawable.img_placeholder)
                    .into((ImageView) findViewById(R.id.avatar));

            // Skipped on recreation, where the tab flags were restored instead. The replies come
            // back as RetrieveChannelsEvent, RetrieveAudioClipsEvent and RetrievePlaylistsEvent,
            // and the first two ask for page 1 of 20 items.
            if (savedInstanceState == null) {
                HTTPClient.getInstance().retrieveChannelChildChannels(mChannel.getId(), 1, 20);
                HTTPClient.getInstance().retrieveChannelAudioClips(mChannel.getId(), 1, 20);
                HTTPClient.getInstance().retrieveChannelPlaylists(mChannel.getId());
            }

            // mAppUri is set on every path that sets mChannel, because each such path calls this
            // method. getIndexApiAction relies on that.
            mAppUri = BASE_APP_URI.buildUpon().appendPath(""+mChannel.getId()).build();
            LogUtils.d(TAG, "<<< updateUI");
        }
    }

    /**
     * Keeps exactly one of the follow and unfollow views visible.
     */
    private void updateFollowButton(boolean isFollowing) {
        LogUtils.d(TAG, "updateFollowButton >>>");

        if (isFollowing) {
            mFollowView.setVisibility(View.GONE);
            mUnFollowView.setVisibility(View.VISIBLE);
        } else {
            mUnFollowView.setVisibility(View.GONE);
            mFollowView.setVisibility(View.VISIBLE);
        }

        LogUtils.d(TAG, "<<< updateFollowButton");
    }

    /**
     * Shows only the pin view and leaves the unpin view as it is.
     */
    private void showPinIcon()
    {
        LogUtils.d(TAG, "showPinIcon >>>");
        mPinView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showPinIcon");
    }

    /**
     * Resets the pin pair and then hides the pin view, so neither pin nor unpin is shown. The
     * channel is also dropped from the pinned list.
     */
    private void hidePinIcon()
    {
        LogUtils.d(TAG, "hidePinIcon >>>");
        updatePinButton(false);
        mPinView.setVisibility(View.GONE);
        SharedPrefs.getInstance().removeChannelFromPinList(new HomeScreenChannel(mChannel.getTitle(), mChannel.getLogoThumbImageUrl(), mChannel.getId()));
        LogUtils.d(TAG, "<<< hidePinIcon");
    }

    /**
     * Keeps exactly one of the pin and unpin views visible.
     */
    private void updatePinButton(boolean isPinned)
    {
        LogUtils.d(TAG, "updatePinButton >>>");

        if (isPinned) {
            mPinView.setVisibility(View.GONE);
            mUnPinView.setVisibility(View.VISIBLE);
        } else {
            mUnPinView.setVisibility(View.GONE);
            mPinView.setVisibility(View.VISIBLE);
        }

        LogUtils.d(TAG, "<<< updatePinButton");
    }

    private boolean isPinned()
    {
        // Looks for a HomeScreenChannel equal to one rebuilt from the current title, logo URL and
        // id. A change in title or logo URL can therefore stop an older stored entry from
        // matching.
        List<HomeScreenChannel> listPinnedChannels = SharedPrefs.getInstance().getChannelPinnedList();
        return listPinnedChannels.contains(new HomeScreenChannel(mChannel.getTitle(), mChannel.getLogoThumbImageUrl(), mChannel.getId()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_more_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for handled items. Items not listed here are passed to the superclass.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Finishes with any shared-element return transition instead of a plain finish.
                supportFinishAfterTransition();
                break;
            case R.id.share:
                LogUtils.d(TAG, "share");
                // Share and more info both need the channel, so before it has loaded they only
                // show a toast.
                if (mChannel == null) {
                    Toast.makeText(this, "Please wait until Channel has loaded.", Toast.LENGTH_LONG).show();
                } else {
                    ShareUtils.shareChannel(this, mChannel.getId(), mChannel.getTitle());
                    sendGAShareEvents();
                }
                break;
            case R.id.more_info:
                LogUtils.d(TAG, "more_info");
                if (mChannel == null) {
                    Toast.makeText(this, getString(R.string.please_wait_while_podcast_loads), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, MoreInfoChannelActivity.class);
                    intent.putExtra(CHANNEL, mChannel);
                    startActivity(intent);
                    sendGAMoreInfoEvents();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void sendGAMoreInfoEvents()
    {
        // A single engagement event, labelled "id | title".
        LogUtils.d(TAG, "sendGAMoreInfoEvents >>>");

        EvdeTecGoogleAnalytics.reportEngagementEvent("More Info Channel", mChannel.getId() + " | " + mChannel.getTitle());

        LogUtils.d(TAG, "<<< sendGAMoreInfoEvents");
    }

    private void sendGAShareEvents()
    {
        LogUtils.d(TAG, "sendGAShareEvents >>>");
        EvdeTecGoogleAnalytics.reportShareEvent("Share Channel", mChannel.getId() + " | " + mChannel.getTitle());
        EvdeTecGoogleAnalytics.reportShareEvent("Share Channel Type of Connection",  NetworkUtils.getNetworktype(this));
        EvdeTecGoogleAnalytics.reportShareEvent("Share Channel Hour", ""+ DateUtils.getHoursIn24HFormat());

        // Incremented before the count is read, so the reported count includes this share.
        SharedPrefs.getInstance().incrementShareChannelCounter();
        EvdeTecGoogleAnalytics.reportShareEvent("Share Channel Count", ""+SharedPrefs.getInstance().getShareChannelCounter());
        LogUtils.d(TAG, "<<< sendGAShareEvents");
    }

    /**
     * Ignores replies for other channels. A following channel shows the pin state stored in prefs;
     * a channel not followed hides both pin buttons and unpins it.
     */
    public void onEventMainThread(UpdateChannelFollowingEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>> UpdateChannelFollowingEvent");

        if (mChannelId == event.getResult().longValue()) {
            final boolean isFollowing = event.isFollowing();
            updateFollowButton(isFollowing);

            if(isFollowing)
                updatePinButton(isPinned());
            else
                hidePinIcon();

            LogUtils.d(TAG, "<<< onEventMainThread UpdateChannelFollowingEvent");
        }
    }

    public void onEventMainThread(RetrievePlaylistsEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>> RetrievePlaylistsEvent");

        // Removing the sticky event stops a later subscriber from being handed this same result
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        // An empty list leaves the tab off, but it still counts as done, so the pager is not held
        // back.
        if (event.getResult().size() > 0) {
            mHasPlaylists = true;
        }

        mPlaylistsDone = true;
        shouldUpdateViewPager();
        LogUtils.d(TAG, "<<< onEventMainThread RetrievePlaylistsEvent");
    }

    public void onEventMainThread(RetrieveChannelsEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>> RetrieveChannelsEvent");

        EventBus.getDefault().removeStickyEvent(event);
        if (event.getResult().size() > 0) {
            mHasChildChannels = true;
        }

        mChildChannelsDone = true;
        shouldUpdateViewPager();
        LogUtils.d(TAG, "<<< onEventMainThread RetrieveChannelsEvent");
    }

    public void onEventMainThread(RetrieveAudioClipsEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>> RetrieveAudioClipsEvent");

        EventBus.getDefault().removeStickyEvent(event);
        if (event.getResult().size() > 0) {
            mHasAudioClips = true;
        }

        mAudioClipsDone = true;
        shouldUpdateViewPager();
        LogUtils.d(TAG, "<<< onEventMainThread RetrieveAudioClipsEvent");
    }

    @Override
    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    /**
     * Builds the tabs only after all three list replies, in any order. For example, playlists,
     * then clips, then child channels triggers on the third.
     */
    private void shouldUpdateViewPager() {
        if (mAudioClipsDone && mChildChannelsDone && mPlaylistsDone) {
            updateViewPager();
        }
    }

    /**
     * The progress indicator is hidden for any reply, even one whose id does not match.
     */
    public void onEventMainThread(UpdateChannelEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>> UpdateChannelEvent");

        Channel channel = event.getResult();
        findViewById(R.id.global_progress).setVisibility(View.GONE);

        //Just prevent against other channel id's coming back
        if (channel.getId() == mChannelId) {

            // When the activity was opened with only an id, this is where mChannel is set and
            // updateUI(null) issues the list requests. An existing mChannel is kept, but the new
            // reply still drives the state below.
            if (mChannel == null) {
                mChannel = channel;
                updateUI(null);
            }

            // Stores the reply's recording limit in the channels provider row whose ID equals the
            // channel id.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(ChannelsTable.Field.RECORDING_LIMIT.getName(), Integer.valueOf(channel.getRecordingLimit()));
            getContentResolver().update(ChannelsProvider.CONTENT_URI, contentValues, ChannelsTable.Field.ID.getName() + "=?", new String[]{String.valueOf(mChannel.getId())});

            // The contribute button is only ever shown here and is never hidden again.
            if (channel.isWritable()) {
                mContributeButtonView.setVisibility(View.VISIBLE);
            }
            final boolean isFollowing = channel.isFollowing();
            updateFollowButton(isFollowing);

            if(isFollowing)
                updatePinButton(isPinned());
            else
                hidePinIcon();

            LogUtils.d(TAG, "<<< onEventMainThread UpdateChannelEvent");
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    /**
     * Returns -1 until a Channel object exists, even if mChannelId already came from the intent.
     */
    public long getChannelId() {
        return mChannel != null ? mChannel.getId() : -1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);

        // The done flags and mAlreadyRefreshed are not saved; onCreate rebuilds the pager straight
        // from these three flags.
        outState.putBoolean(HAS_CHILD_CHANNELS, mHasChildChannels);
        outState.putBoolean(HAS_AUDIO_CLIPS, mHasAudioClips);
        outState.putBoolean(HAS_PLAYLISTS, mHasPlaylists);
        outState.putInt(AUDIO_CLIPS_FRAGMENT_POSITION, mAudioClipsPosition);

        // Only save the channel below Android API 24
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.N)) {
            outState.putParcelable(CHANNEL, mChannel);
        }

        // Save the audio clips fragment if it has been added
        if (getSupportFragmentManager().findFragmentByTag(ChannelAudioClipsFragment.class.getName()) != null) {
            // putFragment accepts only a fragment that is in the manager, hence the lookup by tag
            // first.
            getSupportFragmentManager().putFragment(outState, ChannelAudioClipsFragment.class.getName(), mChannelAudioClipsFragment);
        }

        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Changing tabs ends any open action mode.
        finishActionMode();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateViewPager() {
        LogUtils.d(TAG, "updateViewPager >>>");
        // Positions are assigned in a fixed order (child channels, audio clips, playlists),
        // skipping absent tabs. With no child channels but clips and playlists, clips gets 0,
        // playlists 1, and position ends at 2.
        if (!mAlreadyRefreshed) {
            mAlreadyRefreshed = true;
            mAdapter.clear();
            int position = 0;
            if (mHasChildChannels) {
                mAdapter.addFragment(position++, mChannelChildFragment);
            }
            if (mHasAudioClips) {
                mAudioClipsPosition = position++;
                mAdapter.addFragment(mAudioClipsPosition, mChannelAudioClipsFragment);
            }
            if (mHasPlaylists) {
                mAdapter.addFragment(position++, mChannelPlaylistsFragment);
            }
            mAdapter.notifyDataSetChanged();

            findViewById(R.id.global_progress).setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);

            // The tab strip appears only for two or more pages. A single page shows no tabs, and
            // with none the pager is empty while mAudioClipsPosition keeps its earlier value.
            if (position > 1) {
                mTabLayout.setVisibility(View.VISIBLE);
                UiUtils.setupTabLayoutWithViewPager(mTabLayout, mViewPager);
            } else {
                mTabLayout.setVisibility(View.GONE);
            }
            // Swiping is enabled only now that the adapter is filled.
            mViewPager.setIsSwipable(true);
            LogUtils.d(TAG, "<<< updateViewPager");
		}
    }

    @Override
    public void addActionItemClicked() {
        LogUtils.d(TAG, "addActionItemClicked >>>");
        // Forwards to the fragment at the audio clips index, not to the page on screen, and only
        // if that fragment is attached.
        BaseFragment currentFragment = (BaseFragment) mAdapter.getItem(mAudioClipsPosition);
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.addActionItemClicked();
        }
        LogUtils.d(TAG, "<<< addActionItemClicked");
    }

    @Override
    public void downloadActionItemClicked() {
        LogUtils.d(TAG, "downloadActionItemClicked >>>");
        // Same forwarding rule as addActionItemClicked: the audio clips index, and only an
        // attached fragment.
        BaseFragment currentFragment = (BaseFragment) mAdapter.getItem(mAudioClipsPosition);
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.downloadActionItemClicked();
        }
        LogUtils.d(TAG, "<<< downloadActionItemClicked");
    }

    /**
     * Describes a view of this channel for app indexing, named by its title and addressed by
     * mAppUri. actionType gives the status, active or completed.
     */
    public Action getIndexApiAction(String actionType) {
        // Needs mChannel and mAppUri. Both are set together through updateUI, which is why onStart
        // and onStop test mChannel first.
        Thing object = new Thing.Builder()
                .setName(mChannel.getTitle())
                .setUrl(mAppUri)
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus(actionType)
                .build();
    }

    @Override
    public void actionModeFinished() {
        LogUtils.d(TAG, "actionModeFinished >>>");
        // Same forwarding rule as addActionItemClicked, so the audio clips fragment can reset its
        // state once the action mode ends.
        BaseFragment currentFragment = (BaseFragment) mAdapter.getItem(mAudioClipsPosition);
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.onActionModeFinished();
        }
        LogUtils.d(TAG, "<<< actionModeFinished");
    }


}
