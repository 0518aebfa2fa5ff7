/*
 * Shows the audio clips of one playlist as a RecyclerView list and lets the user play, queue,
 * download, share and (for the playlist's owner) reorder or delete them. Pages are requested from
 * the server through HTTPClient, and the results come back as EventBus main-thread events.
 * RetrievePlaylistEvent appends server rows directly. RetrievePlaylistClipsFinishedEvent restarts
 * cursor loaders whose onLoadFinished rebuilds the list and the title from the local providers.
 * Drag and delete actions change shared state (the drag fields and mMembershipsToRemove), which is
 * only applied or rolled back when the matching success or ApiErrorEvent arrives.
 */
package com.evdetec.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Membership;
import com.evdetec.api.datatype.Playlist;
import com.evdetec.api.datatype.Response;
import com.evdetec.api.event.AddClipToPlaylistEvent;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.PlaylistReorderedEvent;
import com.evdetec.api.event.RetrievePlaylistClipsFinishedEvent;
import com.evdetec.api.event.RetrievePlaylistEvent;
import com.evdetec.api.event.UpdatePlaylistEvent;
import com.evdetec.api.event.UpdatePlaylistsEvent;
import com.evdetec.database.provider.MembershipsProvider;
import com.evdetec.database.provider.PlaylistsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.database.table.MembershipsTable;
import com.evdetec.database.table.PlaylistsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.MembershipsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.AudioClipViewHolder;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.ui.fragment.PlaylistsFragment;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.ShareUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Passes itself to MembershipsAdapter in several roles: row click and overflow handler, paging
 * trigger through onProgressBarInitiated, and drag-start reporter through onTouchEventInitiated.
 */
public class PlaylistBrowseActivity extends PlayerActivity implements OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, OnProgressBarInitiatedListener,
        MembershipsAdapter.OnTouchEventListener {
    /**
     * Intent extras: onCreate reads PLAYLIST first and falls back to PLAYLIST_ID only when no
     * Playlist parcel was sent, defaulting to -1.
     */
    public static final String PLAYLIST = "com.evdetec.ui.activity.PlaylistBrowseActivity.PLAYLIST";
    public static final String PLAYLIST_ID = "com.evdetec.ui.activity.PlaylistBrowseActivity.PLAYLIST_ID";
    /**
     * Keys of the bundle handed to PlaylistsFragment: a single clip from the overflow menu, or the
     * selection from action mode, plus the id to leave out of the target list.
     */
    public static final String AUDIO_CLIP = "com.evdetec.ui.activity.PlaylistBrowseActivity.AUDIO_CLIP";
    public static final String AUDIO_CLIPS = "com.evdetec.ui.activity.PlaylistBrowseActivity.AUDIO_CLIPS";
    public static final String EXCLUDE_PLAYLIST = "com.evdetec.ui.activity.PlaylistBrowseActivity.EXCLUDE_PLAYLIST";
    private static final String TAG = PlaylistBrowseActivity.class.getSimpleName();
    private static final int MEMBERSHIPS_LOADER_ID = 0;
    private static final int PLAYLIST_LOADER_ID = 1;
    /**
     * Key under which onCreate looks for a restored membership list in the saved state.
     */
    private static final String PLAYLIST_BROWSE_AUDIO_CLIPS = "com.evdetec.ui.activity.PlaylistBrowseActivity.PLAYLIST_BROWSE_AUDIO_CLIPS";
    /**
     * Milliseconds passed to sendEmptyMessageDelayed, so an empty local result shows the empty
     * state only after three seconds unless data arrives first.
     */
    private static final int SHOW_EMPTY_STATE_DELAY = 3000;
    private Playlist mPlaylist;
    /**
     * Backing list shared with the adapter by reference; every change here must be followed by a
     * notify call on mAdapter.
     */
    private ArrayList<Membership> mMemberships;
    /**
     * Memberships whose deletion was sent to the server but not yet confirmed; UpdatePlaylistEvent
     * removes them from mMemberships, while ApiErrorEvent discards the queue.
     */
    private ArrayList<Membership> mMembershipsToRemove = new ArrayList<>();
    private long mPlaylistId;
    private MembershipsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private boolean mIsLocalUser;
    /**
     * One-based page counter: onCreate raises it to 1 before the first request,
     * onProgressBarInitiated raises it for each further page, and the memberships loader asks for
     * mCurrentPage * 20 rows.
     */
    private int mCurrentPage = 0;
    /**
     * Drag state: the dragged membership and its starting row are set when a drag begins, and
     * mTargetPosition is -1 whenever no move has happened since the last upload.
     */
    private Membership mStartDragMembership;
    private int mStartPosition;
    private int mTargetPosition = -1;
    private showEmptyViewDelayHandler mHandler = new showEmptyViewDelayHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_browse);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Restored rows are reused so the adapter starts with them instead of an empty list.
        if (savedInstanceState != null) {
            mMemberships = savedInstanceState.
                    getParcelableArrayList(PLAYLIST_BROWSE_AUDIO_CLIPS);
        }

        // The title is known at once only when a Playlist parcel was passed; otherwise it is set
        // later from the playlist loader in onLoadFinished.
        mPlaylist = getIntent().getParcelableExtra(PLAYLIST);
        if (mPlaylist == null) {
            mPlaylistId = getIntent().getLongExtra(PLAYLIST_ID, -1);
        } else {
            mPlaylistId = mPlaylist.getId();
            getSupportActionBar().setTitle(mPlaylist.getTitle());
        }

        if (mMemberships == null) {
            mMemberships = new ArrayList<>(0);
        }

        // The local-user flag comes from comparing the passed account id with the signed-in user;
        // an absent extra gives -1. The flag decides drag support, the "delete from playlist" menu
        // entry and whether the local memberships loader runs.
        long mUserId = getIntent().getLongExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", -1);
        mIsLocalUser = mUserId == EvdetecApp.getUser_2().getId();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        setActionModeStartRecyclerView(mRecyclerView);
        ItemTouchHelper itemTouchHelper = null;

        // Incremented before the loader starts so its first query asks for 1 * 20 rows.
        mCurrentPage++;
        // Only the owner gets the drag helper and the local loader; other users see only rows
        // delivered by RetrievePlaylistEvent.
        if (mIsLocalUser) {
            ItemTouchHelper.Callback itemTouchHelperCallback = getItemTouchHelperCallback();
            itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
            itemTouchHelper.attachToRecyclerView(mRecyclerView);
            getSupportLoaderManager().restartLoader(MEMBERSHIPS_LOADER_ID, null, this);
        }

        // itemTouchHelper stays null for non-owners, so the adapter gets no drag helper for them.
        mAdapter = new MembershipsAdapter(this, mMemberships, mIsLocalUser, this, this, this,
                itemTouchHelper, this);
        mAdapter.setHasStableIds(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Recomputes whether the list should scroll each time the RecyclerView's bounds
                // change, using the current membership count.
                UiUtils.updateRecyclerViewScrolling(mRecyclerView, mMemberships);
            }
        });

        setActionModeResId(R.menu.action_mode_add_delete);
        // First page request; its results come back through the RetrievePlaylist events handled
        // further down.
        HTTPClient.getInstance().retrievePlaylistClips(mPlaylistId, mIsLocalUser, mCurrentPage);
        startLoadingAnimation();
        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public void onDestroy() {
        // Drops a pending empty-state message so the handler does not touch this activity's views
        // after it is destroyed.
        mHandler.removeMessages(HandlerMessageCodes.SHOW_EMPTY_STATE);
        super.onDestroy();
    }

    private void startLoadingAnimation() {
        // The progress view's background must be an AnimationDrawable, or the cast throws.
        ImageView mImageViewFilling = (ImageView) findViewById(R.id.progress);
        ((AnimationDrawable) mImageViewFilling.getBackground()).start();
    }

    private ItemTouchHelper.Callback getItemTouchHelperCallback() {
        return new ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // The adapter position can be NO_POSITION while a layout is pending, in which case
                // the move is skipped.
                int position = viewHolder.getAdapterPosition();

                if (position != RecyclerView.NO_POSITION) {
                    moveMemberships(position, target.getAdapterPosition());
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                // Drag is allowed in all four directions and no swipe flags are set, so onSwiped
                // is never reached.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.START | ItemTouchHelper.END;
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
            }

            // Runs when the dragged row is released; the server gets one update per gesture
            // carrying only the final row, not each intermediate swap.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                if (mStartDragMembership != null) {
                    LogUtils.d(TAG, "updateAudioClipFromPlaylist >>> " +
                            mStartDragMembership.getId() + " from Position: " +
                            mStartPosition + " to Position: " + mTargetPosition);
                    // A drop on the starting row, or a touch with no move, sends nothing.
                    // Otherwise the row is sent as mTargetPosition + 1, for example a clip dropped
                    // at row 2 is sent as 3. mTargetPosition is reset, so the next gesture needs a
                    // fresh move. mStartDragMembership is kept until PlaylistReorderedEvent or
                    // ApiErrorEvent.
                    if (mTargetPosition != -1 && mStartPosition != mTargetPosition) {
                        showProgressDialog();
                        HTTPClient.getInstance().updateAudioClipFromPlaylist(mPlaylistId,
                                mStartDragMembership.getId(),
                                mTargetPosition + 1);
                        mTargetPosition = -1;
                        EvdeTecGoogleAnalytics.reportPlaylistEvent(
                                "Reorder Playlist");
                    }
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        };
    }

    /**
     * Records where a drag starts; the membership is read from mMemberships at that position
     * rather than taken from the argument.
     */
    @Override
    public void onTouchEventInitiated(AudioClipViewHolder audioClipViewHolder, int position,
                                      Membership membership) {
        LogUtils.d(TAG, "onTouchEventInitiated >>> " + membership.getId() + " from Position: " +
                mTargetPosition);
        mStartPosition = position;
        mStartDragMembership = mMemberships.get(position);
        LogUtils.d(TAG, "<<< onTouchEventInitiated");
    }

    /**
     * Called once per neighbour the dragged row passes. Moving a row from 1 to 3 arrives as moves
     * 1→2 and 2→3, each swapping the pair and leaving mTargetPosition at the latest row, here 3.
     * Indices outside the list are ignored.
     */
    private void moveMemberships(final int fromPosition, final int toPosition) {
        LogUtils.d(TAG, "moveMemberships >>> fromPosition: " + fromPosition + " to toPosition: " +
                toPosition);
        if (fromPosition >= 0 && toPosition >= 0 && fromPosition < mMemberships.size() &&
                toPosition < mMemberships.size()) {
            Membership targetMembership = mMemberships.get(toPosition);
            // The displaced row's position field takes the dragged row's old index before the
            // swap.
            targetMembership.setPosition(fromPosition);
            // The list is swapped before notifyItemMoved so the adapter reads the new order when
            // it rebinds.
            Collections.swap(mMemberships, fromPosition, toPosition);
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            mTargetPosition = toPosition;
        }
        LogUtils.d(TAG, "<<< moveMemberships");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        LogUtils.d(TAG, "onOptionsItemSelected >>>");
        switch (item.getItemId()) {
            case R.id.share:
                // Sharing needs the title, which is missing until the playlist loader fills
                // mPlaylist when the activity was opened by id alone.
                if (mPlaylist == null) {
                    Toast.makeText(this, getString(R.string.please_wait_while_playlist_loads),
                            Toast.LENGTH_LONG).show();
                    consumed = true;
                } else {
                    ShareUtils.sharePlaylist(this, mPlaylistId, mPlaylist.getTitle());
                    sendShareGAEvents();
                    consumed = true;
                }
                break;
            default:
                LogUtils.d(TAG, "<<< onOptionsItemSelected");
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Sends four share analytics events. The share counter is incremented before it is read, so
     * the reported count includes this share.
     */
    private void sendShareGAEvents() {
        LogUtils.d(TAG, "sendGAShareEvents >>>");

        EvdeTecGoogleAnalytics.reportShareEvent("Share Playlist",
                mPlaylistId + " | " + mPlaylist.getTitle());

        EvdeTecGoogleAnalytics.reportShareEvent("Share Playlist Type of Connection",
                NetworkUtils.getNetworktype(this));

        EvdeTecGoogleAnalytics.reportShareEvent("Share Playlist Hour",
                DateUtils.getHoursIn24HFormat() + "");

        SharedPrefs.getInstance().incrementShareChannelCounter();
        EvdeTecGoogleAnalytics.reportShareEvent("Share Playlist Count",
                "" + SharedPrefs.getInstance().getShareChannelCounter());
        LogUtils.d(TAG, "<<< sendGAShareEvents");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);
        // The Playlist parcel is added to the saved state only below Android N (API 24).
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.N)) {
            outState.putParcelable(PLAYLIST, mPlaylist);
        }
        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    /**
     * Keeps list order, so index i of the result is the clip of row i, which lets a row position
     * double as a queue start index.
     */
    private ArrayList<AudioClip> getAudioClips(ArrayList<Membership> memberships) {
        LogUtils.d(TAG, "getAudioClips >>>");
        ArrayList<AudioClip> audioClips = new ArrayList<>(memberships.size());

        for (Membership membership : memberships) {
            audioClips.add(membership.getAudioClip());
        }
        LogUtils.d(TAG, "<<< getAudioClips");
        return audioClips;
    }

    @Override
    public void onEventMainThread(AddClipToPlaylistEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>> AddClipToPlaylistEvent");
        // The sticky event is removed so it is not delivered again. A sticky UpdatePlaylistsEvent
        // is posted for any listener that refreshes playlists.
        EventBus.getDefault().removeStickyEvent(event);
        EventBus.getDefault().postSticky(new UpdatePlaylistsEvent<>());
        if (isInActionMode()) {
            finishActionMode();
        }
        dismissProgressDialog();

        final Snackbar snackbar = Snackbar.make(findViewById(R.id.container),
                getString(R.string.successfully_added), Snackbar.LENGTH_SHORT);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    /**
     * Handles any API error, not only reorder failures: queued deletions are dropped and a dragged
     * row is put back.
     */
    @Override
    public void onEventMainThread(ApiErrorEvent apiErrorEvent) {
        LogUtils.d(TAG, "onEventMainThread >>> ApiErrorEvent");
        EventBus.getDefault().removeStickyEvent(apiErrorEvent);
        dismissProgressDialog();
        // Queued deletions were not confirmed, so they are dropped from the queue.
        mMembershipsToRemove.clear();

        if (mStartDragMembership != null) {
            // The dragged membership is found by current index and reinserted at its start. For
            // example, a row dragged from 1 to 3 is removed at 3, inserted at 1, and reported as a
            // move from 3 to 1.
            int currentPosition = mMemberships.indexOf(mStartDragMembership);
            if (currentPosition != -1) {
                mMemberships.remove(currentPosition);
                mMemberships.add(mStartPosition, mStartDragMembership);
                mAdapter.notifyItemMoved(currentPosition, mStartPosition);
                mRecyclerView.scrollToPosition(mStartPosition);
            }
            mStartDragMembership = null;
        }
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    /**
     * Deletion confirmed: each queued membership is removed by equals() from the backing list
     * before the whole list is redrawn.
     */
    public void onEventMainThread(UpdatePlaylistEvent<Response> event) {
        LogUtils.d(TAG, "onEventMainThread >>> UpdatePlaylistEvent");
        EventBus.getDefault().removeStickyEvent(event);
        dismissProgressDialog();
        for (Membership membership : mMembershipsToRemove) {
            mMemberships.remove(membership);
        }
        mAdapter.notifyDataSetChanged();
        mMembershipsToRemove.clear();
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    /**
     * Reorder accepted: drag state is cleared and page 1 is requested again, so the server's order
     * comes back through the RetrievePlaylist events.
     */
    public void onEventMainThread(PlaylistReorderedEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>> PlaylistReorderedEvent");
        dismissProgressDialog();
        mStartDragMembership = null;
        HTTPClient.getInstance().retrievePlaylistClips(mPlaylistId, mIsLocalUser, 1);
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    @Override
    public void onItemClicked(View itemView, int position, Parcelable parcelable) {
        LogUtils.d(TAG, "onItemClicked >>>");
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Playlist Screen");
        // The whole loaded list becomes the player queue, starting at the tapped row; rows on
        // pages not yet loaded are not included.
        getApp().addArrayListQueueAndStartAtPosition(getAudioClips(mMemberships), position);
        LogUtils.d(TAG, "<<< onItemClicked");
    }

    @Override
    public void onItemOverflowClicked(final int position, final Parcelable parcelable, View view) {
        LogUtils.d(TAG, "onItemOverflowClicked >>>");
        final Membership membership = (Membership) parcelable;
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.playlist_item);
        // "Delete" removes only the downloaded file and is shown only for downloaded clips.
        // "Delete from playlist" is shown only to the owner.
        popupMenu.getMenu().findItem(R.id.delete).setVisible(membership.getAudioClip().isDownloaded());
        popupMenu.getMenu().findItem(R.id.delete_from_playlist).setVisible(mIsLocalUser);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean consumed;
                switch (item.getItemId()) {
                    case R.id.play:
                        getApp().addArrayListQueueAndStartAtPosition(getAudioClips(mMemberships),
                                position);
                        consumed = true;
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Overflow Play");
                        break;
                    case R.id.add_to_queue:
                        getApp().addLastToPlayerQueue(membership.getAudioClip());
                        consumed = true;
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Overflow Add to Queue");
                        break;
                    case R.id.add_to_queue_next:
                        getApp().addNextToPlayerQueue(membership.getAudioClip());
                        consumed = true;
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Overflow Play Next");
                        break;
                    case R.id.add_to_playlist:
                        LogUtils.d(TAG, "add_to_playlist >>>");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(AUDIO_CLIP, parcelable);
                        // The current playlist is excluded from the
                        // target list so a clip is not added to the playlist it came from.
                        bundle.putLong(EXCLUDE_PLAYLIST, mPlaylistId);
                        PlaylistsFragment playlistsFragment = PlaylistsFragment.newInstance(bundle);
                        playlistsFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialog);
                        playlistsFragment.show(getSupportFragmentManager(), PlaylistsFragment.TAG);
                        consumed = true;
                        EvdeTecGoogleAnalytics.reportPlaylistEvent("Add To Playlist Option"
                                , "From Overflow Menu");
                        break;
                    case R.id.delete:
                        getApp().deleteDownloadedAudioClip(membership.getAudioClip());
                        consumed = true;
                        EvdeTecGoogleAnalytics.reportEngagementEvent("Overflow Delete Download");
                        break;
                    case R.id.details:
                        Intent intent = new Intent(getBaseContext(), MoreInfoAudioClipActivity.class);
                        intent.putExtra("com.evdetec.ui.activity.MoreInfoAudioClipActivity.AUDIO_CLIP",
                                membership.getAudioClip());
                        startActivity(intent);
                        EvdeTecGoogleAnalytics.reportEngagementEvent(
                                "Check Audio Clip Details",
                                membership.getAudioClip().getCreatorTitle() + " | " +
                                        membership.getAudioClip().getTitle());
                        consumed = true;
                        break;
                    case R.id.delete_from_playlist:
                        LogUtils.d(TAG, "delete_from_playlist >>>");
                        EvdeTecGoogleAnalytics.reportPlaylistEvent("Remove From Playlist Option",
                                "From Overflow Menu");
                        // The membership is only queued here; it leaves the list when
                        // UpdatePlaylistEvent confirms the deletion. UpdatePlaylistsEvent is
                        // posted right away, before the server replies.
                        showProgressDialog();
                        HTTPClient.getInstance().
                                deleteAudioClipFromPlaylist(mPlaylistId, membership.getId());
                        EventBus.getDefault().postSticky(new UpdatePlaylistsEvent<>());
                        mMembershipsToRemove.add(membership);
                        consumed = true;
                        break;
                    default:
                        consumed = false;
                }
                return consumed;
            }
        });
        popupMenu.show();
        LogUtils.d(TAG, "<<< onItemOverflowClicked");
    }

    /**
     * Accepts either a bare AudioClip or a Membership wrapping one. Any other parcel downloads
     * nothing, but the analytics event is still reported.
     */
    @Override
    public void onDownloadButtonClicked(int position, Parcelable parcelable,
                                        BaseViewHolder viewHolder) {
        AudioClip audioClip = null;
        if (parcelable instanceof AudioClip) {
            audioClip = (AudioClip) parcelable;
        } else if (parcelable instanceof Membership) {
            audioClip = ((Membership) parcelable).getAudioClip();
        }
        if (audioClip != null) {
            getApp().downloadAudioClip(this, audioClip, "From audio clip row");
            // The row's indicator is updated at once and the clip id is recorded as in progress,
            // without waiting for the download.
            mAdapter.adjustDownloadedIndicator(viewHolder, audioClip);
            AppUsageSharedPrefs.getInstance().addToAudioClipsBeingDownloadedList(audioClip.getId());
        }
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From", "Playlist Screen");
    }

    @Override
    public void actionModeFinished() {
        mAdapter.onActionModeFinished();
    }

    /**
     * The selection is Membership objects, put under the AUDIO_CLIPS key; it is copied into an
     * ArrayList because putParcelableArrayList requires one.
     */
    @Override
    protected void addActionItemClicked() {
        LogUtils.d(TAG, "addActionItemClicked >>>");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(AUDIO_CLIPS,
                new ArrayList<>(Arrays.asList(mAdapter.getSelectedItems())));
        // As in the overflow path, the current playlist is excluded from the target list.
        bundle.putLong(EXCLUDE_PLAYLIST, mPlaylistId);
        PlaylistsFragment playlistsFragment = PlaylistsFragment.newInstance(bundle);
        playlistsFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialog);
        playlistsFragment.show(getSupportFragmentManager(), PlaylistsFragment.TAG);
        // The selection is read before finishActionMode, which leads to actionModeFinished and the
        // adapter's onActionModeFinished.
        finishActionMode();
        EvdeTecGoogleAnalytics.reportPlaylistEvent("Add To Playlist Option"
                , "From action bar");
        LogUtils.d(TAG, "<<< addActionItemClicked");
    }

    /**
     * Deletes every selected membership with one request and queues them all, so
     * UpdatePlaylistEvent removes them together and ApiErrorEvent drops them together.
     */
    @Override
    protected void deleteActionItemClicked() {
        LogUtils.d(TAG, "deleteActionItemClicked >>>");
        showProgressDialog();
        Membership[] memberships = mAdapter.getSelectedItems();
        HTTPClient.getInstance().
                deleteAudioClipsFromPlaylist(mPlaylistId,
                        new ArrayList<>(Arrays.asList(memberships)));
        EventBus.getDefault().postSticky(new UpdatePlaylistsEvent<>());
        Collections.addAll(mMembershipsToRemove, memberships);
        finishActionMode();
        EvdeTecGoogleAnalytics.reportPlaylistEvent("Remove From Playlist Option"
                , "From action bar");
        LogUtils.d(TAG, "<<< deleteActionItemClicked");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        switch (id) {
            case MEMBERSHIPS_LOADER_ID:
                loader = new CursorLoader(this,
                        MembershipsProvider.CONTENT_URI.buildUpon()
                                .appendPath("with_audio_clips")
                                .appendPath(String.valueOf(mPlaylistId))
                                .appendQueryParameter("amount",
                                        String.valueOf(mCurrentPage * 20))
                                .build(), null, null, null, null);
                break;
            case PLAYLIST_LOADER_ID:
                loader = new CursorLoader(this,
                        PlaylistsProvider.CONTENT_URI.buildUpon()
                                .appendPath(String.valueOf(mPlaylistId))
                                .build(), null, null, null, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown loader id " + id);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");
        switch (loader.getId()) {
            case MEMBERSHIPS_LOADER_ID:
                LogUtils.d(TAG, "onLoadFinished MEMBERSHIPS_LOADER_ID " + cursor.getCount());
                // An empty result schedules the empty state after SHOW_EMPTY_STATE_DELAY and keeps
                // it hidden meanwhile, so network rows arriving in time can prevent it.
                if (cursor.getCount() == 0) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(HandlerMessageCodes.SHOW_EMPTY_STATE,
                                SHOW_EMPTY_STATE_DELAY);
                    }
                    hideEmptyStateView();
                } else {
                    hideEmptyStateView();
                    mHandler.removeMessages(HandlerMessageCodes.SHOW_EMPTY_STATE);
                    // Same count as the list means no new rows. For example, asking for 40 and
                    // getting back the 25 already shown ends paging by removing the progress-bar
                    // listener, and returns before the playlist branch.
                    if (cursor.getCount() == mMemberships.size()) {
                        mAdapter.setOnProgressBarInitiatedListener(null);
                        return;
                    }
                    // Otherwise the list is rebuilt from the cursor, each row giving both the
                    // membership and its joined audio clip.
                    mMemberships.clear();
                    while (cursor.moveToNext()) {
                        Membership membership = MembershipsTable.fromCursor(cursor);
                        membership.setAudioClip(AudioClipsTable.fromCursor(cursor));
                        mMemberships.add(membership);
                    }
                    mAdapter.notifyDataSetChanged();
                    swapProgressBarWithRecyclerView();
                }
                // falls through to the playlist handling
            case PLAYLIST_LOADER_ID:
                LogUtils.d(TAG, "onLoadFinished PLAYLIST_LOADER_ID");
                if (cursor.moveToNext()) {
                    mPlaylist = PlaylistsTable.fromCursor(cursor);
                    getSupportActionBar().setTitle(mPlaylist.getTitle());
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown loader id " + loader.getId());
        }
    }

    /**
     * Server page delivery. The first rows into an empty list swap the progress view for the list,
     * and new rows are appended after the ones already shown.
     */
    public void onEventMainThread(RetrievePlaylistEvent<ArrayList<Membership>> event) {
        LogUtils.d(TAG, "onEventMainThread >>> RetrievePlaylistEvent");
        EventBus.getDefault().removeStickyEvent(event);
        if (mMemberships.isEmpty()) {
            swapProgressBarWithRecyclerView();
        }
        mMemberships.addAll(event.getResult());
        mAdapter.notifyDataSetChanged();

        // An empty page means no more pages, so the adapter stops offering the paging progress
        // bar.
        if (event.getResult().isEmpty()) {
            mAdapter.setOnProgressBarInitiatedListener(null);
        } else {
            hideEmptyStateView();
        }
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    /**
     * After the server fetch ends, the local data is re-queried: the playlist for everyone, the
     * memberships (with the current mCurrentPage * 20 amount) only for the owner.
     */
    public void onEventMainThread(RetrievePlaylistClipsFinishedEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>> RetrievePlaylistClipsFinishedEvent " + mIsLocalUser);
        EventBus.getDefault().removeStickyEvent(event);
        getSupportLoaderManager().restartLoader(PLAYLIST_LOADER_ID, null, this);
        if (mIsLocalUser) {
            getSupportLoaderManager().restartLoader(MEMBERSHIPS_LOADER_ID, null, this);
        }
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    /**
     * Nothing to release, because onLoadFinished copies each row into Membership objects and keeps
     * no cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        LogUtils.d(TAG, "onLoaderReset >>>");
        LogUtils.d(TAG, "<<< onLoaderReset");
    }

    /**
     * Called by the adapter when its paging progress bar appears; the page number is raised before
     * the request so the later loader query covers the new page too.
     */
    @Override
    public void onProgressBarInitiated() {
        LogUtils.d(TAG, "onProgressBarInitiated >>>");
        EvdeTecGoogleAnalytics.reportEngagementEvent("Request Page");
        mCurrentPage++;
        HTTPClient.getInstance().retrievePlaylistClips(mPlaylistId, mIsLocalUser, mCurrentPage);
        LogUtils.d(TAG, "<<< onProgressBarInitiated");
    }

    /**
     * Reached only through the delayed handler message; hides the loading animation and fills the
     * empty-state view with the no-content image and text.
     */
    private void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");

        View emptyStateView = findViewById(R.id.empty_state_view);
        ImageView imageView = (ImageView) emptyStateView.findViewById(R.id.empty_state_image_view);
        TextView title = (TextView) emptyStateView.
                findViewById(R.id.empty_state_title_text_view);

        imageView.setImageResource(R.drawable.ic_empty_state_post);
        title.setText(getString(R.string.empty_state_no_content_title_text));

        findViewById(R.id.progress).setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    private void hideEmptyStateView() {
        findViewById(R.id.empty_state_view).setVisibility(View.GONE);
    }

    /**
     * Created during field initialization with the no-argument Handler constructor, so it uses the
     * looper of the thread constructing the activity and calls showEmptyStateView there.
     */
    private static class showEmptyViewDelayHandler extends Handler {
        private final PlaylistBrowseActivity mContext;

        public showEmptyViewDelayHandler(PlaylistBrowseActivity context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMessageCodes.SHOW_EMPTY_STATE:
                    mContext.showEmptyStateView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message code shared by the delayed send in onLoadFinished, the removals in onLoadFinished
     * and onDestroy, and handleMessage.
     */
    private static class HandlerMessageCodes {
        static final int SHOW_EMPTY_STATE = 999;
    }
}
