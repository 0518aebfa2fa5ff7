/*
 * Shows memberships as audio clip rows, each row filled from the membership's clip. An optional
 * progress row can follow them, and it exists only while a progress listener is set. Binding that
 * row calls onProgressBarInitiated. When both an ItemTouchHelper and a touch listener were given,
 * each row shows a drag handle. Pressing that handle first reports the row to the listener and
 * then starts the drag. Selection and clicks go through BaseAdapter: bindItem calls
 * setUpMultiChoiceClickListeners with the membership and its id, then the base bind.
 * getSelectedItems turns the base class's selections into a Membership array.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Membership;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.AudioClipViewHolder;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.ui.adapter.viewholder.ProgressViewHolder;
import com.evdetec.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * RecyclerView adapter for displaying audio clips within playlist.
 */
public class MembershipsAdapter extends BaseAdapter {

    private static final String TAG = MembershipsAdapter.class.getSimpleName();

    private static final int TYPE_ITEM = 0;
    /**
     * Used for the last position only, and only while mOnProgressBarInitiatedListener is non-null.
     */
    private static final int TYPE_PROGRESS = 1;

    /**
     * The constructor replaces this empty list with the caller's list, which is then read by
     * reference.
     */
    private ArrayList<Membership> mMemberships = new ArrayList<>(0);
    private OnProgressBarInitiatedListener mOnProgressBarInitiatedListener;
    private OnTouchEventListener mOnTouchEventListener;
    private ItemTouchHelper mItemTouchHelper;

    public MembershipsAdapter(Context context, 
                              ArrayList<Membership> memberships, 
                              boolean isMultichoiceMode,
                              OnItemClickListener onItemClickListener,
                              OnMultiChoiceModeListener onMultiChoiceModeListener,
                              OnProgressBarInitiatedListener onProgressBarInitiatedListener,
                              ItemTouchHelper itemTouchHelper, 
                              OnTouchEventListener onTouchEventListener) {
        // Passes true for the flag that PlaylistsAdapter forwards as isOverflowing.
        super(context, isMultichoiceMode, onItemClickListener, onMultiChoiceModeListener, true);
        mMemberships = memberships;
        mOnProgressBarInitiatedListener = onProgressBarInitiatedListener;
        mItemTouchHelper = itemTouchHelper;
        mOnTouchEventListener = onTouchEventListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM:
                holder = new AudioClipViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_audio_clip, parent, false));
                break;
            case TYPE_PROGRESS:
                holder = new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_progress, parent, false));
                break;
            default:
                throw new RuntimeException("Unknown adapter view type");
        }
        return holder;
    }

    @Override
    protected Membership getItem(int position) {
        // The position must be below mMemberships.size(); the progress row sits at exactly that
        // index, so it must be kept away from here, as getItemId and onBindViewHolder do.
        return mMemberships.get(position);
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: 3 memberships with a listener give a count of 4, and position 3 is the progress
        // row; without a listener the count is 3 and every row is an item.
        return position == getItemCount() - 1 && mOnProgressBarInitiatedListener != null ? TYPE_PROGRESS : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Both the type check and the bind use the position argument.
        if (getItemViewType(position) == TYPE_ITEM) {
            bindItem((AudioClipViewHolder) holder, position);
        } else if (getItemViewType(position) == TYPE_PROGRESS) {
            bindProgress((ProgressViewHolder) holder);
        } else {
            // getItemViewType is final and returns only the two known types, so this branch can't
            // be reached.
            throw new RuntimeException("Illegal position with unknown adapter view type");
        }
    }

    private void bindProgress(ProgressViewHolder holder) {
        if (mOnProgressBarInitiatedListener != null) {
            // Fires on every bind of the progress row, so scrolling it out of view and back calls
            // the listener again.
            mOnProgressBarInitiatedListener.onProgressBarInitiated();
        }
    }

    private void bindItem(final AudioClipViewHolder holder, final int position) {
        // The membership comes from the position parameter, which is also passed on to the
        // selection setup and the base class.
        final Membership membership = getItem(position);
        // The clip and its counts are dereferenced without checks, so each membership must carry
        // both.
        AudioClip audioClip = membership.getAudioClip();

        long itemId = getItemId(position);
        holder.getTitleView().setText(audioClip.getTitle());
        // Builds the creator line as the localized "by" string, a space, then the creator title.
        holder.getChannelView().setText(mContext.getString(R.string.by) + " " + audioClip.getCreatorTitle());

        // elapsed upload time
        holder.getUploadTimeView().setText(DateUtils.getPostTimeElapsed(mContext,
                System.currentTimeMillis() / 1000L,
                audioClip.getUploadedAtTs()));

        holder.getDurationView().setText(DateUtils.getPostDuration(audioClip.getDuration()));

        // show/hide number of likes and comments layouts
        if (audioClip.getCounts().getFavourites() > 0) {
            holder.getNumberOfLikesView().setText(String.valueOf(audioClip.getCounts().getFavourites()));
            // Rows are recycled, so each branch must set visibility itself; otherwise a layout
            // hidden for one clip would stay hidden for the next clip bound to this holder.
            holder.getNumberOfLikesLayout().setVisibility(View.VISIBLE);
        } else {
            holder.getNumberOfLikesLayout().setVisibility(View.GONE);
        }
        if (audioClip.getCounts().getComments() > 0) {
            holder.getNumberOfCommentsView().setText(String.valueOf(audioClip.getCounts().getComments()));
            holder.getNumberOfCommentsLayout().setVisibility(View.VISIBLE);
        } else {
            holder.getNumberOfCommentsLayout().setVisibility(View.GONE);
        }

        adjustDownloadedIndicator(holder, audioClip);
        
        // image
        Picasso.with(mContext).load(audioClip.getThumbImageUrl()).placeholder(R.drawable.img_placeholder).into(holder.getImageView());

        // location
        if (audioClip.getLocation() != null) {
            // As with the counts, both branches set visibility so recycled rows don't keep a
            // previous clip's state.
            holder.getLocationView().setVisibility(View.VISIBLE);
            holder.getLocationView().setText(audioClip.getLocation());
        } else {
            holder.getLocationView().setVisibility(View.GONE);
        }

        // drag and drop
        if (mItemTouchHelper != null && mOnTouchEventListener != null) {
            // The handle is shown only when both the helper and the listener exist; neither field
            // changes after construction, so all rows agree.
            holder.getDragView().setVisibility(View.VISIBLE);
            holder.getDragView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_DOWN starts a drag. The listener is told first, with the
                    // position read at touch time, and then startDrag runs; returning false leaves
                    // the event unconsumed.
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        // report the ACTION_DOWN event to the listener
                        mOnTouchEventListener.onTouchEventInitiated(holder, holder.getAdapterPosition(), membership);
                        // then start the actual drag
                        mItemTouchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
        }

        // itemId comes from getItemId above, which for item rows is the membership's id.
        setUpMultiChoiceClickListeners(holder, itemId, position, membership);

        // Called last, after this row's own views are set.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public long getItemId(int position) {
        // The progress row has no membership behind it, so it gets NO_ID; every other row uses its
        // membership id.
        return getItemViewType(position) == TYPE_PROGRESS ? RecyclerView.NO_ID : getItem(position).getId();
    }

    public void setOnProgressBarInitiatedListener(OnProgressBarInitiatedListener onProgressBarInitiatedListener) {
        mOnProgressBarInitiatedListener = onProgressBarInitiatedListener;
        // Setting or clearing the listener adds or removes the trailing progress row and changes
        // the view type of the last position, hence the full refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = mMemberships.size();
        // Adds one slot for the progress row, only while a listener is set.
        count += mOnProgressBarInitiatedListener != null ? 1 : 0;
        return count;
    }

    @Override
    public Membership[] getSelectedItems() {
        // The array is sized to the number of selected values from the base class's
        // mSelectedItems, so it holds exactly those memberships.
        return mSelectedItems.values().toArray(new Membership[mSelectedItems.values().size()]);
    }
    
    /**
     * Callback reported when a drag starts from a row's handle, carrying the holder, its current
     * adapter position and the bound membership.
     */
    public interface OnTouchEventListener {
        public void onTouchEventInitiated(AudioClipViewHolder holder, int adapterPosition, Membership membership);
    }

}
