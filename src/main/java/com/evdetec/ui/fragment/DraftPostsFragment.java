/*
 * Abstract base for a list of draft audio clips read through a cursor loader. onStart restarts
 * loader 0 and onStop destroys it. Each onLoadFinished rebuilds mDraftAudioClips from
 * DraftAudioClipsTable rows, then refreshes the adapter or shows the empty state. onCreateLoader
 * is not defined here, so concrete subclasses must supply the query. Tapping a draft that is not a
 * local file opens RecordActivity. The overflow menu either edits the draft in an
 * EditDraftPostsFragment dialog or deletes it through the app, and action mode deletes every
 * selected draft.
 */
package com.evdetec.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.database.table.DraftAudioClipsTable;
import com.evdetec.ui.activity.BaseActivity;
import com.evdetec.ui.activity.RecordActivity;
import com.evdetec.ui.adapter.DraftAudioClipsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import java.util.ArrayList;

public abstract class DraftPostsFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, OnItemClickListener {
    private final static String TAG = DraftPostsFragment.class.getSimpleName();

    /**
     * Bundle key for saving and restoring mDraftAudioClips across instance state.
     */
    private final static String DRAFT_AUDIO_CLIPS =
            "com.evdetec.ui.fragment.DraftPostsFragment.DRAFT_AUDIO_CLIPS";
    private RecyclerView mRecyclerView;

    private ArrayList<DraftAudioClip> mDraftAudioClips;
    private DraftAudioClipsAdapter mAdapter;

    /**
     * The last edit dialog shown, kept so onActivityResult can pass results to it. It is set when
     * the edit menu item is chosen and never cleared here.
     */
    private EditDraftPostsFragment mEditDraftPostsFragment;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_audio_clips_animation_on_top, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(view, savedInstanceState);

        // Only builds below N write this key, so on later builds the list starts empty until the
        // loader delivers rows.
        if (savedInstanceState != null) {
            mDraftAudioClips = savedInstanceState
                    .getParcelableArrayList(DRAFT_AUDIO_CLIPS);
        }
        if (mDraftAudioClips == null) {
            mDraftAudioClips = new ArrayList<>(0);
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);

        getBaseActivity().setActionModeStartRecyclerView(mRecyclerView);

        // The host activity is cast to BaseActivity, so this fragment must live in one or the cast
        // throws.
        mAdapter = new DraftAudioClipsAdapter(getActivity(), mDraftAudioClips, true,
                this, (BaseActivity) getActivity());

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                                               int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        UiUtils.updateRecyclerViewScrolling(
                                mRecyclerView, mDraftAudioClips);
                    }
                });

        // The action mode menu offers only delete, which ends up in deleteActionItemClicked.
        getBaseActivity().setActionModeResId(R.menu.action_mode_delete);
        LogUtils.d(TAG, "<<< onViewCreated");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop >>>");
        // Pairs with restartLoader in onStart so that no cursor callbacks reach this fragment
        // while it is stopped.
        getLoaderManager().destroyLoader(0);
        LogUtils.d(TAG, "<<< onStop");
        super.onStop();
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();

        getLoaderManager().restartLoader(0, null, this);
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>> " + v);
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Clearing first makes each load replace the list rather than append to it. With 3 rows
        // the list holds exactly 3 drafts; with 0 rows it is empty and the empty state is shown.
        mDraftAudioClips.clear();

        if (cursor.getCount() > 0) {
            // Reads rows by moving forward from the cursor's current position, converting each one
            // with DraftAudioClipsTable.fromCursor.
            while (cursor.moveToNext()) {
                mDraftAudioClips.add(DraftAudioClipsTable.fromCursor(cursor));
            }
            // Rows exist, so the progress bar is swapped for the list and any empty state left
            // from an earlier empty load is hidden.
            swapProgressBarWithRecyclerView();
            getView().findViewById(R.id.empty_state_view).setVisibility(View.GONE);
        } else {
            showEmptyStateView();
        }

        // Runs in both branches, so a load that empties the list also removes the old rows from
        // the screen.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);

        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(android.os.Build.VERSION_CODES.N)
                && mDraftAudioClips != null) {
            outState.putParcelableArrayList(DRAFT_AUDIO_CLIPS, mDraftAudioClips);
        }
        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public void onActionModeFinished() {
        mAdapter.onActionModeFinished();
        super.onActionModeFinished();
    }

    @Override
    public String getTitle() {
        return getString(R.string.drafts);
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }

    @Override
    public void onItemClicked(View itemView, int chronologicalIndex, final Parcelable parcelable) {
        // Drafts that are local files do nothing on tap. Only the others open RecordActivity,
        // which receives the draft under this extra key.
        if (!((DraftAudioClip) parcelable).isLocalFile()) {
            Intent intent = new Intent(getActivity(), RecordActivity.class);
            intent.putExtra("com.evdetec.ui.activity.RecordActivity.DRAFT_AUDIO_CLIP", parcelable);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Final, so subclasses cannot replace this edit/delete menu.
     */
    @Override
    public final void onItemOverflowClicked(int chronologicalIndex, final Parcelable parcelable,
                                            View overflowView) {
        LogUtils.d(TAG, "onItemOverflowClicked >>>");

        PopupMenu popupMenu =
                new PopupMenu(getActivity(), overflowView);
        popupMenu.inflate(R.menu.draft_audio_clip_item);
        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit:
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("com.evdetec.ui.fragment.EditDraftPostsFragment.DRAFT_AUDIO_CLIP",
                                        parcelable);
                                // The dialog gets the draft under the key it reads, and the
                                // reference is kept so that onActivityResult can route results to
                                // it.
                                mEditDraftPostsFragment = EditDraftPostsFragment.newInstance(bundle);
                                mEditDraftPostsFragment.setStyle(DialogFragment.STYLE_NORMAL,
                                        R.style.AlertDialog);
                                mEditDraftPostsFragment.show(getChildFragmentManager(), EditDraftPostsFragment.TAG);
                                return true;
                            case R.id.delete:
                                getApp().deleteDraftAudioClip((DraftAudioClip) parcelable);
                                return true;
                            default:
                                return false;
                        }

                    }
                });
        popupMenu.show();

        LogUtils.d(TAG, "<<< onItemOverflowClicked");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once any edit dialog has been shown, every activity result goes to it instead of to the
        // superclass.
        if (mEditDraftPostsFragment != null) {
            mEditDraftPostsFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike the downloads empty state, this one sets no description and also hides the progress
     * view, because the loader found no rows.
     */
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");

        View emptyStateView = getView().findViewById(R.id.empty_state_view);

        ImageView imageView = (ImageView) emptyStateView.findViewById(R.id.empty_state_image_view);
        TextView title =
                (TextView) emptyStateView.findViewById(R.id.empty_state_title_text_view);

        imageView.setImageResource(R.drawable.ic_empty_state_post);
        title.setText(getString(R.string.empty_state_no_content_title_text));

        getView().findViewById(R.id.progress).setVisibility(View.GONE);

        emptyStateView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    @Override
    public void deleteActionItemClicked() {
        // Deletes each selected draft through the app and then closes action mode.
        for (DraftAudioClip draftAudioClip : mAdapter.getSelectedItems()) {
            getApp().deleteDraftAudioClip(draftAudioClip);
        }

        getBaseActivity().finishActionMode();
    }
}
