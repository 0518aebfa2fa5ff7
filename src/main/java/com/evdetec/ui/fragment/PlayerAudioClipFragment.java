/*
 * Shows one audio clip as a page of the player screen: a mini-player strip with title and artwork,
 * an expanded artwork with a sliding description panel, and buttons for download, favourite,
 * comment, share and follow. The clip comes in through the fragment arguments, and onStart starts
 * a cursor loader on its database row. onLoadFinished then merges the stored counts and favourite
 * flag into mAudioClip and fills the images only once per start, guarded by mPopulated. Follow
 * state comes from requests fired in onViewCreated and from the event handlers, which flip the
 * follow and unfollow buttons. Download state comes from local broadcasts, registered in onStart
 * and removed in onStop. The host must be PlayerActivity: its panel state and mini-artwork width
 * drive the strip's translations through onPanelSlide.
 */
package com.evdetec.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.text.util.LinkifyCompat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.event.IFollowAUserEvent;
import com.evdetec.api.event.UpdateChannelEvent;
import com.evdetec.api.event.UpdateChannelFollowingEvent;
import com.evdetec.api.event.UpdateUserFollowingEvent;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.provider.ChannelsProvider;
import com.evdetec.database.provider.UsersProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.CommentsActivity;
import com.evdetec.ui.activity.PlayerActivity;
import com.evdetec.ui.activity.UserActivity;
import com.evdetec.util.AnimationUtils;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.ShareUtils;
import com.evdetec.util.UiUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class PlayerAudioClipFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = PlayerAudioClipFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the clip and onViewCreated reads it back.
     */
    private static final String AUDIO_CLIP = "com.evdetec.ui.fragment.PlayerAudioClipFragment.AUDIO_CLIP";

    /**
     * Loader id for the clip's user or channel row; loader 0 is the clip itself.
     */
    private static final int CHANNEL_USER_LOADER_ID = 1;

    /**
     * Puts the clip in the arguments Bundle rather than a field, because the framework keeps
     * arguments when it re-creates the fragment, so onViewCreated can still read the clip
     * afterwards.
     */
    public static PlayerAudioClipFragment newInstance(AudioClip audioClip) {
        PlayerAudioClipFragment f = new PlayerAudioClipFragment();

        Bundle args = new Bundle();
        args.putParcelable(AUDIO_CLIP, audioClip);
        f.setArguments(args);

        return f;
    }

    /**
     * The clip shown on this page. onLoadFinished and the favourite click mutate it in place so
     * that later reads see the newest counts and flag.
     */
    private AudioClip mAudioClip;
    private TextView mMiniPlayerTitle;
    private View mMiniPlayerArtworkContainer;
    private ImageView mPlayerArtwork;
    private TextView mCreationDate;
    private View mMiniPlayerInfoLayout;
    private View mMiniPlayerInfoTextContainer;
    private View mMiniPlayerFollowOption;
    private View mMiniPlayerUnFollowOption;

    /**
     * Whether the description panel is open or opening. showInfoText sets it as soon as an
     * animation starts, not when it ends, and consumeBackPress reads it.
     */
    private boolean mIsInfoTextVisible = false;
    /**
     * True once the artwork, creator row and title have been filled for this start. onStop clears
     * it, so the next load after a restart fills them again.
     */
    private boolean mPopulated = false;

    /**
     * Kept in a field so that onDestroyView can remove it if it never saw a laid-out artwork and
     * so never removed itself.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mViewTreeObserverOnGlobalLayoutListener;

    /**
     * State key for the title. onSaveInstanceState writes it only below Android N.
     */
    private static final String AUDIO_CLIP_TITLE = "com.evdetec.ui.fragment.PlayerAudioClipFragment.AUDIO_CLIP_TITLE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds it later.
        View root = inflater.inflate(R.layout.fragment_pager_player, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(view, savedInstanceState);

        // Registers this fragment for the event bus, which is how the onEventMainThread handlers
        // below receive follow results.
        usesEventBus();

        mMiniPlayerTitle = (TextView) view.findViewById(R.id.mini_player_title);
        mMiniPlayerArtworkContainer = view.findViewById(R.id.artwork_container);
        mPlayerArtwork = (ImageView) view.findViewById(R.id.artwork);
        mMiniPlayerInfoLayout = view.findViewById(R.id.info);
        mMiniPlayerInfoTextContainer = view.findViewById(R.id.info_text_container);
        View mMiniPlayerMoreInfoOption = view.findViewById(R.id.info_option);
        mMiniPlayerFollowOption = view.findViewById(R.id.follow_option);
        mMiniPlayerUnFollowOption = view.findViewById(R.id.unfollow_option);
        mCreationDate = ((TextView) view.findViewById(R.id.date_creation_audioclip));


        // Every clickable control routes to onClick, which dispatches on the view id.
        mMiniPlayerMoreInfoOption.setOnClickListener(this);
        mMiniPlayerFollowOption.setOnClickListener(this);
        mMiniPlayerUnFollowOption.setOnClickListener(this);
        view.findViewById(R.id.creator_container).setOnClickListener(this);
        view.findViewById(R.id.download_content).setOnClickListener(this);
        view.findViewById(R.id.favourite_content).setOnClickListener(this);
        view.findViewById(R.id.share_content).setOnClickListener(this);
        view.findViewById(R.id.comment_content).setOnClickListener(this);

        // The rest of the setup runs only when a clip was passed. With no clip, the fields stay
        // null and most later handlers assume a clip is present.
        mAudioClip = getArguments().getParcelable(AUDIO_CLIP);

        if (mAudioClip != null) {
            // The selected state is what lets a marquee-ellipsized TextView scroll its text.
            mMiniPlayerTitle.setSelected(true);

            // On a re-created fragment, the saved title fills the strip before the loader fills it
            // again. On N and above the key is never written, so getString yields null and the
            // title stays blank until onLoadFinished sets it.
            if (savedInstanceState != null) {
                mMiniPlayerTitle.setText(savedInstanceState.getString(AUDIO_CLIP_TITLE));
            }

            // Waits for the first layout pass in which the artwork has a real height, then parks
            // the description panel exactly one artwork height above its place and hides it.
            // showInfoText later slides it down from there to 0.
            mViewTreeObserverOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes that report a height of 0 are ignored, and the listener stays
                    // registered until a pass with a real height arrives.
                    if (mPlayerArtwork.getHeight() > 0) {
                        mMiniPlayerInfoTextContainer.setTranslationY(-mPlayerArtwork.getHeight());

                        mMiniPlayerInfoTextContainer.setVisibility(View.GONE);

                        // removeOnGlobalLayoutListener exists only from Jelly Bean on; older
                        // releases need the deprecated removeGlobalOnLayoutListener.
                        if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.JELLY_BEAN)) {
                            mPlayerArtwork.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mPlayerArtwork.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            };
            mPlayerArtwork.getViewTreeObserver().addOnGlobalLayoutListener(mViewTreeObserverOnGlobalLayoutListener);

            // Matches the hidden position that the layout listener sets up, so the first info
            // click opens the panel.
            mIsInfoTextVisible = false;

            // Asks for the current follow state of the clip's author. A channel clip fetches the
            // channel; otherwise a user follow check is sent only when linkId is positive. The
            // UpdateChannelEvent and IFollowAUserEvent handlers accept only results whose id
            // equals this linkId.
            if (mAudioClip.isContentFromChannel()) {
                HTTPClient.getInstance().retrieveChannel(mAudioClip.getLinkId());
            } else  if (mAudioClip.getLinkId() > 0) {
                HTTPClient.getInstance().retrieveIFollowAUser(mAudioClip.getLinkId());
            }

            // Applies the panel offset right away, so a page created while the player is already
            // expanded does not show the collapsed layout first.
            checkPanelState();

            LogUtils.d(TAG, "<<< onViewCreated");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onActivityCreated >>>");


        super.onActivityCreated(savedInstanceState);

        // Snaps the strip to the end positions of onPanelSlide: fully shifted left by the
        // mini-artwork width when expanded, at 0 when collapsed. The info layout is moved by one
        // width here, while onPanelSlide at offset 1 moves it by two.
        if (((PlayerActivity) getActivity()).isPlayerExpanded()) {
            mMiniPlayerArtworkContainer.setTranslationX(-((PlayerActivity) getActivity()).getMiniPlayerArtworkContainerWidth());
            mMiniPlayerTitle.setTranslationX(-((PlayerActivity) getActivity()).getMiniPlayerArtworkContainerWidth());
            mMiniPlayerInfoLayout.setTranslationX(-((PlayerActivity) getActivity()).getMiniPlayerArtworkContainerWidth());
        } else {
            mMiniPlayerArtworkContainer.setTranslationX(0);
            mMiniPlayerTitle.setTranslationX(0);
            mMiniPlayerInfoLayout.setTranslationX(0);
        }

        LogUtils.d(TAG, "<<< onActivityCreated");
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");

        super.onStart();

        // The loader and the download check both need a saved clip. A clip with an id of 0 or less
        // has no row to load.
        if (mAudioClip != null && mAudioClip.getId() > 0) {
            // Loader 0 queries the clip's own row (see onCreateLoader). initLoader reuses an
            // existing loader with this id instead of creating a new one.
            getLoaderManager().initLoader(0, null, this);

            // An archived clip, or one whose downloader status is 1, gets a grey icon and no click
            // listener, so it cannot be downloaded again. The broadcast receiver can restore the
            // listener if the download is deleted.
            if (mAudioClip.isDownloaded() || mAudioClip.getDownloaderStatus() == 1) {
                getView().findViewById(R.id.download_content).setOnClickListener(null);

                ((ImageView) getView().findViewById(R.id.download_content)).setImageResource(R.drawable.ic_archive_grey_36dp);
            }
        }

        // Paired with the unregister call in onStop, so the receiver is only active between start
        // and stop.
        registerForDownloadStatusChangedBroadCast();

        LogUtils.d(TAG, "<<< onStart");
    }

    private void registerForDownloadStatusChangedBroadCast() {
        LogUtils.d(TAG, "registerForDownloadStatusChangedBroadCast >>>");

        IntentFilter intentFilter = new IntentFilter();
        // Both actions are handled in mDownloadStatusChanged. Any other action sent by the local
        // broadcast manager does not reach this receiver.
        intentFilter.addAction("com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_COMPLETE");
        intentFilter.addAction("com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_ITEM_DELETED");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDownloadStatusChanged, intentFilter);

        LogUtils.d(TAG, "<<< registerForDownloadStatusChangedBroadCast");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop >>>");

        // Forces a full repopulate on the next start, when the view may have a different size.
        mPopulated = false;

        // Destroying loader 0 here, together with initLoader in onStart, means each start gets a
        // fresh load and therefore calls onLoadFinished again.
        getLoaderManager().destroyLoader(0);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDownloadStatusChanged);

        LogUtils.d(TAG, "<<< onStop");

        super.onStop();
    }

    @Override
    public String getTitle() {
        // Returns an empty string rather than null when no clip was passed.
        return mAudioClip == null ? "" : mAudioClip.getTitle();
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }

    @Override
    public void onClick(final View view) {
        LogUtils.d(TAG, "onClick >>> " + view);

        switch (view.getId()) {
            case R.id.download_content:
                LogUtils.d(TAG, "onClick download_content");
                // Starts the download only once. The icon turns grey and the listener is dropped
                // until the receiver reports completion or deletion.
                if (!mAudioClip.isDownloaded()) {
                    //only allow the audioclip to be download once

                    getApp().downloadAudioClip(getActivity(), mAudioClip, "From Player");

                    getView().findViewById(R.id.download_content).setOnClickListener(null);

                    ((ImageView) getView().findViewById(R.id.download_content)).setImageResource(R.drawable.ic_archive_grey_36dp);
                }
                // Disables the button even when the clip was already downloaded. Only the
                // broadcast receiver enables it again.
                view.setEnabled(false);
                break;
            case R.id.favourite_content:
                LogUtils.d(TAG, "onClick favourite_content");

                TextView countTextView = (TextView) view.findViewById(R.id.favourites_count);

                // Reads the count shown on screen rather than the clip's stored count, so the
                // local plus or minus one from getFavouriteCount is kept. Text that is not an
                // integer throws NumberFormatException.
                int count = Integer.parseInt(countTextView.getText().toString());

                // Counts as favourited if the stored flag says so or a pending local favourite
                // exists. Example: the flag is false and the id is on the favourite list, so the
                // click removes the favourite.
                if  (mAudioClip.isFavourited() || AppUsageSharedPrefs.getInstance().onFavouriteList(mAudioClip.getId())) {
                    // remove Favourite
                    LogUtils.d(TAG, "onClick favourite_content: is favourite");

                    // The server call is made only when online, but the local lists change either
                    // way. The pending favourite or unfavourite entry then keeps the icon and
                    // count right until onLoadFinished finds that the stored flag agrees.
                    if (NetworkUtils.isNetworkAvailable()) {
                        HTTPClient.getInstance().removeFromFavourites(mAudioClip.getId());
                    }

                    AppUsageSharedPrefs.getInstance().removeFromFavouriteList(mAudioClip.getId());
                    AppUsageSharedPrefs.getInstance().addToUnFavouriteList(mAudioClip.getId());

                    mAudioClip.setIsFavourited(false);

                    sendFavouriteEvents(false);

                    ((ImageView) view.findViewById(R.id.favourite_image)).setImageResource(R.drawable.ic_favourite_outline_white_36dp);

                    view.startAnimation(AnimationUtils.getFadeInAnimation(500));

                    // Example: the count text "12" becomes "11". The new value is written to the
                    // TextView at the end of the case.
                    count--;
                } else {
                    // add as Favourite
                    LogUtils.d(TAG, "onClick favourite_content: not favourite");
                    if (NetworkUtils.isNetworkAvailable()) {
                        HTTPClient.getInstance().addToFavourites(mAudioClip.getId());
                    }

                    AppUsageSharedPrefs.getInstance().addToFavouriteList(mAudioClip.getId());
                    AppUsageSharedPrefs.getInstance().removeFromUnFavouriteList(mAudioClip.getId());

                    mAudioClip.setIsFavourited(true);

                    sendFavouriteEvents(true);

                    view.startAnimation(AnimationUtils.getFadeOutAnimation(500));

                    ((ImageView) view.findViewById(R.id.favourite_image)).setImageResource(R.drawable.ic_favourite_white_36dp);

                    view.startAnimation(AnimationUtils.getFadeInAnimation(500));

                    // Example: the count text "12" becomes "13" when favouriting.
                    count++;

                    ((PlayerActivity) getActivity()).checkIfShouldDisplayRateDialog();

                    AppUsageSharedPrefs.getInstance().incrementNumberOfPostsFavouritedCounter();
                    EvdeTecGoogleAnalytics.reportSessionEvent("Number of Posts Favourited", "" + AppUsageSharedPrefs.getInstance().getNumberOfPostsFavouritedCounter());
                }

                if (NetworkUtils.isNetworkAvailable()) {
                    // Refreshes the clip from the server after either toggle; the true flag is
                    // passed through to retrieveAudioClip unchanged.
                    HTTPClient.getInstance().retrieveAudioClip(mAudioClip.getId(), true);
                }

                LogUtils.d(TAG, "onClick favourite_content: -----");

                countTextView.setText(String.valueOf(count));
                break;
            case R.id.comment_content:
                LogUtils.d(TAG, "onClick comment_content");

                EvdeTecGoogleAnalytics.reportCommentEvent("Comment Content Button", mAudioClip.getId() + " | " + mAudioClip.getCreatorTitle() + " | " + mAudioClip.getTitle());

                Intent intent = new Intent(getActivity(), CommentsActivity.class);
                intent.putExtra("com.evdetec.ui.activity.CommentsActivity.AUDIO_CLIP", mAudioClip);
                startActivity(intent);
                break;
            case R.id.share_content:
                LogUtils.d(TAG, "onClick share_content");

                ShareUtils.sharePost(getActivity(), mAudioClip.getId(), mAudioClip.getTitle());

                sendShareGAEvents();
                break;
            case R.id.creator_container:
                LogUtils.d(TAG, "onClick creator_container");

                // A link id of 0 or less has no author page. A clip that is neither from a channel
                // nor from a user leaves i null, and nothing is started.
                if (mAudioClip.getLinkId() > 0) {
                    Intent i = null;
                    if (mAudioClip.isContentFromChannel()) {
                        i = new Intent(getActivity(), ChannelActivity.class);
                        i.putExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL_ID", mAudioClip.getLinkId());
                        EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel From", "Player", mAudioClip.getCreatorTitle());
                        EvdeTecGoogleAnalytics.reportPlayerEvent("Go To Author", "Channel");
                    } else if (mAudioClip.isContentFromUser()) {
                        i = new Intent(getActivity(), UserActivity.class);
                        i.putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", mAudioClip.getLinkId());
                        EvdeTecGoogleAnalytics.reportNavigationEvent("To User", "Player");
                        EvdeTecGoogleAnalytics.reportPlayerEvent("Go To Author", "User");
                    }

                    if (i != null) {
                        startActivity(i);
                    }
                }

                break;
            case R.id.follow_option:

                // Shows the unfollow button straight away, without waiting for the server.
                // Anything that is not channel content is treated as a user here. The counter goes
                // up before sendFollowGAEvents runs, so the reported count includes this follow.
                if (mAudioClip.isContentFromChannel()) {
                    HTTPClient.getInstance().createFollowing(mAudioClip.getLinkId());
                    updateFollowButton(true);

                    SharedPrefs.getInstance().incrementFollowChannelCounter();
                    sendFollowGAEvents("Follow Channel");
                } else {
                    HTTPClient.getInstance().createUserFollowing(mAudioClip.getLinkId());
                    updateFollowButton(true);

                    SharedPrefs.getInstance().incrementFollowUserCounter();
                    sendFollowGAEvents("Follow User");
                }

                showFollowingToast();

                break;
            case R.id.unfollow_option:

                // Unfollowing asks first, and only the OK callback removes the following and swaps
                // the buttons. Cancel leaves the state unchanged. The dialog-shown event is
                // reported before the user chooses.
                if  (mAudioClip.isContentFromChannel()) {
                    EvdeTecGoogleAnalytics.reportFollowEvent("unFollow Channel Dialog", "" + DateUtils.getHoursIn24HFormat());

                    UiUtils.createOKCancelPromptDialog(getActivity(),
                            getString(R.string.unfollow_title, mAudioClip.getCreatorTitle()),
                            getString(R.string.unfollow),
                            getString(R.string.cancel),
                            new UiUtils.OnPromptGenericOkClickListener() {
                                @Override
                                public void onOkClicked() {
                                    HTTPClient.getInstance().deleteChannelFollowing(mAudioClip.getLinkId());
                                    updateFollowButton(false);

                                    SharedPrefs.getInstance().incrementUnFollowChannelCounter();
                                    sendFollowGAEvents("unFollow Channel");
                                }
                            },
                            null,
                            null);
                } else {
                    EvdeTecGoogleAnalytics.reportFollowEvent("unFollow User Dialog", "" + DateUtils.getHoursIn24HFormat());

                    UiUtils.createOKCancelPromptDialog(getActivity(),
                            getString(R.string.unfollow_title, mAudioClip.getCreatorTitle()),
                            getString(R.string.unfollow),
                            getString(R.string.cancel),
                            new UiUtils.OnPromptGenericOkClickListener() {
                                @Override
                                public void onOkClicked() {
                                    HTTPClient.getInstance().deleteUserFollowing(mAudioClip.getLinkId());
                                    updateFollowButton(false);

                                    SharedPrefs.getInstance().incrementUnFollowUserCounter();
                                    sendFollowGAEvents("unFollow User");
                                }
                            },
                            null,
                            null);
                }

                break;

            case R.id.info_option:
                LogUtils.d(TAG, "onClick info");

                // Toggles the panel; showInfoText does nothing when the requested state equals the
                // current one.
                showInfoText(!mIsInfoTextVisible);

                break;
        }
        LogUtils.d(TAG, "<<< onClick");
    }

    /**
     * Sends the analytics events for a favourite or unfavourite. Only favouriting increments the
     * persistent favourite counter. When the counter then reaches exactly 2, 5 or 10, an extra
     * milestone event carries the app-open counter. Example: the counter goes from 4 to 5, so
     * "Favourited 5th Item After" is sent.
     */
    private void sendFavouriteEvents(boolean favourite) {

        LogUtils.d(TAG, "sendFavouriteEvents >>> ");

        if  (favourite) {
            SharedPrefs.getInstance().incrementFavouriteCounter();
            EvdeTecGoogleAnalytics.reportFavouriteEvent("Favourite Count", "" + SharedPrefs.getInstance().getFavouriteCounter());

            switch (SharedPrefs.getInstance().getFavouriteCounter()) {
                case 2:
                        EvdeTecGoogleAnalytics.reportFavouriteEvent("Favourited 2nd Item After", "" + SharedPrefs.getInstance().getOpenAppCounter());
                    break;
                case 5:
                        EvdeTecGoogleAnalytics.reportFavouriteEvent("Favourited 5th Item After", "" + SharedPrefs.getInstance().getOpenAppCounter());
                    break;
                case 10:
                        EvdeTecGoogleAnalytics.reportFavouriteEvent("Favourited 10th Item After", "" + SharedPrefs.getInstance().getOpenAppCounter());
                    break;
            }
        }

        // These four events are sent in both directions, with the action name chosen by the flag.
        EvdeTecGoogleAnalytics.reportFavouriteEvent(favourite ? "Favourite Content Author" : "unFavourite Content Author", mAudioClip.getCreatorTitle());
        EvdeTecGoogleAnalytics.reportFavouriteEvent(favourite ? "Favourite Content" : "unFavourite Content", mAudioClip.getId() + " | " + mAudioClip.getCreatorTitle() + " | " + mAudioClip.getTitle());
        EvdeTecGoogleAnalytics.reportFavouriteEvent(favourite ? "Favourite Content Hour" : "unFavourite Content Hour", "" + DateUtils.getHoursIn24HFormat());
        EvdeTecGoogleAnalytics.reportFavouriteEvent(favourite ? "Favourite Content Type of Connection" : "unFavourite Content Type of Connection", NetworkUtils.getNetworktype(getActivity()));

        LogUtils.d(TAG, "<<< sendFavouriteEvents");
    }

    private void showFollowingToast() {
        Toast.makeText(getActivity(), getString(R.string.you_are_now_following, mAudioClip.getCreatorTitle()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports a follow action under several keys. The action string must be one of the four names
     * used in onClick, because the last event picks its counter by matching that string.
     */
    private void sendFollowGAEvents(String action) {
        LogUtils.d(TAG, "sendGAEvents >>> " + action);

        EvdeTecGoogleAnalytics.reportFollowEvent(action, mAudioClip.getLinkId() + " | " + mAudioClip.getCreatorTitle());
        EvdeTecGoogleAnalytics.reportFollowEvent(action + " Hour", "" + DateUtils.getHoursIn24HFormat());
        EvdeTecGoogleAnalytics.reportFollowEvent(action + " Hour UTC", "" + DateUtils.getUTCHoursIn24HFormat());
        EvdeTecGoogleAnalytics.reportFollowEvent(action + " From", "From Player");
        EvdeTecGoogleAnalytics.reportFollowEvent(action + " Type of Connection", NetworkUtils.getNetworktype(getActivity()));

        // Picks the counter by the action text. A name containing "Channel" uses the
        // follow-channel counter when it is exactly "Follow Channel" and the unfollow-channel
        // counter otherwise; any other name does the same with the user counters. Example:
        // "unFollow User" has no "Channel" and is not "Follow User", so getUnFollowUserCounter is
        // reported.
        EvdeTecGoogleAnalytics.reportFollowEvent(action + " Count", action.contains("Channel") ? (action.equals("Follow Channel") ? "" + SharedPrefs.getInstance().getFollowChannelCounter() : "" + SharedPrefs.getInstance().getUnFollowChannelCounter())
                : (action.equals("Follow User") ? "" + SharedPrefs.getInstance().getFollowUserCounter() : "" + SharedPrefs.getInstance().getUnFollowUserCounter()));

        LogUtils.d(TAG, "<<< sendGAEvents");
    }

    private void sendShareGAEvents() {
        LogUtils.d(TAG, "sendShareGAEvents >>> ");

        EvdeTecGoogleAnalytics.reportShareEvent("Share Content", mAudioClip.getId() + " | " + mAudioClip.getCreatorTitle() + " | " + mAudioClip.getTitle());
        EvdeTecGoogleAnalytics.reportShareEvent("Share Content Type of Connection", NetworkUtils.getNetworktype(getActivity()));
        EvdeTecGoogleAnalytics.reportShareEvent("Share Content Hour", "" + DateUtils.getHoursIn24HFormat());

        // Increments before reading, so the reported count includes this share.
        SharedPrefs.getInstance().incrementShareContentCounter();
        EvdeTecGoogleAnalytics.reportShareEvent("Share Content Count", "" + SharedPrefs.getInstance().getShareContentCounter());

        LogUtils.d(TAG, "<<< sendShareGAEvents");
    }

    /**
     * Keeps exactly one of follow or unfollow visible. It then re-applies the title margin and
     * translations for the current panel state, because the strip's contents just changed.
     */
    private void updateFollowButton(boolean following) {
        LogUtils.d(TAG, "updateFollowButton >>> ");

        if (following) {
            mMiniPlayerFollowOption.setVisibility(View.GONE);
            mMiniPlayerUnFollowOption.setVisibility(View.VISIBLE);
        } else {
            mMiniPlayerUnFollowOption.setVisibility(View.GONE);
            mMiniPlayerFollowOption.setVisibility(View.VISIBLE);
        }

        checkPanelState();

        LogUtils.d(TAG, "<<< updateFollowButton");
    }

    /**
     * Maps the activity's expanded or collapsed state to the two ends of onPanelSlide: offset 1 or
     * 0.
     */
    private void checkPanelState() {
        if (((PlayerActivity) getActivity()).isPlayerExpanded()) {
            onPanelSlide(1.0f);
        } else {
            onPanelSlide(0.0f);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>> ");
        super.onSaveInstanceState(outState);

        // The title is saved only below Android N; on N and above the restore in onViewCreated
        // finds no value.
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.N)) {
            if (mAudioClip != null) {
                outState.putString(AUDIO_CLIP_TITLE, mAudioClip.getTitle());
            }
        }

        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;

        // Loader 0 reads one clip row by appending its id to the provider URI; for example, id 42
        // gives CONTENT_URI/42. The null projection, selection and sort mean the provider's
        // defaults.
        switch (id) {
            case 0:
                loader = new CursorLoader(getActivity(),
                        AudioClipsProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(mAudioClip.getId())).build(),
                        null,
                        null,
                        null,
                        null);
                break;

            // Needs an args Bundle that holds LINK_ID. A user clip reads the users provider; every
            // other clip reads the channels provider.
            case CHANNEL_USER_LOADER_ID:
                long linkId = args.getLong(LINK_ID);
                if (mAudioClip.isContentFromUser()) {
                    loader = new CursorLoader(getActivity(),
                            UsersProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(linkId)).build(),
                            null,
                            null,
                            null,
                            null);
                } else {
                    loader = new CursorLoader(getActivity(),
                            ChannelsProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(linkId)).build(),
                            null,
                            null,
                            null,
                            null);
                }
                break;
            default:
                // Any id other than 0 or CHANNEL_USER_LOADER_ID is rejected here.
                throw new IllegalArgumentException("Unknown loader id");
        }

        return loader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener removes itself after the first sized layout. This covers a view that was
        // destroyed before that happened.
        if (mViewTreeObserverOnGlobalLayoutListener != null) {
            if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.JELLY_BEAN)) {
                mPlayerArtwork.getViewTreeObserver().removeOnGlobalLayoutListener(mViewTreeObserverOnGlobalLayoutListener);
            } else {
                mPlayerArtwork.getViewTreeObserver().removeGlobalOnLayoutListener(mViewTreeObserverOnGlobalLayoutListener);
            }
        }
    }

    /**
     * Bundle key for the author id that onCreateLoader reads for CHANNEL_USER_LOADER_ID.
     */
    private static final String LINK_ID = "com.evdetec.ui.fragment.PlayerAudioClipFragment.LINK_ID";

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");

        LogUtils.d(TAG, "onLoadFinished audioclip id: " + mAudioClip.getId());
        LogUtils.d(TAG, "onLoadFinished audioclip title: " + mAudioClip.getTitle());


        // An empty cursor, meaning the clip is not stored yet, leaves the screen unchanged.
        if (cursor.moveToFirst()) {
            AudioClip uptodateAC = AudioClipsTable.fromCursor(cursor);

            // Copies only the counts and the favourite flag from the fresh row into the clip; the
            // other fields of the passed clip are kept.
            mAudioClip.setFavouritesCount(uptodateAC.getCounts().getFavourites());
            mAudioClip.setCommentsCount(uptodateAC.getCounts().getComments());
            mAudioClip.setIsFavourited(uptodateAC.isFavourited());

            // The one-time fill. If the artwork has not been measured yet (width 0), the method
            // returns before the icon and counts are updated too, and mPopulated stays false so
            // the next load tries again.
            if (!mPopulated) {
                if (mPlayerArtwork.getWidth() == 0) {
                    return;
                }

                mPopulated = true;

                // Loads the big image at the artwork's measured size. NO_CACHE and NO_STORE make
                // Picasso neither read this image from its memory cache nor keep it there.
                Picasso
                        .with(getActivity())
                        .load(mAudioClip.getBigImageUrl())
                        .centerCrop()
                        .resize(mPlayerArtwork.getWidth(), mPlayerArtwork.getHeight())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.img_placeholder)
                        .into(mPlayerArtwork);

                // Null or empty descriptions leave the info text as laid out. Otherwise web
                // addresses in it become clickable links.
                if (mAudioClip.getDescription() != null && !mAudioClip.getDescription().isEmpty()) {
                    TextView infoText = (TextView) getView().findViewById(R.id.info_text);

                    infoText.setText(mAudioClip.getDescription());

                    LinkifyCompat.addLinks(infoText, Linkify.WEB_URLS);
                }

                ((TextView) getView().findViewById(R.id.creator_title)).setText(mAudioClip.getCreatorTitle());

                ImageView miniPlayerArtwork = (ImageView) getView().findViewById(R.id.mini_player_artwork);
                ImageView creatorArtwork = (ImageView) getView().findViewById(R.id.creator_artwork);

                // Uses the shorter side so the square crop fits the view. Example: a 120 by 96
                // view gives 96 and a 96 by 96 image.
                int smallestSize;

                if (miniPlayerArtwork.getWidth() <= miniPlayerArtwork.getHeight()) {
                    smallestSize = miniPlayerArtwork.getWidth();
                } else {
                    smallestSize = miniPlayerArtwork.getHeight();
                }

                Picasso.with(getActivity())
                        .load(mAudioClip.getThumbImageUrl())
                        .centerCrop()
                        .resize(smallestSize, smallestSize)
                        .placeholder(R.drawable.img_placeholder)
                        .into(miniPlayerArtwork);

                if (creatorArtwork.getWidth() <= creatorArtwork.getHeight()) {
                    smallestSize = creatorArtwork.getWidth();
                } else {
                    smallestSize = creatorArtwork.getHeight();
                }

                Picasso.with(getActivity())
                        .load(mAudioClip.getCreatorThumbImageUrl())
                        .centerCrop()
                        .resize(smallestSize, smallestSize)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.img_placeholder)
                        .into(creatorArtwork);

                mMiniPlayerTitle.setText(mAudioClip.getTitle());
            }

            ((ImageView) getView().findViewById(R.id.favourite_image)).setImageResource(
                    (mAudioClip.isFavourited() && !AppUsageSharedPrefs.getInstance().onUnFavouriteList(mAudioClip.getId())) || AppUsageSharedPrefs.getInstance().onFavouriteList(mAudioClip.getId()) ?
                            R.drawable.ic_favourite_white_36dp : R.drawable.ic_favourite_outline_white_36dp);

            ((TextView) getView().findViewById(R.id.favourites_count)).setText(String.valueOf(getFavouriteCount()));
            ((TextView) getView().findViewById(R.id.comments_count)).setText(String.valueOf(mAudioClip.getCounts().getComments()));


            // Drops a pending entry once the stored flag agrees with it. The lists then hold only
            // changes the database does not yet reflect, which getFavouriteCount relies on.
            if (mAudioClip.isFavourited() && AppUsageSharedPrefs.getInstance().onFavouriteList(mAudioClip.getId())) {
                AppUsageSharedPrefs.getInstance().removeFromFavouriteList(mAudioClip.getId());
            }
            if (!mAudioClip.isFavourited() && AppUsageSharedPrefs.getInstance().onUnFavouriteList(mAudioClip.getId())) {
                AppUsageSharedPrefs.getInstance().removeFromUnFavouriteList(mAudioClip.getId());
            }
        }

        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    /**
     * Adjusts the stored count by a pending local change. Example: stored 10, flag false with a
     * pending favourite gives 11; flag true with a pending unfavourite gives 9; otherwise 10.
     */
    private int getFavouriteCount() {
        return (!mAudioClip.isFavourited() && AppUsageSharedPrefs.getInstance().onFavouriteList(mAudioClip.getId())) ? (mAudioClip.getCounts().getFavourites() + 1) :
                ((mAudioClip.isFavourited() && AppUsageSharedPrefs.getInstance().onUnFavouriteList(mAudioClip.getId())) ? (mAudioClip.getCounts().getFavourites() - 1) : mAudioClip.getCounts().getFavourites());
    }

    /**
     * Nothing to release, because the cursor is only read inside onLoadFinished and not kept in a
     * field.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Updates the buttons only when the channel's id matches the clip's link id; results for other
     * channels are ignored.
     */
    public void onEventMainThread(UpdateChannelEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>>");

        Channel channel = event.getResult();

        if  (channel.getId() == mAudioClip.getLinkId()) {
            updateFollowButton(channel.isFollowing());

            LogUtils.d(TAG, "<<< onEventMainThread");
        }
    }

    public void onEventMainThread(IFollowAUserEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>> IFollowAUserEvent");

        if  (event.getUserId() == mAudioClip.getLinkId()) {
            // Treats a null or empty result as following and any non-empty result as not
            // following.
            updateFollowButton(event.getResult() == null || event.getResult().isEmpty());

            LogUtils.d(TAG, "<<< onEventMainThread IFollowAUserEvent");
        }
    }

    public void onEventMainThread(UpdateChannelFollowingEvent updateChannelFollowingEvent) {
        LogUtils.d(TAG, "onEventMainThread >>> UpdateChannelFollowingEvent");

        // Here the result is the id of the channel whose following changed, compared to the clip's
        // link id.
        if  (mAudioClip.getLinkId() == updateChannelFollowingEvent.getResult()) {
            updateFollowButton(updateChannelFollowingEvent.isFollowing());

            LogUtils.d(TAG, "<<< onEventMainThread UpdateChannelFollowingEvent");
        }
    }

    public void onEventMainThread(UpdateUserFollowingEvent updateUserFollowingEvent) {
        LogUtils.d(TAG, "onEventMainThread >>> UpdateChannelFollowingEvent");

        // Same matching as the channel case, for a user's following.
        if  (mAudioClip.getLinkId() == updateUserFollowingEvent.getResult()) {
            updateFollowButton(updateUserFollowingEvent.isFollowing());

            LogUtils.d(TAG, "<<< onEventMainThread UpdateChannelFollowingEvent");
        }
    }

    /**
     * Driven by the player panel: 0 is collapsed and 1 is expanded. Nothing happens once the view
     * is gone.
     */
    public void onPanelSlide(float slideOffset) {
        LogUtils.d(TAG, "onPanelSlide >>> " + slideOffset);

        if (getView() != null) {
            // The title's right margin grows with the offset, and only offsets within 0 to 1
            // change it. Example: a resource value of 80 at offset 0.5 gives a margin of 40.
            if (slideOffset >= 0 && slideOffset <= 1) {
                ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) mMiniPlayerTitle.getLayoutParams();
                mLayoutParams.setMargins(0, 0, (int) (getResources().getInteger(R.integer.player_more_info_slide_width) * slideOffset), 0);
                mMiniPlayerTitle.setLayoutParams(mLayoutParams);
            }

            // Example: a mini-artwork width of 100 at offset 0.5 moves the artwork and title left
            // by 50 and the info layout by 100. The info layout travels twice as far, so it leaves
            // the strip first.
            float translateLeft = ((PlayerActivity) getActivity()).getMiniPlayerArtworkContainerWidth() * slideOffset;
            mMiniPlayerArtworkContainer.setTranslationX(-translateLeft);
            mMiniPlayerTitle.setTranslationX(-translateLeft);
            mMiniPlayerInfoLayout.setTranslationX(-translateLeft * 2);

            LogUtils.d(TAG, "<<< onPanelSlide");
        }
    }

    /**
     * Slides the description panel down from one artwork height above (set by the layout listener)
     * to 0, or back up by its own height. A request for the current state is ignored.
     */
    private void showInfoText(boolean showInfoText) {
        LogUtils.d(TAG, "showInfoText >>>");

        if (mIsInfoTextVisible != showInfoText) {
            if (showInfoText) {
                mMiniPlayerInfoTextContainer.setVisibility(View.VISIBLE);
                // Each branch sets its own end listener because a ViewPropertyAnimator keeps the
                // last listener set; this stops a hide's GONE from firing after a show.
                mMiniPlayerInfoTextContainer.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mMiniPlayerInfoTextContainer.setVisibility(View.VISIBLE);
                    }
                }).start();

                if (mAudioClip != null) {
                    EvdeTecGoogleAnalytics.reportPlayerEvent("Show More Info", mAudioClip.getId() + " | " + mAudioClip.getCreatorTitle() + " | " + mAudioClip.getTitle());
                }
            } else {
                // The panel is made visible before it slides up, so the exit can be seen; it
                // becomes GONE only when the animation ends.
                mMiniPlayerInfoTextContainer.setVisibility(View.VISIBLE);
                mMiniPlayerInfoTextContainer.animate().translationY(-mMiniPlayerInfoTextContainer.getHeight()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mMiniPlayerInfoTextContainer.setVisibility(View.GONE);
                    }
                }).start();

                EvdeTecGoogleAnalytics.reportPlayerEvent("Hide More Info");
            }

            // Set when the animation starts, so a second click during the animation reverses it.
            mIsInfoTextVisible = showInfoText;

            LogUtils.d(TAG, "<<< showInfoText");
        }
    }

    /**
     * Returns true and closes the panel only when it is open. Otherwise it returns false so the
     * host handles the back press itself.
     */
    public boolean consumeBackPress() {
        boolean consumed = false;
        LogUtils.d(TAG, "consumeBackPress >>>");

        if (mIsInfoTextVisible) {
            EvdeTecGoogleAnalytics.reportPlayerEvent("Back to Close Info");

            showInfoText(false);
            consumed = true;
        }

        return consumed;
    }

    /**
     * Closes an open panel when the pager scrolls, so a page is never left showing its
     * description.
     */
    public void onPageScrollStateChanged() {
        showInfoText(false);
    }

    /**
     * Keeps the download button in step with downloads finished or deleted elsewhere, matching on
     * the clip id.
     */
    private BroadcastReceiver mDownloadStatusChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "mDownloadStatusChanged onReceive >>>");

            if (intent != null) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_COMPLETE") ||
                            intent.getAction().equals("com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_ITEM_DELETED")) {

                        // A missing id extra gives -1, and the positive check below rejects it;
                        // broadcasts for other clips are also ignored.
                        long audioClipId = intent.getLongExtra("com.evdetec.ui.fragment.AudioClipsFragment.intent.extra.AUDIO_CLIP_ID", -1);

                        if (audioClipId > 0) {
                            if (mAudioClip != null && audioClipId == mAudioClip.getId()) {
                                if (getView() != null && getView().findViewById(R.id.download_content) != null) {
                                    // On completion the button loses its listener and turns grey.
                                    // On deletion this fragment becomes the listener again and the
                                    // icon turns white. Both cases re-enable the button, undoing
                                    // the setEnabled(false) from onClick.
                                    getView().findViewById(R.id.download_content).setOnClickListener(intent.getAction().equals("com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_COMPLETE") ? null : PlayerAudioClipFragment.this);
                                    getView().findViewById(R.id.download_content).setEnabled(true);

                                    ((ImageView) getView().findViewById(R.id.download_content))
                                            .setImageResource(intent.getAction().equals("com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_COMPLETE") ?
                                                    R.drawable.ic_archive_grey_36dp : R.drawable.ic_archive_white_36dp);
                                }
                            }
                        }
                    }
                }
            }
            LogUtils.d(TAG, "<<< mDownloadStatusChanged onReceive");
        }
    };
}
