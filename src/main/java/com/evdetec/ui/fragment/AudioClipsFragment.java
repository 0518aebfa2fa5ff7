package com.evdetec.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.RetrieveAudioClipsEvent;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.BaseActivity;
import com.evdetec.ui.activity.MoreInfoAudioClipActivity;
import com.evdetec.ui.adapter.AudioClipsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is a base Fragment for any fragment that displays Audio clips.
 */
public abstract class AudioClipsFragment extends BaseFragment implements OnItemClickListener,
        OnProgressBarInitiatedListener, LoaderManager.LoaderCallbacks<Cursor> {

    //Constants
    private static final String TAG = AudioClipsFragment.class.getSimpleName();
    /**
     * This key is used only for the saved instance state of the clip list.
     */
    private static final String AUDIO_CLIPS = "com.evdetec.ui.fragment.AudioClipsFragment.AUDIO_CLIPS";

    public static final String LAST_PRE_FETCHED_AUDIO_CLIP_RESULTS_PAGE = "com.evdetec.ui.fragment.AudioClipsFragment.LAST_PRE_FETCHED_AUDIO_CLIP_RESULTS_PAGE";
    public static final String REQUEST_ID = "com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID";
    public static final String PLAYLIST_AUDIO_CLIPS = "com.evdetec.ui.fragment.AudioClipsFragment.PLAYLIST_AUDIO_CLIPS";
    public static final String PLAYLIST_AUDIO_CLIP = "com.evdetec.ui.fragment.AudioClipsFragment.PLAYLIST_AUDIO_CLIP";
    public static final String INTENT_EXTRA_AUDIO_CLIP_ID = "com.evdetec.ui.fragment.AudioClipsFragment.intent.extra.AUDIO_CLIP_ID";

    public static final String DOWNLOADED_COMPLETE = "com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_COMPLETE";
    public static final String DOWNLOADED_ITEM_DELETED = "com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_ITEM_DELETED";

    /**
     * A result shorter than this marks the last page.
     */
    public static final int ITEMS_PER_PAGE = 20;

    //Updates the recycler view scrolling whenever its layout changes.
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            UiUtils.updateRecyclerViewScrolling(mRecyclerView, mAudioClips);
        }
    };


    //Member variables
    protected ArrayList<AudioClip> mAudioClips;
    protected long mRequestId;

    protected AudioClipsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private int mCurrentPage = 0;
    /**
     * This stays -1 until onViewCreated resolves it.
     */
    private long mItemId = -1;

    /**
     * Default view creation
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(view, savedInstanceState);
        usesEventBus();

        //Get/restore state
        if (savedInstanceState != null) {
            mAudioClips = savedInstanceState.getParcelableArrayList(AUDIO_CLIPS);
        }
        if (mAudioClips == null) {
            mAudioClips = new ArrayList<>(0);
        }
        // Item id precedence runs arguments, then saved state, then the current user's id. A value
        // counts only if it is above 0. The key string must match the one written in
        // onSaveInstanceState.
        if (getArguments() != null && getArguments().getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID") > 0) {
            mItemId = getArguments().getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID");
        } else if (savedInstanceState != null
                && savedInstanceState.getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID") > 0) {
            mItemId = savedInstanceState.getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID");
        } else {
            mItemId = EvdetecApp.getUser_2().getId();
        }
        // A request id of 0 means none was supplied. Events are still matched against it.
        if (getArguments() != null && getArguments().getLong(REQUEST_ID) > 0) {
            mRequestId = getArguments().getLong(REQUEST_ID);
        } else if (savedInstanceState != null && savedInstanceState.getLong(REQUEST_ID) > 0) {
            mRequestId = savedInstanceState.getLong(REQUEST_ID);
        } else {
            mRequestId = 0;
        }
        if (getArguments() != null) {
            mCurrentPage = getArguments().getInt(LAST_PRE_FETCHED_AUDIO_CLIP_RESULTS_PAGE, 0);
        }

        //Set up recycler view
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        getBaseActivity().setActionModeStartRecyclerView(mRecyclerView);

        //Initiate the adapter
        mAdapter = new AudioClipsAdapter(getActivity(), mAudioClips,
                hasMultiChoiceMode() /*Choice mode*/, this /*onItemClickListener*/,
                this /*onProgressBarInitiatedListener*/, (BaseActivity) getActivity());
        // RecyclerView rejects setHasStableIds once the adapter has observers, so this must stay
        // before setAdapter.
        mAdapter.setHasStableIds(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnLayoutChangeListener(mOnLayoutChangeListener);

        //Always created with new request, so we want new data and fill up the database
        getBaseActivity().setActionModeResId(getActionModeResId());
        // The page counter is 1-based. With no LAST_PRE_FETCHED_AUDIO_CLIP_RESULTS_PAGE argument
        // the first request is page 1. With a value of 3, pages up to 3 count as already fetched
        // and page 4 is requested.
        mCurrentPage++; //We set one for the fresh data
        retrieveFromAPI();

        //Animate the progress shown on the screen
        startLoadingAnimation();

        LogUtils.d(TAG, "<<< onViewCreated");
    }

    private void registerForDownloadCompleteBroadCast() {
        LogUtils.d(TAG, "registerForDownloadCompleteBroadCast >>>");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DOWNLOADED_COMPLETE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDownloadCompleteReceiver,
                intentFilter);
        LogUtils.d(TAG, "<<< registerForDownloadCompleteBroadCast");
    }

    /**
     * Called when the progress bar is displayed to indicate we will list some audio clips.
     */
    private void startLoadingAnimation() {
        // The progress view's background must be an AnimationDrawable, or the cast throws.
        // getView() is already set by the time onViewCreated runs.
        ImageView mImageViewFilling = (ImageView) getView().findViewById(R.id.progress);
        AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewFilling.getBackground();

        animationDrawable.start();
    }

    @Override
    public void onDestroyView() {
        // The listeners are detached so that the adapter cannot call back into this fragment once
        // its view is gone.
        if (mAdapter != null) {

            //Detach listener
            mAdapter.setOnProgressBarInitiatedListener(null);
            mAdapter.setOnItemClickListener(null);
        }

        if (mRecyclerView != null) {
            // This pairs with the listener added in onViewCreated, so the recycler view does not
            // keep a reference to this fragment.
            mRecyclerView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }

        super.onDestroyView();
    }

    /**
     * This setting will show a checkbox on every Audio clip element on the list. Is set to true by default.<br/>
     * NOTE: This will have effect only on {@link #onViewCreated(View, Bundle)}
     */
    protected boolean hasMultiChoiceMode() {
        return true;
    }

    /**
     * If overwritten, the value returned will be used to display the given menu during ActionModeBar creation.
     */
    protected int getActionModeResId() {
        return R.menu.action_mode_add_download;
    }

    public long requestId() {
        return mRequestId;
    }

    /**
     * Get the current page
     */
    public int currentPage() {
        return mCurrentPage;
    }

    public long getItemId() {
        return mItemId;
    }

    @Override
    public void onProgressBarInitiated() {
        LogUtils.d(TAG, "onProgressBarInitiated >>>");
        //Next page
        mCurrentPage++;
        //Retrieve more data
        retrieveFromAPI();
        //Restart loader manager for cursor loader
        if (isUsingCursorLoader()) {
            // Loader id 0 is used everywhere in this class. Restarting it re-reads the table after
            // a new page has been requested.
            getLoaderManager().restartLoader(0, null, this);
        }
        EvdeTecGoogleAnalytics.reportEngagementEvent("Request Page", "" + mCurrentPage);
        LogUtils.d(TAG, "<<< onProgressBarInitiated");
    }

    /**
     * Some fragments need to force remove the loader from memory otherwise
     * it will be reloaded when the next that fragment is initiated.
     */
    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop >>>");
        if (isUsingCursorLoader()) {
            // Destroying the loader here makes the next onStart load from scratch rather than
            // reuse the previous cursor.
            getLoaderManager().destroyLoader(0);
        }
        // This pairs with the registration made in onStart.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mDownloadCompleteReceiver);
        LogUtils.d(TAG, "<<< onStop");
        super.onStop();
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();

        registerForDownloadCompleteBroadCast();

        //If the drawer is not open start the loader (db request)
        if (!((BaseActivity) getActivity()).isDrawerOpen() && isUsingCursorLoader()) {
            getLoaderManager().restartLoader(0, null, this);
        }
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onDrawerClosed() {
        LogUtils.d(TAG, "onDrawerClosed >>>");
        //If the ui is not displaying audio clips, request audio clips from db
        if (mAudioClips != null && mAudioClips.isEmpty() && isUsingCursorLoader()) {
            getLoaderManager().restartLoader(0, null, this);
        }
        LogUtils.d(TAG, "<<< onDrawerClosed");
    }

    /**
     * && binds tighter than ||, so hasOnlyOnePage() alone ends paging whatever the count.
     * Otherwise a result below ITEMS_PER_PAGE, including 0, ends paging only once mCurrentPage is
     * above 1. For example, 7 clips on page 2 stop it, while 7 clips on page 1 leave the progress
     * row in place.
     */
    private void updateProgressListener(int audioClipsSize) {
        LogUtils.d(TAG, "updateProgressListener >>>");
        //If the request has finished with less than ITEMS PER page items/audio clips
        //or no items/audio clips
        if (((audioClipsSize < AudioClipsFragment.ITEMS_PER_PAGE && audioClipsSize > 0)
                || audioClipsSize == 0) && mCurrentPage > 1 || hasOnlyOnePage()) {
            //show the recycler view and hide the progress bar
            swapProgressBarWithRecyclerView();
            //set that there are no more pages to load.
            mAdapter.setOnProgressBarInitiatedListener(null);
        }
        LogUtils.d(TAG, "<<< updateProgressListener");
    }

    /**
     * We got response for our request
     */
    public void onEventMainThread(RetrieveAudioClipsEvent retrieveAudioClipsEvent) {
        LogUtils.d(TAG, "onEventMainThread >>>");
        //Is my request?
        if (retrieveAudioClipsEvent.getId() == mRequestId) {
            //We don't want this event to be received later on
            EventBus.getDefault().removeStickyEvent(retrieveAudioClipsEvent);
            ArrayList<AudioClip> result = (ArrayList<AudioClip>) retrieveAudioClipsEvent
                    .getResult();

            updateProgressListener(result.size());
            updateAdapter(result);
            LogUtils.d(TAG, "<<< onEventMainThread");
        }
    }

    /**
     * Will be called when we receive result from cursor loader.
     * Updates the list of audio clips.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished Total audio clips: " + cursor.getCount());
        // This is fed the total row count of the cursor, so the ITEMS_PER_PAGE test applies to the
        // whole table here, not to the last page.
        updateProgressListener(cursor.getCount());

        // The cursor holds every stored row, not one page, so the list is cleared and rebuilt
        // rather than appended to.
        if (cursor.getCount() > 0 || hasOnlyOnePage()) {
            ArrayList<AudioClip> audioClips = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                audioClips.add(AudioClipsTable.fromCursor(cursor));
            }
            mAudioClips.clear();
            updateAdapter(audioClips);
        } else if (mCurrentPage == 1) {
            onProgressBarInitiated();
        }
        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    protected abstract int getLayout();

    private void hideEmptyStateView() {
        View emptyView = getView().findViewById(R.id.empty_state_view);
        emptyView.setVisibility(View.GONE);
    }

    protected abstract void showEmptyStateView();

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * By default every fragment will stop the progress bar once it detects the number of retrieved audio clips
     * not matching a multiple of 20. We might want, however, to force it to do so, after the first page.
     */
    public boolean hasOnlyOnePage() {
        return false;
    }

    /**
     * Update visible recycler view with new audio clips
     *
     * @param audioClips
     */
    private void updateAdapter(ArrayList<AudioClip> audioClips) {
        LogUtils.d(TAG, "updateAdapter >>>");
        // API results are appended to the pages already held. An empty result changes nothing
        // unless hasOnlyOnePage() is true.
        if (audioClips.size() > 0 || hasOnlyOnePage()) {
            mAudioClips.addAll(audioClips);
            mAdapter.notifyDataSetChanged();
            swapProgressBarWithRecyclerView();
        }
        // Paging stops whenever the total held is not a whole number of pages. For example, 40
        // clips keep the progress row and 47 clips remove it. An empty list also stops it.
        if (mAudioClips.size() == 0 || mAudioClips.size() % ITEMS_PER_PAGE != 0) {
            mAdapter.setOnProgressBarInitiatedListener(null);
        }
        // The empty state follows the total list size, not the size of the last result.
        if (mAudioClips.size() == 0) {
            showEmptyStateView();
        } else {
            hideEmptyStateView();
        }
        LogUtils.d(TAG, "<<< updateAdapter");
    }

    public abstract void retrieveFromAPI();

    /**
     * We got response for our request
     */
    public void onEventMainThread(ApiErrorEvent apiErrorEvent) {
        LogUtils.d(TAG, "onEventMainThread >>>");
        //Is my request?
        if (apiErrorEvent.getId() == mRequestId) {
            LogUtils.e(TAG,
                    "onEventMainThread ApiErrorEvent received! Status: " + apiErrorEvent
                            .getErrorType()
            );
            //We don't want this event to be received later on
            EventBus.getDefault().removeStickyEvent(apiErrorEvent);

            // On error only the progress dialog is dismissed. The paging listener and the list
            // stay as they were.
            dismissProgressDialog();
            LogUtils.d(TAG, "<<< onEventMainThread");
        }
    }

    /**
     * Whether the audio clips are loaded from the database through the cursor loader.
     */
    public abstract boolean isUsingCursorLoader();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);
        // Below N the clip list is written to the saved state. From N onward it is not, so after
        // recreation mAudioClips starts empty and is refilled by the fresh request made in
        // onViewCreated.
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(
                Build.VERSION_CODES.N) && mAudioClips != null) {
            outState.putParcelableArrayList(AUDIO_CLIPS, mAudioClips);
        }
        outState.putLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", mItemId);
        outState.putLong(REQUEST_ID, mRequestId);
        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }

    @Override
    public void onClick(View view) {
        LogUtils.d(TAG, "onClick >>> " + view);
        LogUtils.d(TAG, "<<< onClick");
    }

    /**
     * Called when the user clicks the adapter item<br/>
     * {@link BaseViewHolder}
     *
     * @param view is the actual view that was clicked
     * @param position of the item in the list that was clicked
     * @param tag can be used to pass any element
     */
    @Override
    public void onItemClicked(View view, int position, Parcelable tag) {
        LogUtils.d(TAG, "onItemClicked >>> " + position);
        playAudioClips(mAudioClips, position);
        // The position must be a valid index into mAudioClips, or get throws.
        sendGAPlayFromEvents(position, mAudioClips.get(position));
        LogUtils.d(TAG, "<<< onItemClicked");
    }

    /**
     * Sets the autoPlayFrom event
     */
    public void sendGAPlayFromEvents(int position, AudioClip audioClip) {
        // overwrite in individual classes
    }

    /**
     * Called when the user clicks the overflow of an item in the adapter<br/>
     * {@link BaseViewHolder}.
     *
     * @param position of this item in the list
     * @param tag
     * @param overflow is the overflow view that was clicked
     */
    @Override
    public final void onItemOverflowClicked(final int position, final Parcelable tag,
            View overflow) {
        LogUtils.d(TAG, "onItemOverflowClicked >>>");
        // The tag must be an AudioClip, or this cast throws.
        final AudioClip audioClip =
                (AudioClip) tag;

        PopupMenu audioClipPopup = new PopupMenu(getActivity(), overflow);
        audioClipPopup.inflate(R.menu.audio_clip_item);

        //Only show cancel && delete if audioClip is downloaded
        audioClipPopup.getMenu().findItem(R.id.cancel)
                .setVisible(audioClip.isDownloaded() && audioClip.getDownloaderStatus() == 3
                        && !AppUsageSharedPrefs.getInstance().getDownloadedAudioClipsList()
                        .contains(audioClip.getId()));
        audioClipPopup.getMenu().findItem(R.id.delete)
                .setVisible(audioClip.isDownloaded() && !(audioClip.getDownloaderStatus() == 3));

        audioClipPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                switch (item.getItemId()) {

                    case R.id.play:
                        handled = true;
                        // The position is the one captured when the popup opened. It is read
                        // against mAudioClips as it stands when the item is tapped.
                        playAudioClips(mAudioClips, position);
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Overflow Play");
                        break;

                    case R.id.cancel:
                        handled = true;
                        getApp().cancelDownloadingAudioClip(audioClip);
                        // This removes the id from the same list the download button adds it to.
                        AppUsageSharedPrefs.getInstance()
                                .removeFromAudioClipsBeingDownloadedList(audioClip.getId());
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Cancel Download");
                        break;

                    case R.id.add_to_queue:
                        handled = true;
                        playAudioClip(audioClip, true /*toLast*/);
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Overflow Add to Queue");
                        break;

                    case R.id.add_to_queue_next:
                        handled = true;
                        playAudioClip(audioClip, false /*toLast*/);
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Overflow Play Next");
                        break;

                    case R.id.add_to_playlist:
                        handled = true;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(PLAYLIST_AUDIO_CLIP, audioClip);
                        PlaylistsFragment playlistsFragmentFragment = PlaylistsFragment
                                .newInstance(bundle);
                        playlistsFragmentFragment
                                .setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialog);
                        playlistsFragmentFragment.show(getChildFragmentManager(),
                                PlaylistsFragment.TAG);
                        EvdeTecGoogleAnalytics
                                .reportPlaylistEvent("Add To Playlist Option", "From Overflow Menu");
                        break;

                    case R.id.details: {
                        handled = true;
                        // show audio clip details activity
                        Intent moreInfoIntent = new Intent(getBaseActivity(),
                                MoreInfoAudioClipActivity.class);
                        moreInfoIntent.putExtra("com.evdetec.ui.activity.MoreInfoAudioClipActivity.AUDIO_CLIP", audioClip);
                        startActivity(moreInfoIntent);
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Check Audio Clip Details",
                                audioClip.getCreatorTitle() + " | " + audioClip.getTitle());
                        break;
                    }
                    case R.id.delete:
                        handled = true;
                        getApp().deleteDownloadedAudioClip(audioClip);
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Overflow Delete Download");
                        break;
                    default:
                        break;
                }
                // Returning false for unknown ids leaves the item to the popup's default handling.
                return handled;
            }
        });
        audioClipPopup.show();

        LogUtils.d(TAG, "<<< onItemOverflowClicked");

    }

    /**
     * Called when user clicks on the download button
     *
     * @param position
     * @param tag
     * @param viewHolder - needed to adjust the state of the download indicator.
     */
    @Override
    public void onDownloadButtonClicked(int position, Parcelable tag, BaseViewHolder viewHolder) {
        LogUtils.d(TAG, "onDownloadButtonClicked >>>");
        AudioClip audioClip = (AudioClip) tag;
        getApp().downloadAudioClip(getActivity(), audioClip,
                "From audio clip row");
        //Adjusts the download indicator to be in the loading state
        mAdapter.adjustDownloadedIndicator(viewHolder, audioClip);
        // The id is recorded after the download starts and the indicator is switched. The cancel
        // menu item later checks it against the downloaded list.
        AppUsageSharedPrefs.getInstance().addToAudioClipsBeingDownloadedList(audioClip.getId());
        LogUtils.d(TAG, "<<< onDownloadButtonClicked");

    }

    /**
     * Saves the audio clip to the database and adds it to the player queue, either last or next.
     */
    private void playAudioClip(AudioClip audioClip, boolean isLastToList) {
        LogUtils.d(TAG, "playAudioClip >>>");
        ArrayList<AudioClip> clip = new ArrayList<>(1);
        clip.add(audioClip);

        // The clip is written to the audio clips provider before being queued, whether it goes
        // last or next.
        AudioClip.saveToDB(clip, AudioClipsProvider.CONTENT_URI);
        if (isLastToList) {
            getApp().addLastToPlayerQueue(audioClip);
        } else {
            getApp().addNextToPlayerQueue(audioClip);
        }
        LogUtils.d(TAG, "<<< playAudioClip");
    }

    /**
     * Does any cleanup required to finish the multi-choice mode for the items that were selected.
     */
    @Override
    public void onActionModeFinished() {
        mAdapter.onActionModeFinished();
        super.onActionModeFinished();
    }

    @Override
    public void deleteActionItemClicked() {
        LogUtils.d(TAG, "addActionItemClicked >>>");
        for (AudioClip audioClip : mAdapter.getSelectedItems()) {
            getApp().deleteDownloadedAudioClip(audioClip);
        }
        getBaseActivity().finishActionMode();
        // call restart if audio clips come from the database
        if (isUsingCursorLoader()) {
            // Deleted downloads are reflected by reloading from the database when this fragment
            // reads through the cursor loader.
            getLoaderManager().restartLoader(0, null, this);
        }
        EvdeTecGoogleAnalytics.reportEngagementEvent("ActionBar Delete");
        LogUtils.d(TAG, "<<< addActionItemClicked");
    }

    @Override
    public void addActionItemClicked() {
        LogUtils.d(TAG, "addActionItemClicked >>>");
        Bundle bundle = new Bundle();
        // putParcelableArrayList needs an ArrayList, so the selected array is copied into one.
        bundle.putParcelableArrayList(PLAYLIST_AUDIO_CLIPS,
                new ArrayList<AudioClip>(Arrays.asList(mAdapter.getSelectedItems()))
        );
        PlaylistsFragment playlistsFragmentFragment = PlaylistsFragment.newInstance(bundle);
        playlistsFragmentFragment
                .setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialog);
        playlistsFragmentFragment.show(getFragmentManager(), PlaylistsFragment.TAG);
        EvdeTecGoogleAnalytics
                .reportPlaylistEvent("Add To Playlist Option", "From ActionBar");
        EvdeTecGoogleAnalytics.reportEngagementEvent("Add To Playlist Option",
                "From Action Bar");
        LogUtils.d(TAG, "<<< addActionItemClicked");
    }

    @Override
    public void downloadActionItemClicked() {
        LogUtils.d(TAG, "downloadActionItemClicked >>>");
        getApp().downloadAudioClips(getActivity(), mAdapter.getSelectedItems());
        EvdeTecGoogleAnalytics.reportEngagementEvent("ActionBar Download",
                mAdapter.getSelectedItems().length + "");
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From",
                "from ActionBar");
        if (getBaseActivity().isInActionMode()) {
            getBaseActivity().finishActionMode();
        }
        LogUtils.d(TAG, "<<< downloadActionItemClicked");
    }

    private BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "mDownloadCompleteReceiver onReceive >>>");
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            LogUtils.d(TAG, "<<< mDownloadCompleteReceiver onReceive");
        }
    };
}
