/*
 * Shows the playlists of either the signed-in user or another user whose id comes in the
 * arguments, keeping them in one list that two sources refill: the API reply, delivered as a
 * RetrievePlaylistsEvent, and, for the local user only, a cursor loader over the playlists
 * provider. Either source clears and refills mPlaylists, notifies the adapter and hides the empty
 * state. An empty result instead posts a delayed message to the handler, which shows the empty
 * state unless a later non-empty result removes the message first. Create, rename and delete go to
 * HTTPClient behind a progress dialog, which is dismissed only in onLoadFinished or on an
 * ApiErrorEvent.
 */
package com.evdetec.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Playlist;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.RetrievePlaylistsEvent;
import com.evdetec.api.event.UpdatePlaylistsEvent;
import com.evdetec.database.provider.PlaylistsProvider;
import com.evdetec.database.table.PlaylistsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.BaseActivity;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.PlaylistBrowseActivity;
import com.evdetec.ui.adapter.PlaylistsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.ui.event.PlaylistSelectedEvent;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * A fragment to show a user's playlists, retrieved from the API and
 * loaded from the database. The local user can create new
 * playlists.
 */
public class PlaylistsFragment extends BaseFragment implements OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Delay in milliseconds before the empty state is shown, so a non-empty result arriving within
     * 250 ms can cancel it.
     */
    private static final int SHOW_EMPTY_STATE_DELAY = 250;
    public static final String TAG = PlaylistsFragment.class.getSimpleName();
    /**
     * Bundle key under which the loaded playlists are saved and restored.
     */
    private static final String PLAYLISTS = "com.evdetec.ui.fragment.PlaylistsFragment.PLAYLISTS";
    private PlaylistsAdapter mAdapter;
    /**
     * Passed to the adapter in onViewCreated and afterwards only cleared and refilled in place,
     * never reassigned, before each notifyDataSetChanged.
     */
    private ArrayList<Playlist> mPlaylists;
    /**
     * Id of the user whose playlists are requested; it is also passed on to
     * PlaylistBrowseActivity.
     */
    private long mUserId;
    /**
     * True only when the arguments carried a positive user id, even if that id is the signed-in
     * user's own.
     */
    private boolean mFromExternalUser = false;
    /**
     * True when mUserId equals the signed-in user's id; it gates the FAB, the cursor loader and
     * dialog selection.
     */
    private boolean mIsLocalUser = false;
    private RecyclerView mRecyclerView;
    /**
     * Created with the fragment and recreated in onLoadFinished if null; it keeps a strong
     * reference to this fragment.
     */
    private showEmptyViewDelayHandler mHandler = new showEmptyViewDelayHandler(this);
    /**
     * -1 means nothing is excluded; any other value is a playlist id that onLoadFinished leaves
     * out of the list.
     */
    private long mExcludePlaylist = -1;
    private View mFab;

    /**
     * Instantiates a new playlists fragment
     * @param args The arguments to set as the fragment's arguments
     */
    public static PlaylistsFragment newInstance(Bundle args) {
        PlaylistsFragment f = new PlaylistsFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_playlists, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(view, savedInstanceState);

        usesEventBus();

        if (savedInstanceState != null) {
            // The list is only saved below API 24, so on newer builds this yields null and the
            // null check below supplies an empty list.
            mPlaylists = savedInstanceState.getParcelableArrayList(PLAYLISTS);
        }

        if (mPlaylists == null) {
            mPlaylists = new ArrayList<>(0);
        }

        // An id of zero or a missing key falls back to the signed-in user; the -1 default in the
        // read below is never used, since the check already proved the value positive.
        if (getArguments() != null
                && getArguments().getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", 0) > 0) {
            mUserId = getArguments().getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", -1);
            mFromExternalUser = true;
        } else {
            mUserId = getApp().getUser_2().getId();
        }

        // containsKey is used because getLong alone cannot tell a missing key from a stored 0.
        if (getArguments() != null && getArguments().containsKey("com.evdetec.ui.activity.PlaylistBrowseActivity.EXCLUDE_PLAYLIST")) {
            mExcludePlaylist = getArguments().getLong("com.evdetec.ui.activity.PlaylistBrowseActivity.EXCLUDE_PLAYLIST");
        }

        // Must run after mUserId is set; an argument id equal to the user's own gives local true
        // with mFromExternalUser still true.
        mIsLocalUser = mUserId == getApp().getUser_2().getId();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        if (!mIsLocalUser) {
            mRecyclerView.setPadding(0, 0, 0, 0);
        }

        getBaseActivity().setActionModeStartRecyclerView(mRecyclerView);

        // The third argument is true only outside dialog mode for the local user; the last passes
        // the local-user flag on.
        mAdapter = new PlaylistsAdapter(getActivity(), mPlaylists, !getShowsDialog() && mIsLocalUser, this, (BaseActivity) getActivity(), mIsLocalUser);
        mAdapter.setHasStableIds(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Scrolling is recomputed from the current list on every layout change, so it follows list
        // size changes.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                UiUtils.updateRecyclerViewScrolling(mRecyclerView, mPlaylists);
            }
        });

        // Sent on every view creation; the reply arrives as a RetrievePlaylistsEvent on the main
        // thread.
        HTTPClient.getInstance().retrievePlaylists(mUserId, mIsLocalUser);

        mFab = view.findViewById(R.id.fab);
        //Fab only functional for local users...
        if (mIsLocalUser) {
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFabClicked();
                }
            });
        }

        // The delete action-mode menu is set only when the fragment is embedded, not shown as a
        // dialog.
        if (!getShowsDialog()) {
            getBaseActivity().setActionModeResId(R.menu.action_mode_delete);
        }

        // The animation keeps running until the progress view is hidden, which showEmptyStateView
        // does explicitly.
        startLoadingAnimation();

        LogUtils.d(TAG, "<<< onViewCreated");
    }

    private void startLoadingAnimation() {
        // Assumes the progress view's background is an AnimationDrawable; any other drawable makes
        // the cast below throw.
        ImageView mImageViewFilling = (ImageView) getView().findViewById(R.id.progress);
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImageViewFilling.getBackground();
        mAnimationDrawable.start();
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();
        // The loader is started only for the local user and not while the drawer is open;
        // onDrawerClosed starts it later.
        if (!((BaseActivity) getActivity()).isDrawerOpen() && mIsLocalUser) {
            getLoaderManager().restartLoader(0, null, this);
        }
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onDrawerClosed() {
        LogUtils.d(TAG, "onDrawerClosed >>>");

        // Restarts only while nothing is loaded, so closing the drawer does not reload a list that
        // is already filled.
        if (mPlaylists.size() == 0 && mIsLocalUser) {
            getLoaderManager().restartLoader(0, null, this);
        }
        LogUtils.d(TAG, "<<< onDrawerClosed");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);
        // The list is saved only below API 24 and when it exists.
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(24) && mPlaylists != null)
            outState.putParcelableArrayList(PLAYLISTS, mPlaylists);

        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume >>>");
        super.onResume();

        //if this is shown from a Playlist Dialog, don't show the Player FAB
        if (!getShowsDialog() && mIsLocalUser && !mFromExternalUser)
            ((MainActivity) getActivity()).showFab();

        LogUtils.d(TAG, "<<< onResume");
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause >>>");

        //if this is shown from a Playlist Dialog, the Player FAB is left alone
        if (!getShowsDialog() && mIsLocalUser && !mFromExternalUser)
            ((MainActivity) getActivity()).hideFab();

        LogUtils.d(TAG, "onPause >>>");
        super.onPause();
    }

    /**
     * The FAB has been pressed, create a new playlist
     */
    @Override
    public void onFabClicked() {
        LogUtils.d(TAG, "onFabClicked >>>");
        EvdeTecGoogleAnalytics.reportPlaylistEvent("Create Playlist Option");
        //Prompt for the name of the new playlist
        UiUtils.createPromptDialog(getActivity(),getResources().getString(R.string.playlist_name), getString(R.string.name), true,
                new UiUtils.OnPromptOkClickListener() {
                    @Override
                    public void onOkClicked(String playlistName) {
                        // A null or empty name sends nothing and shows no progress dialog.
                        if (!TextUtils.isEmpty(playlistName)) {
                            EvdeTecGoogleAnalytics.reportPlaylistEvent("Create Playlist", playlistName);
                            // The dialog stays up until onLoadFinished or an ApiErrorEvent
                            // dismisses it.
                            showProgressDialog();
                            HTTPClient.getInstance().createPlaylist(playlistName);
                        }
                    }
                });
        LogUtils.d(TAG, "<<< onFabClicked");
    }

    /**
     * Gets called when there was an ApiErrorEvent received on the EventBus
     *
     * @param apiErrorEvent The event received
     */
    public void onEventMainThread(ApiErrorEvent apiErrorEvent) {
        LogUtils.e(TAG, "onEventMainThread ApiErrorEvent received >>> Status: " + apiErrorEvent.getErrorType());
        // Removing the sticky copy stops the same error being delivered again to a later sticky
        // subscriber.
        EventBus.getDefault().removeStickyEvent(apiErrorEvent);
        dismissProgressDialog();
        LogUtils.d(TAG, "<<< onEventMainThread ApiErrorEvent received!");
    }

    /**
     * Gets called when there was a RetrievePlaylistsEvent received on the EventBus
     *
     * @param retrievePlaylistsEvent The event received
     */
    public void onEventMainThread(RetrievePlaylistsEvent retrievePlaylistsEvent) {
        LogUtils.d(TAG, "onEventMainThread retrievePlaylistsEvent >>> ");
        // A null or empty reply only schedules the empty state; the list and sticky event are left
        // as they are.
        if (retrievePlaylistsEvent.getResult() == null || retrievePlaylistsEvent.getResult().size() <= 0) {
            mHandler.sendEmptyMessageDelayed(HandlerMessageCodes.SHOW_EMPTY_STATE, SHOW_EMPTY_STATE_DELAY);
        } else {
            EventBus.getDefault().removeStickyEvent(retrievePlaylistsEvent);
            mPlaylists.clear();
            mPlaylists.addAll(retrievePlaylistsEvent.getResult());
            mAdapter.notifyDataSetChanged();
            swapProgressBarWithRecyclerView();
            // The fragment's FAB is visible only in dialog mode; embedded, the activity's FAB is
            // used instead.
            mFab.setVisibility(getShowsDialog() ? View.VISIBLE : View.GONE);

            if (mHandler != null) {
                // Cancels an empty-state message still pending from an earlier empty result or
                // empty cursor.
                mHandler.removeMessages(HandlerMessageCodes.SHOW_EMPTY_STATE);
            }

            hideEmptyStateView();
        }
        LogUtils.d(TAG, "<<< onEventMainThread retrievePlaylistsEvent");
    }

    public void onEventMainThread(UpdatePlaylistsEvent event) {
        LogUtils.d(TAG, "onEventMainThread UpdatePlaylistsEvent >>>");
        EventBus.getDefault().removeStickyEvent(event);
        // The list is fetched again in full rather than patched from the event.
        HTTPClient.getInstance().retrievePlaylists(mUserId, mIsLocalUser);
        LogUtils.d(TAG, "<<< onEventMainThread UpdatePlaylistsEvent");
    }

    /**
     * Click listener for the views of this fragment; only logs the click
     *
     * @param v The view clicked
     */
    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>> " + v);
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public void onItemClicked(View view, int index, Parcelable playlist) {
        LogUtils.d(TAG, "onItemClicked >>>");
        // In dialog mode for the local user a tap picks a playlist: the event carries the playlist
        // and this fragment's own arguments as extras, then the dialog closes.
        if (getShowsDialog() && mIsLocalUser) {
            EvdeTecGoogleAnalytics.reportPlaylistEvent("Add To Playlist");
            PlaylistSelectedEvent<Playlist> event = new PlaylistSelectedEvent<>();
            event.setResult((Playlist) playlist);
            event.setExtras(getArguments());
            EventBus.getDefault().post(event);
            // Allowing state loss lets the dismissal go through even after the host state is
            // saved.
            dismissAllowingStateLoss();
        } else {
            EvdeTecGoogleAnalytics.reportNavigationEvent("To Playlist");
            Intent intent = new Intent(getActivity(), PlaylistBrowseActivity.class);
            // Uses the same key this fragment reads its user id from, so the browse screen gets
            // the same user.
            intent.putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", mUserId);
            intent.putExtra("com.evdetec.ui.activity.PlaylistBrowseActivity.PLAYLIST", playlist);
            startActivity(intent);
        }
        LogUtils.d(TAG, "<<< onItemClicked");
    }

    @Override
    public void onItemOverflowClicked(int index, final Parcelable playlist, View view) {

        LogUtils.d(TAG, "onItemOverflowClicked >>>");
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.playlists_item);
        popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;
                // Returns true only for a handled item; rename counts as handled only while the
                // fragment is added.
                switch (item.getItemId()) {
                    case R.id.delete:
                        showProgressDialog();
                        HTTPClient.getInstance().deletePlaylist(((Playlist) playlist).getId());
                        result = true;
                        break;
                    case R.id.rename:
                        // The menu callback can fire after the fragment is detached, when
                        // getActivity and getResources are not usable.
                        if (isAdded()) {
                            // The prompt is prefilled with the current title; an empty answer
                            // sends nothing.
                            UiUtils.createPromptDialog(getActivity(),getResources().getString(R.string.playlist_name),((Playlist) playlist).getTitle(), true, new UiUtils.OnPromptOkClickListener() {
                                        @Override
                                        public void onOkClicked(String playlistName) {
                                            if (!TextUtils.isEmpty(playlistName)) {
                                                showProgressDialog();
                                                HTTPClient.getInstance().updatePlaylist(((Playlist) playlist).getId(), playlistName);
                                            }
                                        }
                                    });
                            result = true;
                        }
                        break;
                }
                return result;
            }
        });
        popupMenu.show();

        LogUtils.d(TAG, "<<< onItemOverflowClicked");
    }

    @Override
    public void onDownloadButtonClicked(int index, Parcelable parcelable, BaseViewHolder holder) {
    }

    @Override
    public void onActionModeFinished() {
        LogUtils.d(TAG, "onActionModeFinished >>>");
        // The adapter's selection state is cleared before the base class ends action mode.
        mAdapter.onActionModeFinished();
        super.onActionModeFinished();
        LogUtils.d(TAG, "<<< onActionModeFinished");
    }

    @Override
    public void deleteActionItemClicked() {
        LogUtils.d(TAG, "deleteActionItemClicked >>>");
        // One progress dialog covers all the delete requests sent below.
        showProgressDialog();

        // One delete request per selected playlist; none are sent if nothing is selected.
        for (Playlist playlist : mAdapter.getSelectedItems()) {
            HTTPClient.getInstance().deletePlaylist(playlist.getId());
        }

        getBaseActivity().finishActionMode();
        LogUtils.d(TAG, "<<< deleteActionItemClicked");
    }

    @Override
    public String getTitle() {
        return getString(R.string.playlists);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // No selection, projection or order: every row in the provider is loaded, not filtered by
        // mUserId; onStart and onDrawerClosed start it only for the local user.
        return new CursorLoader(getActivity(), PlaylistsProvider.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");
        LogUtils.d(TAG, "Total audio clips: " + cursor.getCount());
        // An empty cursor empties the list and schedules the empty state rather than showing it at
        // once.
        if (cursor.getCount() == 0) {
            mPlaylists.clear();
            mAdapter.notifyDataSetChanged();
            if (mHandler == null) {
                // Recreated if the handler was cleared, so the delayed message always has a
                // target.
                mHandler = new showEmptyViewDelayHandler(this);
            }
            mHandler.sendEmptyMessageDelayed(HandlerMessageCodes.SHOW_EMPTY_STATE, SHOW_EMPTY_STATE_DELAY);
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(HandlerMessageCodes.SHOW_EMPTY_STATE);
            }
            mPlaylists.clear();
            // Example: with mExcludePlaylist 7 and rows 3, 7, 9 the list becomes 3, 9; if 7 is the
            // only row, the list ends empty while the empty view is hidden.
            if (mExcludePlaylist == -1) {
                // A fresh cursor sits before the first row, so moveToNext visits every row once.
                while (cursor.moveToNext()) {
                    mPlaylists.add(PlaylistsTable.fromCursor(cursor));
                }
            } else {
                while (cursor.moveToNext()) {
                    Playlist playlist = PlaylistsTable.fromCursor(cursor);
                    if (playlist.getId() != mExcludePlaylist) {
                        mPlaylists.add(playlist);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            swapProgressBarWithRecyclerView();
            hideEmptyStateView();
        }
        // Same FAB rule as in the API reply handler.
        mFab.setVisibility(getShowsDialog() ? View.VISIBLE : View.GONE);
        // Ends any progress dialog from create, rename or delete once the provider data reloads.
        dismissProgressDialog();
        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    private void hideEmptyStateView() {
        LogUtils.d(TAG, "hideEmptyStateView >>>");
        // Unlike showEmptyStateView, this assumes the view and the empty state view exist.
        View emptyStateView = getView().findViewById(R.id.empty_state_view);
        emptyStateView.setVisibility(View.GONE);
        LogUtils.d(TAG, "<<< hideEmptyStateView");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    private void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");
        // Guarded because the delayed message can run after the view is gone.
        if (getView() != null) {
            View emptyStateView = getView().findViewById(R.id.empty_state_view);
            if (emptyStateView != null) {
                ImageView image = (ImageView) emptyStateView.findViewById(R.id.empty_state_image_view);
                TextView title = (TextView) emptyStateView.findViewById(R.id.empty_state_title_text_view);
                TextView description = (TextView) emptyStateView.findViewById(R.id.empty_description_text_view);
                image.setImageResource(R.drawable.ic_empty_state_playlist);
                // The title and description differ when the list belongs to a user given in the
                // arguments; that user gets no description.
                title.setText(getString(!mFromExternalUser ? R.string.empty_state_playlist_title_text : R.string.empty_state_users_playlist_title_text));
                description.setText(!mFromExternalUser ? getString(R.string.empty_state_playlist_description_text) : "");
                // Stops showing the loading animation once the empty state replaces it.
                getView().findViewById(R.id.progress).setVisibility(View.GONE);
                emptyStateView.setVisibility(View.VISIBLE);
            }
        }
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    private static class HandlerMessageCodes {
        /**
         * The message code shared by the send, remove and handle calls.
         */
        static final int SHOW_EMPTY_STATE = 999;
    }

    /**
     * Runs the delayed empty-state message; it uses the looper of the thread that constructs it.
     */
    private static class showEmptyViewDelayHandler extends Handler {

        private final PlaylistsFragment mContext;

        public showEmptyViewDelayHandler(PlaylistsFragment context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMessageCodes.SHOW_EMPTY_STATE:
                    mContext.showEmptyStateView();
                    break;
            }
        }
    }
}
