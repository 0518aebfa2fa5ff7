/*
 * Shows audio clips in a RecyclerView, optionally followed by one trailing progress row that calls
 * its listener each time it is bound. The row count is the clip count plus one while a progress
 * listener is set, and only that last row is typed as progress, so clip positions map directly
 * onto list indexes. Clip rows are filled here with text, counts, artwork and the download
 * indicator, then passed to BaseAdapter's binding for overflow, download, delete and multi-choice
 * handling; the progress row skips that base step.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.AudioClipViewHolder;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.ui.adapter.viewholder.ProgressViewHolder;
import com.evdetec.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AudioClipsAdapter extends BaseAdapter {

    private static final String TAG = AudioClipsAdapter.class.getSimpleName();

    /**
     * View type for clip rows; TYPE_PROGRESS is returned only for the last position, and only
     * while mOnProgressBarInitiatedListener is non-null.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;

    /**
     * Held by reference as passed in; changeData swaps the whole list rather than editing it.
     */
    private ArrayList<AudioClip> mAudioClips;

    /**
     * A non-null listener both adds the extra progress row to getItemCount and is invoked whenever
     * that row binds; null means no progress row at all.
     */
    private OnProgressBarInitiatedListener mOnProgressBarInitiatedListener;

    /**
     * Resolved once to pixels and used for both the width and the height of the thumbnail resize.
     */
    private int mArtworkSize;

    public AudioClipsAdapter(Context context, ArrayList<AudioClip> audioClips,  final boolean hasMultiChoiceMode,
                             OnItemClickListener onItemClickListener, OnProgressBarInitiatedListener onProgressBarInitiatedListener, OnMultiChoiceModeListener onMultiChoiceModeListener, boolean hasOverflow) {
        super(context, hasMultiChoiceMode, onItemClickListener, onMultiChoiceModeListener, hasOverflow);
        mAudioClips = new ArrayList<>(0);

        mAudioClips = audioClips;
        mOnProgressBarInitiatedListener = onProgressBarInitiatedListener;

        mArtworkSize = context.getResources().getDimensionPixelSize(R.dimen.audio_clip_artwork_size);
    }

    public AudioClipsAdapter(Context context, ArrayList<AudioClip> audioClips,  final boolean hasMultiChoiceMode,
                             OnItemClickListener onItemClickListener, OnProgressBarInitiatedListener onProgressBarInitiatedListener, OnMultiChoiceModeListener onMultiChoiceModeListener) {

        // Same as the full constructor with hasOverflow defaulting to true.
        this(context, audioClips,hasMultiChoiceMode,
                onItemClickListener, onProgressBarInitiatedListener, onMultiChoiceModeListener, true);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        switch (viewType) {
            case TYPE_ITEM:
                holder = new AudioClipViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_audio_clip, parent, false));
                break;

            case TYPE_PROGRESS:
                holder = new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_progress, parent, false));
                break;

            default:
                // Only reached if a type other than the two returned by getItemViewType is
                // requested.
                throw new RuntimeException("Unknown adapter view type");
        }

        return holder;
    }

    @Override
    protected AudioClip getItem(final int position) {
        return mAudioClips.get(position);
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: 3 clips with a listener gives a count of 4, so position 3 is progress and 0 to
        // 2 are clips; without a listener the count is 3 and every row is a clip.
        return position == getItemCount() - 1 && mOnProgressBarInitiatedListener != null ?
                TYPE_PROGRESS : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            bindItem((AudioClipViewHolder) holder, position);

        } else if (getItemViewType(position) == TYPE_PROGRESS) {
            bindProgress((ProgressViewHolder) holder);


        } else {
            throw new RuntimeException("Illegal position with unknown adapter view type");
        }
    }

    /**
     * Fires on every bind of the progress row, including rebinds after notifyDataSetChanged, so
     * the listener can be called more than once.
     */
    private void bindProgress(ProgressViewHolder holder) {

        if (mOnProgressBarInitiatedListener != null) {
            mOnProgressBarInitiatedListener.onProgressBarInitiated();
        }
    }

    private void bindItem(final AudioClipViewHolder holder, final int position) {

        AudioClip audioClip = getItem(position);

        // Captured here so the click listeners set up below report the id of the row as it was at
        // bind time.
        final long itemId = getItemId(position);

        holder.getTitleView().setText(audioClip.getTitle());
        holder.getChannelView().setText(mContext.getString(R.string.by) + " " + audioClip.getCreatorTitle());
        holder.getUploadTimeView().setText(
                DateUtils.getPostTimeElapsed(mContext, System.currentTimeMillis() / 1000L, audioClip.getUploadedAtTs()));

        holder.getDurationView().setText(DateUtils.getPostDuration(audioClip.getDuration()));

        // Counts may be null; a null block or a zero count hides the layout, and both branches set
        // visibility because recycled rows keep the last state.
        if (audioClip.getCounts() != null && audioClip.getCounts().getFavourites() > 0) {
            holder.getNumberOfLikesView().setText(String.valueOf(audioClip.getCounts().getFavourites()));
            holder.getNumberOfLikesLayout().setVisibility(View.VISIBLE);
        } else {
            holder.getNumberOfLikesLayout().setVisibility(View.GONE);
        }

        if (audioClip.getCounts() != null && audioClip.getCounts().getComments() > 0) {
            holder.getNumberOfCommentsView().setText(String.valueOf(audioClip.getCounts().getComments()));
            holder.getNumberOfCommentsLayout().setVisibility(View.VISIBLE);
        } else {
            holder.getNumberOfCommentsLayout().setVisibility(View.GONE);
        }

        // Chooses the indicator icon and download-progress visibility from the clip's status and
        // the shared download lists.
        adjustDownloadedIndicator(holder, audioClip);

        // Thumbnail is cropped into an mArtworkSize square, with the placeholder shown until
        // loading finishes.
        Picasso.with(mContext)
                .load(audioClip.getThumbImageUrl())
                .resize(mArtworkSize, mArtworkSize)
                .centerCrop()
                .placeholder(R.drawable.img_placeholder)
                .into(holder.getImageView());

        if (audioClip.getLocation() != null) {
            holder.getLocationView().setVisibility(View.VISIBLE);
            holder.getLocationView().setText(audioClip.getLocation());
        } else {
            holder.getLocationView().setVisibility(View.GONE);
        }

        setUpMultiChoiceClickListeners(holder, itemId, position, audioClip);

        // Runs after the row fields are set so the base class can adjust overflow and download
        // buttons and apply selection animation on top.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public long getItemId(int position) {
        // The progress row gets -1 so getItem is never asked for the index one past the end of the
        // list.
        return getItemViewType(position) != TYPE_PROGRESS
                ? getItem(position).getId() : -1;
    }

    public void setOnProgressBarInitiatedListener(
            OnProgressBarInitiatedListener onProgressBarInitiatedListener) {

        mOnProgressBarInitiatedListener = onProgressBarInitiatedListener;
        // Full refresh is needed because adding or removing the listener changes the row count by
        // one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAudioClips.size() + (mOnProgressBarInitiatedListener != null ? 1 : 0);
    }

    @Override
    public AudioClip[] getSelectedItems() {
        // Values come from getItem, so they are AudioClip instances; their order follows HashMap
        // iteration, not list order.
        return mSelectedItems.values().toArray(new AudioClip[mSelectedItems.values().size()]);
    }

    public void changeData(ArrayList<AudioClip> mAudioClips) {
        // The parameter shadows the field name, so this assigns the field explicitly.
        this.mAudioClips = mAudioClips;
        notifyDataSetChanged();
    }
}
