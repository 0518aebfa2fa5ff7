/*
 * Shows channels as titled banner rows, with an optional progress row after the last channel. The
 * progress row exists exactly when an OnProgressBarInitiatedListener is set, so getItemCount,
 * getItemViewType and getItemId all depend on that field, and binding that row calls the listener.
 * Channel rows load their banner through Picasso and report clicks with the row's view, its
 * position and the Channel.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.Channel;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.ChannelViewHolder;
import com.evdetec.ui.adapter.viewholder.ProgressViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ChannelsAdapter.class.getSimpleName();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;

    private Context mContext;
    private ArrayList<Channel> mChannels = new ArrayList<>(0);
    private OnItemClickListener mOnItemClickListener;
    /**
     * When this is non-null, an extra progress row is appended after the channels.
     */
    private OnProgressBarInitiatedListener mOnProgressBarInitiatedListener;

    public ChannelsAdapter(Context context, ArrayList<Channel> channels, OnItemClickListener onItemClickListener, OnProgressBarInitiatedListener onProgressBarInitiatedListener) {
        this.mChannels = channels;
        this.mContext = context;
        this.mOnItemClickListener = onItemClickListener;
        this.mOnProgressBarInitiatedListener = onProgressBarInitiatedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                return new ChannelViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_channel_child, viewGroup, false));
            case TYPE_PROGRESS:
                return new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_progress, viewGroup, false));
            default:
                throw new RuntimeException("Unknown adapter view type");
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: 5 channels with a listener set give 6 rows, and position 5 is the progress row;
        // with no listener, every position is a channel.
        return position == getItemCount() - 1 && mOnProgressBarInitiatedListener != null ? TYPE_PROGRESS : TYPE_ITEM;
    }

    private Channel getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type and position are taken from the holder's current adapter position, not from the
        // position argument.
        if (getItemViewType(viewHolder.getAdapterPosition()) == TYPE_ITEM) {
            bindItem((ChannelViewHolder) viewHolder, viewHolder.getAdapterPosition());
        } else if (getItemViewType(viewHolder.getAdapterPosition()) == TYPE_PROGRESS) {
            bindProgress();
        } else {
            throw new RuntimeException("Illegal position with unknown adapter view type");
        }
    }

    private void bindProgress() {
        // This runs each time the footer row is bound, so the listener can fire more than once as
        // the footer scrolls in and out of view.
        if (mOnProgressBarInitiatedListener != null) {
            mOnProgressBarInitiatedListener.onProgressBarInitiated();
        }
    }

    private void bindItem(final ChannelViewHolder viewHolder, int position) {
        // A holder without an adapter position is left unbound.
        final int itemPosition = viewHolder.getAdapterPosition();
        if (itemPosition != RecyclerView.NO_POSITION) {
            final Channel channel = getItem(viewHolder.getAdapterPosition());
            viewHolder.getTitleView().setText(channel.getTitle());
            Picasso.with(mContext)
                    .load(channel.getBannerImageUrl())
                    .placeholder(R.drawable.img_placeholder)
                    .into(viewHolder.getBannerView());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The click reports the position captured at bind time, together with the
                        // row's view and its channel.
                        mOnItemClickListener.onItemClicked(viewHolder.itemView, itemPosition, channel);
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The progress row has no Channel, so it reports no stable id.
        return (getItemViewType(position) == TYPE_PROGRESS) ? RecyclerView.NO_ID : getItem(position).getId();
    }

    public void setOnProgressBarInitiatedListener(OnProgressBarInitiatedListener onProgressBarInitiatedListener) {
        this.mOnProgressBarInitiatedListener = onProgressBarInitiatedListener;
        // Setting or clearing the listener adds or removes the footer row, so the whole list is
        // redrawn to keep the row count consistent.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mChannels.size() + (mOnProgressBarInitiatedListener!= null?1:0);
    }
}
