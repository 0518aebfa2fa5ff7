/*
 * Shared RecyclerView adapter base that wires per-row click handlers and drives a multi-choice
 * selection mode. Subclasses bind their own row content and then call onBindViewHolder here, which
 * shows or hides the overflow and download buttons and plays pending selection animations.
 * Selection state lives in mSelectedItems keyed by adapter position, while mItemsToAnimate lists
 * positions whose next bind should animate between artwork and tick instead of snapping. The mode
 * starts through a primary click (artwork tap or long press) and is reset only when the host calls
 * onActionModeFinished, which clears the selection and rebinds every row.
 */
package com.evdetec.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Membership;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder>  {

    private static final String TAG = BaseAdapter.class.getSimpleName();

    protected Context mContext;

    /**
     * Keyed by adapter position at the time of selection, with the item captured at bind time as
     * the value; getSelectedItems reads the values.
     */
    protected Map<Integer, Parcelable> mSelectedItems;

    /**
     * An ArrayList, so a position can appear more than once; each setItemState call removes one
     * occurrence.
     */
    protected ArrayList<Integer> mItemsToAnimate;

    /**
     * Background color painted on selected rows, parsed once here.
     */
    private int mItemSelectedColor;

    /**
     * Set only by startMultiChoiceMode and cleared only by onActionModeFinished; emptying the
     * selection alone does not clear it.
     */
    private boolean mIsInMultiChoiceMode;
    private OnMultiChoiceModeListener mOnMultiChoiceModeListener;
    private OnItemClickListener mOnItemClickListener;

    /**
     * When false, the overflow and download buttons stay hidden even outside multi-choice mode.
     */
    private boolean mHasOverflow;

    /**
     * When false, no artwork or long-press handlers are attached and animateItem does nothing.
     */
    private boolean mHasMultiChoiceMode;

    public BaseAdapter(Context context, final boolean hasMultiChoiceMode,
                       OnItemClickListener onItemClickListener, OnMultiChoiceModeListener onMultiChoiceModeListener, boolean hasOverflow) {

        mIsInMultiChoiceMode = false;
        mSelectedItems = new HashMap<>();
        mItemsToAnimate = new ArrayList<>();

        mContext = context;
        mOnItemClickListener = onItemClickListener;
        mOnMultiChoiceModeListener = onMultiChoiceModeListener;

        mHasMultiChoiceMode = hasMultiChoiceMode;
        mHasOverflow = hasOverflow;

        mItemSelectedColor = Color.parseColor("#EAEEF0");
    }

    public BaseAdapter(Context context, OnItemClickListener onItemClickListener, OnMultiChoiceModeListener onMultiChoiceModeListener) {
        // Defaults to no multi-choice mode and an overflow button.
        this(context, false, onItemClickListener, onMultiChoiceModeListener, true);
    }

    public BaseAdapter(Context context, OnItemClickListener onItemClickListener, OnMultiChoiceModeListener onMultiChoiceModeListener, boolean hasOverflow) {
        // Defaults to no multi-choice mode.
        this(context, false, onItemClickListener, onMultiChoiceModeListener, hasOverflow);
    }

    public BaseAdapter(Context context, final boolean hasMultiChoiceMode,OnItemClickListener onItemClickListener, OnMultiChoiceModeListener onMultiChoiceModeListener) {
        // Defaults to showing the overflow button.
        this(context, hasMultiChoiceMode, onItemClickListener, onMultiChoiceModeListener, true);
    }

    /**
     * Items are Parcelable so the selection map and listener callbacks can hold any subclass's
     * type.
     */
    protected abstract Parcelable getItem(final int position);

    protected boolean isInMultiChoiceMode() {
        return mIsInMultiChoiceMode;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder viewHolder, int i) {

        // Overflow view is optional per layout; it is hidden while selecting so row actions are
        // not offered in multi-choice mode.
        if (viewHolder.getOverflowView() != null) {
            viewHolder.getOverflowView().setVisibility(
                    !mIsInMultiChoiceMode && mHasOverflow ? View.VISIBLE : View.GONE);
            viewHolder.getOverflowView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Position is read at click time rather than captured at bind, because
                        // rows can shift; NO_POSITION means the holder is no longer tied to a row.
                        final int adapterPosition = viewHolder.getAdapterPosition();

                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            mOnItemClickListener.onItemOverflowClicked(adapterPosition,
                                    getItem(adapterPosition), viewHolder.getOverflowView());
                        }
                    }
                }
            });
        }

        // Downloader status 1 means the clip is already downloaded
        if (viewHolder.getDownloadAudioClipView() != null) {
            // Only AudioClip and Membership items get visibility set; the button is hidden in
            // multi-choice mode, without overflow, or once the clip counts as downloaded by status
            // or by the shared downloaded list.
            if (getItem(i) instanceof AudioClip)
                viewHolder.getDownloadAudioClipView().setVisibility(
                    mIsInMultiChoiceMode || !mHasOverflow || ((AudioClip) getItem(i)).getDownloaderStatus() == 1 || AppUsageSharedPrefs.getInstance().getDownloadedAudioClipsList().contains(((AudioClip) getItem(i)).getId())  ? View.GONE : View.VISIBLE);
            else if (getItem(i) instanceof Membership)
                viewHolder.getDownloadAudioClipView().setVisibility(
                        mIsInMultiChoiceMode || !mHasOverflow || ((Membership) getItem(i)).getAudioClip().getDownloaderStatus() == 1 || AppUsageSharedPrefs.getInstance().getDownloadedAudioClipsList().contains(((Membership) getItem(i)).getAudioClip().getId())  ? View.GONE : View.VISIBLE);

            viewHolder.getDownloadAudioClipView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        final int adapterPosition = viewHolder.getAdapterPosition();

                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // The holder itself is passed so the listener can update this row's
                            // views for the download.
                            mOnItemClickListener.onDownloadButtonClicked(adapterPosition,
                                    getItem(adapterPosition), viewHolder);
                        }
                    }
                }
            });
        }

        if (viewHolder.getDeleteView() != null) {
            viewHolder.getDeleteView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int adapterPosition = viewHolder.getAdapterPosition();

                    // Delete taps are reported through onItemClicked with the row view, not
                    // through a separate callback.
                    if (adapterPosition != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(viewHolder.itemView, adapterPosition,
                                getItem(adapterPosition));
                    }
                }
            });
        }

        if (mHasMultiChoiceMode) {

            // Uses the holder's adapter position rather than i; animation is skipped when the
            // holder has no position.
            final int adapterPosition = viewHolder.getAdapterPosition();

            if (adapterPosition != RecyclerView.NO_POSITION) {
                animateItem(viewHolder, getItemId(adapterPosition), adapterPosition,
                        getItem(adapterPosition));
            }
        }
    }

    protected void setUpMultiChoiceClickListeners(final BaseViewHolder viewHolder, final long itemId,
                                                  final int position, final Parcelable parcelable) {

        // Position and item are captured at bind time; a tap toggles selection while in
        // multi-choice mode and otherwise becomes a normal item click.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean eventHandled = secondaryMultiChoiceItemClicked(
                        viewHolder, itemId, position, parcelable);

                // The item is re-read at click time, and a null item suppresses the click
                // callback.
                if (!eventHandled && mOnItemClickListener != null && getItem(position)!=null) {
                    mOnItemClickListener.onItemClicked(viewHolder.itemView, position,
                            getItem(position));
                }
            }
        });

        if (mHasMultiChoiceMode) {

            // Layouts used with multi-choice mode must provide an artwork container, since it is
            // used here without a null check.
            viewHolder.getArtworkContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    primaryMultiChoiceItemClicked(viewHolder, itemId, position, parcelable);
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    primaryMultiChoiceItemClicked(viewHolder, itemId, position, parcelable);
                    // Returning true consumes the long press so the plain click handler does not
                    // also fire.
                    return true;
                }
            });
        }
    }

    // When in multi-choice mode, and an item is clicked
    // add to or remove from the map of selected items and make sure is animated.
    // If the last item is deselected, exit multi-choice mode
    private void addRemoveItemFromSelectedItems(final BaseViewHolder viewHolder, final long itemId,
                                                final int position, final Parcelable parcelable) {
        // Queued before toggling so the rebind triggered below animates the change instead of
        // snapping to it.
        mItemsToAnimate.add(position);

        if (mSelectedItems.containsKey(position)) {
            mSelectedItems.remove(position);
            if (mOnMultiChoiceModeListener != null) {
                mOnMultiChoiceModeListener.onActionModeItemDeselected();
            }

        } else {
            mSelectedItems.put(position, parcelable);

            if (mOnMultiChoiceModeListener != null) {
                mOnMultiChoiceModeListener.onActionModeItemSelected();
            }

        }

        // Example: select one row, then tap it again; the map empties, the listener is told the
        // mode finished, and no per-item refresh runs here.
        if (mIsInMultiChoiceMode && mSelectedItems.isEmpty()) {
            exitMultiChoiceMode();
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * Returns true only in multi-choice mode, telling the caller the tap was used as a selection
     * toggle.
     */
    private boolean secondaryMultiChoiceItemClicked(final BaseViewHolder viewHolder,
                                                    final long itemId, final int position, final Parcelable parcelable) {
        boolean handled;
        if (mIsInMultiChoiceMode) {
            addRemoveItemFromSelectedItems(viewHolder, itemId, position, parcelable);
            handled = true;

        } else {
            handled = false;
        }
        return handled;
    }

    // Start multi-choice mode if necessary, and toggle the item's selection
    private void primaryMultiChoiceItemClicked(final BaseViewHolder viewHolder,
                                               final long itemId, final int position, final Parcelable parcelable) {
        // Without a listener the mode never starts, so the toggle is recorded but rows do not draw
        // as selected, since that needs the mode flag.
        if (!mIsInMultiChoiceMode) {
            startMultiChoiceMode();
        }
        addRemoveItemFromSelectedItems(viewHolder, itemId, position, parcelable);
    }

    /**
     * Only notifies the listener; the flag and selection are reset when the host later calls
     * onActionModeFinished.
     */
    private void exitMultiChoiceMode() {
        if (mOnMultiChoiceModeListener != null) {
            mOnMultiChoiceModeListener.onActionModeFinished();
        }
    }

    private void startMultiChoiceMode() {
        if (mOnMultiChoiceModeListener != null) {
            // Starting clears any earlier selection and pending animations so the first toggle
            // begins from an empty state.
            mSelectedItems.clear();
            mItemsToAnimate.clear();
            mIsInMultiChoiceMode = true;
            mOnMultiChoiceModeListener.onActionModeStarted();
            // Rebinds every row so the overflow and download buttons hide for the mode.
            notifyDataSetChanged();
        }
    }

    // When the action mode has finished, make sure all selected items are animated
    // once more to restore to normal behaviour
    public void onActionModeFinished() {
        if (mHasMultiChoiceMode) {
            // Queues every selected position so those rows animate back from tick to artwork on
            // the rebind below.
            for (Integer position : mSelectedItems.keySet()) {
                mItemsToAnimate.add(position);
            }
            mSelectedItems.clear();
            mIsInMultiChoiceMode = false;
            notifyDataSetChanged();
        }
    }

    // Animate the artwork away revealing the tick mark (or vice versa)
    public void animateItem(final BaseViewHolder viewHolder, long id, final int position,
                            final Parcelable audioClip) {

        // Positions not queued snap directly to their final look, which is what recycled rows
        // need.
        if (mHasMultiChoiceMode) {
            if (!mItemsToAnimate.contains(position)) {
                setItemState(viewHolder, position);

            } else {
                // Selected rows shrink the artwork over 200 ms, then grow the tick over 200 ms;
                // setItemState then fixes the final scales and dequeues the position.
                if (mSelectedItems.containsKey(position) && mIsInMultiChoiceMode) {

                    viewHolder.itemView.setBackgroundColor(mItemSelectedColor);
                    viewHolder.getTickView().setScaleX(0f);

                    viewHolder.getArtworkContainer().setScaleX(1f);
                    viewHolder.getArtworkContainer().animate()
                            .scaleX(0f)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    viewHolder.getTickView().animate()
                                            .scaleX(1f)
                                            .setDuration(200)
                                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    setItemState(viewHolder, position);
                                                }
                                            })
                                            .start();
                                }
                            })
                            .start();

                } else {

                    // Deselected rows run the reverse sequence: tick shrinks, then artwork grows,
                    // each over 200 ms.
                    viewHolder.itemView.setBackgroundDrawable(null);

                    viewHolder.getArtworkContainer().setScaleX(0f);
                    viewHolder.getTickView().setScaleX(1f);

                    viewHolder.getTickView().animate()
                            .scaleX(0f)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    viewHolder.getArtworkContainer().animate()
                                            .scaleX(1f)
                                            .setDuration(200)
                                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    setItemState(viewHolder, position);
                                                }
                                            })
                                            .start();
                                }
                            })
                            .start();
                }
            }
        }
    }

    // Downloader status 1 means downloaded, 4 means the download failed
    public void adjustDownloadedIndicator(final BaseViewHolder holder, final AudioClip mAudioClip){
        // The indicator is shown when the clip is flagged downloaded or appears in either shared
        // list; otherwise both indicators are hidden because views are recycled.
        if (mAudioClip.isDownloaded() ||  AppUsageSharedPrefs.getInstance().getDownloadedAudioClipsList().contains(mAudioClip.getId()) || AppUsageSharedPrefs.getInstance().getAudioClipsBeingDownloadedList().contains(mAudioClip.getId()) ) {
            holder.getDownloadedIndicatorView().setVisibility(View.VISIBLE);
            int resId;
            // The shared downloaded list counts as finished even if the clip's own status has not
            // changed.
            if (mAudioClip.getDownloaderStatus() == 1 || AppUsageSharedPrefs.getInstance().getDownloadedAudioClipsList().contains(mAudioClip.getId())) {
                    resId = R.drawable.ic_phone_android_white_24dp;
                    holder.getDownloadAudioClipIndicatorView().setVisibility(View.GONE);
            } else {
                if (mAudioClip.getDownloaderStatus() == 4) {
                    resId = R.drawable.ic_error_outline_white_24dp;
                    // The failure case also makes the download button visible again.
                    holder.getDownloadAudioClipView().setVisibility(View.VISIBLE);
                    holder.getDownloadAudioClipIndicatorView().setVisibility(View.GONE);
                }

                else {
                    // Any other status in this branch counts as still downloading, so the progress
                    // indicator is shown.
                    resId = R.drawable.ic_download_white_24dp;
                    holder.getDownloadAudioClipIndicatorView().setVisibility(View.VISIBLE);
                }

            }
            holder.getDownloadedIndicatorView().setImageResource(resId);
        } else {
            holder.getDownloadedIndicatorView().setVisibility(View.GONE);
            holder.getDownloadAudioClipIndicatorView().setVisibility(View.GONE);
        }
    }

    private void setItemState(BaseViewHolder viewHolder, int position) {

        // Listeners are cleared before cancelling so end callbacks from an earlier animation on
        // this recycled holder do not run setItemState again.
        viewHolder.getArtworkContainer().animate().setListener(null).cancel();
        viewHolder.getTickView().animate().setListener(null).cancel();
        viewHolder.getArtworkContainer().clearAnimation();
        viewHolder.getTickView().clearAnimation();

        // Final look matches the animation end states: artwork collapsed and tick shown for
        // selected rows, the reverse otherwise.
        if (mSelectedItems.containsKey(position) && mIsInMultiChoiceMode) {
            viewHolder.getArtworkContainer().setScaleX(0f);
            viewHolder.getTickView().setScaleX(1f);

            viewHolder.itemView.setBackgroundColor(mItemSelectedColor);
        } else {
            viewHolder.getArtworkContainer().setScaleX(1f);
            viewHolder.getTickView().setScaleX(0f);
            viewHolder.itemView.setBackgroundDrawable(null);
        }

        // Cast to Integer so remove(Object) deletes the value instead of treating position as a
        // list index.
        mItemsToAnimate.remove((Integer) position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    // Get an array of all items selected in multi-choice mode
    public abstract Parcelable[] getSelectedItems();

    @Override
    public abstract long getItemId(int position);

    /**
     * Callbacks come in order: started on the first primary click, selected or deselected on each
     * toggle, finished when the last selected item is removed.
     */
    public interface OnMultiChoiceModeListener {

        void onActionModeStarted();
        void onActionModeItemSelected();
        void onActionModeItemDeselected();
        void onActionModeFinished();
    }
}
