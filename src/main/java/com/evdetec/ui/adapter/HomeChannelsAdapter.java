/*
 * Fills a horizontal row of channel artwork cards from a list of HomeScreenChannel, one card per
 * item. The same class serves pinned and recently played channels, and the Type given at
 * construction is handed back to the click listener so the caller can tell which row was tapped.
 * Artwork loads through Picasso with a placeholder image.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.HomeScreenChannel;
import com.evdetec.ui.adapter.viewholder.FollowViewHolder;
import com.evdetec.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for the Home screen channels (Pinned channels - Recently played channels) view.
 */
public class HomeChannelsAdapter extends RecyclerView.Adapter<FollowViewHolder> {

    private static final String TAG = HomeChannelsAdapter.class.getSimpleName();
    /**
     * The bound list is indexed directly and its size is the item count, so it must not be null.
     */
    private ArrayList<HomeScreenChannel> mHomeScreenPinnedChannels = null;
    private Context mContext = null;
    //Object to handle click-events in the UI
    private Listeners.OnItemClickListener mOnItemClickListener;
    // Type of channels this adapter is handling
    private Type mType;

    /**
     * Tells the two channel rows apart; getType returns the readable label stored with each
     * constant.
     */
    public enum Type {
        PINNED_CHANNELS("Pinned Channels"),
        RECENTLY_PLAYED_CHANNELS("Recently Played Channel");
        private String type;

        private Type(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    //Constructor
    public HomeChannelsAdapter(final Context context, final ArrayList<HomeScreenChannel> homeScreenPinnedChannels, final Listeners.OnItemClickListener onItemClickListener, final Type type) {
        LogUtils.d(TAG, "HomeChannelsAdapter >>>");
        this.mHomeScreenPinnedChannels = homeScreenPinnedChannels;
        this.mContext = context;
        this.mOnItemClickListener = onItemClickListener;
        this.mType = type;
        LogUtils.d(TAG, "<<< HomeChannelsAdapter");
    }

    @Override
    public FollowViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        // Every item uses the same card layout, so the view type argument is ignored.
        return new FollowViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.list_item_pinned_channel, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final FollowViewHolder viewHolder, final int i) {

        // The bound position indexes the list.
        final HomeScreenChannel pinnedChannel = this.mHomeScreenPinnedChannels.get(i);

        // Rounds card corners by 6 dp converted to pixels for the current screen, for example 12
        // px at a density of 2.0.
        viewHolder.getCardView().setRadius(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        6,
                        this.mContext.getResources().getDisplayMetrics()));

        Picasso.with(mContext).
                load(pinnedChannel.getThumbURL()).
                placeholder(R.drawable.img_placeholder).
                into(viewHolder.getArtwork());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks are ignored when no listener was supplied.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onHomeScreenChannelClicked(
                            pinnedChannel,
                            viewHolder.getAdapterPosition(),
                            mType);
                }
            }
        });
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The count follows the current size of the shared list, so changes made to that list
        // appear once the row is notified or rebound.
        return this.mHomeScreenPinnedChannels.size();
    }
}
