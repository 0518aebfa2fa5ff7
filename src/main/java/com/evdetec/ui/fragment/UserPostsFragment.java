package com.evdetec.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * Page of the User's Episodes
 */
public class UserPostsFragment extends AudioClipsFragment {

    private static final String TAG = UserPostsFragment.class.getSimpleName();

    /**
     * This is in milliseconds, as used by sendEmptyMessageDelayed.
     */
    private static final int SHOW_EMPTY_STATE_DELAY = 250;

    /**
     * This makes sure the local scan and the first server request in loadDownloadedContentFromUser
     * happen only once, even if loader 213 delivers data again.
     */
    private boolean mAlreadyFetchedUserContent;
    /**
     * These are the ids of clips known to be downloaded. The list is null until the first
     * downloaded clip is seen, and it never holds duplicates.
     */
    private List<Long> mListOfDownloadedContent;

    /**
     * The handler holds the fragment only weakly, so a pending message does not keep it alive.
     */
    private showEmptyViewDelayHandler mHandler = new showEmptyViewDelayHandler(this);

    /**
     * Create and return new instance of UserPostsFragment.
     *
     * @param getArgs The arguments to pass to fragment.
     * @return New instance of UserPostsFragment.
     */
    public static UserPostsFragment newInstance(final Bundle getArgs) {

        final UserPostsFragment newInstance = new UserPostsFragment();
        newInstance.setArguments(getArgs);

        return newInstance;
    }

    /***
     * Reads the user's locally stored content once, records the ids of the downloaded clips
     * and then requests the user's content from the server.
     */
    private void loadDownloadedContentFromUser() {
        LogUtils.d(TAG, "loadDownloadedContentFromUser >>>");
        // This uses the activity's loader manager, so loader 213 lives at activity scope. Its id
        // must not collide with other loaders in that activity. A second initLoader call reuses
        // the existing loader and may deliver its data right away.
        final LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        loaderManager.initLoader(213, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                LogUtils.d(TAG, "loadDownloadedContentFromUser onCreateLoader >>>");
                // Unlike the main loader, this URI carries no "amount" parameter.
                return new CursorLoader(getActivity(),
                        AudioClipsProvider.CONTENT_URI.buildUpon()
                                .appendPath("user")
                                .appendPath(String.valueOf(getItemId()))
                                .build(), null, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                LogUtils.d(TAG, "loadDownloadedContentFromUser onLoadFinished >>>");

                // only need to iterate through the list once and only when we already haven't done it yet
                if (!mAlreadyFetchedUserContent) {
                    if(data.getCount() > 0) {
                        final ArrayList<AudioClip> audioClips = new ArrayList<>(data.getCount());
                        // The cursor is moved before the first row, so moveToNext visits every
                        // row, starting with the first, even when it is delivered again.
                        data.moveToPosition(-1);
                        while (data.moveToNext()) {
                            audioClips.add(AudioClipsTable.fromCursor(data));
                        }

                        for(AudioClip dataPerRow : audioClips) {
                            if(dataPerRow.isDownloaded()) {
                                // remember the downloaded clip so it can be marked again later
                                if(mListOfDownloadedContent == null) {
                                    mListOfDownloadedContent = new ArrayList<>();
                                    mListOfDownloadedContent.add(dataPerRow.getId());
                                } else if(!mListOfDownloadedContent.contains(dataPerRow.getId())) {
                                    mListOfDownloadedContent.add(dataPerRow.getId());
                                }
                            }
                        }
                    }

                    // The server request is sent only after the downloaded ids are recorded, so
                    // addDownloadedContent can re-mark clips whose refreshed rows no longer carry
                    // the downloaded flag.
                    HTTPClient.getInstance().retrieveUserAudioClips(getItemId(), currentPage(),
                            20);

                    // set has already fetched user content
                    mAlreadyFetchedUserContent = true;
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
        LogUtils.d(TAG, "<<< loadDownloadedContentFromUser");
    }

    /**
     * This is called for every (re)creation of the main loader. Only the first call does the local
     * scan, because of initLoader reuse and mAlreadyFetchedUserContent.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // get the local downloaded content (before we make HTTP calls)
        loadDownloadedContentFromUser();

        // The row limit is cumulative. For example, page 2 gives an amount of 40.
        return new CursorLoader(getActivity(),
                AudioClipsProvider.CONTENT_URI.buildUpon()
                        .appendPath("user")
                        .appendPath(String.valueOf(getItemId()))
                        .appendQueryParameter("amount", String.valueOf(currentPage() * 20))
                        .build(), null, null, null, null);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_audio_clips_animation_on_top;
    }

    /***
     * Fetches the content from Evdetec API.
     */
    @Override
    public void retrieveFromAPI() {
        LogUtils.d(TAG, "retrieveFromAPI >>>");
        HTTPClient.getInstance().retrieveUserAudioClips(getItemId(), currentPage(),
                20);
        LogUtils.d(TAG, "<<< retrieveFromAPI");
    }

    @Override
    public boolean isUsingCursorLoader() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.episodes);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtils.d(TAG, "onLoadFinished >>> " + data.getCount());

        // we need to check if there is some preexisting downloaded content from this user
        checkForDownloadedContent();

        super.onLoadFinished(loader, data);

        // we need to add previous downloaded content from this user
        addDownloadedContent();

        // A non-empty result cancels any pending empty-state message, so the empty view never
        // appears over content that arrived within the 250 ms delay.
        if (data.getCount() > 0) {
            if(mHandler != null) {
                mHandler.removeMessages(HandlerMessageCodes.SHOW_EMPTY_STATE);
            }
            hideEmptyStateView();
        } else {
            // show the EmptyStateView only after a short delay
            mHandler.sendEmptyMessageDelayed(HandlerMessageCodes.SHOW_EMPTY_STATE, SHOW_EMPTY_STATE_DELAY);
        }
        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    /***
     * Marks the clips whose ids were recorded as downloaded as downloaded again
     * and stores the change.
     */
    private void addDownloadedContent() {
        // This logs 0 when no downloaded ids have been recorded yet.
        LogUtils.d(TAG, "addDownloadedContent >>> " + ((mListOfDownloadedContent != null)
                ? mListOfDownloadedContent.size() : 0));
        if(mListOfDownloadedContent != null) {
            for(AudioClip data : mAudioClips) {
                // needs to be a downloaded audio clip AND not currently downloaded already
                if(mListOfDownloadedContent.contains(data.getId())
                        && !data.isDownloaded()) {
                    // set it as downloaded
                    data.setIsDownloaded(true);
                    data.setDownloaderStatus(1);
                    // store the change of the Audioclip in the DB
                    getActivity().getContentResolver().update(AudioClipsProvider.CONTENT_URI,
                            data.toContentValues(),
                            AudioClipsTable.Field.ID.getName() + "=?",
                            new String[]{String.valueOf(data.getId())});
                }
            }
        }
        LogUtils.d(TAG, "<<< addDownloadedContent");
    }

    /***
     * Records the ids of the currently loaded clips that are already downloaded.
     */
    private void checkForDownloadedContent() {
        LogUtils.d(TAG, "checkForDownloadedContent >>> ");
        // iterate through all data and move any downloaded content to our mListOfDownloadedContent
        for(AudioClip audioClipPerRow : mAudioClips) {
            // only if its downloaded already
            if(audioClipPerRow.isDownloaded()) {
                // Same de-duplicating add as in the loader callback, so an id seen in both places
                // is stored once.
                if(mListOfDownloadedContent == null) {
                    mListOfDownloadedContent = new ArrayList<>();
                    mListOfDownloadedContent.add(audioClipPerRow.getId());
                } else if(!mListOfDownloadedContent.contains(audioClipPerRow.getId())) {
                    mListOfDownloadedContent.add(audioClipPerRow.getId());
                }
            }
        }
        LogUtils.d(TAG, "<<< checkForDownloadedContent");
    }

    /***
     * Dismiss the EmptyContentView.
     */
    private void hideEmptyStateView() {
        final View contentView = getView();
        // This assumes the view exists. It is only called from onLoadFinished.
        final View emptyContentView = contentView.findViewById(R.id.empty_state_view);
        emptyContentView.setVisibility(View.GONE);
    }

    /***
     * Displays the EmptyView for all UserPosts Fragments.
     */
    @Override
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");
        // The delayed message can arrive after the view is gone, so both the view and the
        // empty-state view are checked for null.
        if(getView() != null) {
            final View contentView = getView();
            final View emptyContentView = contentView.findViewById(R.id.empty_state_view);
            if (emptyContentView != null) {
                final ImageView emptyStateImage = (ImageView) emptyContentView.findViewById(R.id.empty_state_image_view);
                final TextView emptyStateTitle = (TextView) emptyContentView.findViewById(R.id.empty_state_title_text_view);
                emptyStateImage.setImageResource(R.drawable.ic_empty_state_post);

                emptyStateTitle.setText(getString(R.string.empty_state_no_content_title_text));
                // The progress indicator is hidden here, so it does not stay visible behind the
                // empty state.
                contentView.findViewById(R.id.progress).setVisibility(View.GONE);
                emptyContentView.setVisibility(View.VISIBLE);
            }
        }
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void deleteActionItemClicked() {
        LogUtils.d(TAG, "deleteActionItemClicked >>>");
        // get any selected items and delete them
        if(mAdapter != null) {
            // One delete request is sent per selected clip. Action mode is finished even when
            // there is no adapter.
            for (AudioClip audioClip : mAdapter.getSelectedItems()) {
                HTTPClient.getInstance().deleteAudioClip(audioClip.getId());
            }
        }
        getBaseActivity().finishActionMode();
        LogUtils.d(TAG, "<<< deleteActionItemClicked");
    }

    /**
     * Indicate that an item was clicked
     *
     * @param itemView     The View that was clicked.
     * @param position     The position of the item in the Adapter.
     * @param item Information on which item gained the click.
     */
    @Override
    public void onItemClicked(final View itemView, final int position, final Parcelable item) {
        // Report to GA
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", isUser() ? "User Posts" : "Other User Posts");

        super.onItemClicked(itemView, position, item);
    }

    /**
     * Indicate that a Download button was pressed for an item.
     *
     * @param position The position of the item in the Adapter.
     * @param item Information on which item gained the click.
     * @param holder The ViewHolder that was clicked.
     */
    @Override
    public void onDownloadButtonClicked(int position, Parcelable item, BaseViewHolder holder) {
        // Report to GA
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From", isUser() ? "User Posts" : "Other User Posts");

        super.onDownloadButtonClicked(position, item, holder);
    }

    /***
     * Checks whether the account being viewed, is the users account
     */
    private boolean isUser() {
        // When getUser_2() is null, the account is treated as someone else's.
        return EvdetecApp.getUser_2() != null
                && this.getItemId() == EvdetecApp.getUser_2().getId();
    }

    /***
     * Handler to show empty content view, so its delayed to avoid it popping off too quickly
     * when it should have defined content
     */
    private static class showEmptyViewDelayHandler extends Handler {
        /**
         * This is a weak reference, so a message queued for up to SHOW_EMPTY_STATE_DELAY does not
         * keep the fragment alive.
         */
        private final WeakReference<UserPostsFragment> mContext;

        public showEmptyViewDelayHandler(final UserPostsFragment context) {
            mContext = new WeakReference<>(context);
        }

        /**
         * Subclasses must implement this to receive messages.
         *
         * @param msg The Message to be handled.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMessageCodes.SHOW_EMPTY_STATE:
                    final UserPostsFragment fragment = mContext.get();
                    if (fragment != null) {
                        fragment.showEmptyStateView();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /***
     * Codes for delegating Messages
     */
    private static class HandlerMessageCodes {
        /**
         * This code only needs to be unique among the messages this handler receives.
         */
        static final int SHOW_EMPTY_STATE = 999;
    }
}
