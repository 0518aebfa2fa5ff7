/*
 * Shows recommended channels as a grid. An optional tooltip row sits at position 0, and while it
 * shows, every channel's position is its list index plus one. The tooltip's OK and Cancel buttons
 * both hide it with a full refresh, then report which button was pressed. Tapping a channel
 * toggles its selection; unselected channels get a scrim and a grayscale logo. The info view
 * reports the channel's details to the listener. getItemColSpan lets a grid layout stretch the
 * tooltip over two columns. changeData swaps in a new list and prefetches the logos.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.Channel;
import com.evdetec.bitmap.GrayscaleTransformation;
import com.evdetec.ui.adapter.viewholder.RecommendedChannelViewHolder;
import com.evdetec.ui.adapter.viewholder.TooltipViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecommendedChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = RecommendedChannelsAdapter.class.getSimpleName();

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_TOOLTIP = 1;

    private ArrayList<Channel> mChannels = new ArrayList<>(0);
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private boolean mShowTooltip;

    public RecommendedChannelsAdapter(Context context,
                                      ArrayList<Channel> channels,
                                      OnItemClickListener onItemClickListener,
                                      boolean showTooltip) {
        this.mChannels = channels;
        this.mContext = context;
        this.mOnItemClickListener = onItemClickListener;
        this.mShowTooltip = showTooltip;
    }

    public RecommendedChannelsAdapter(Context context,
                                      ArrayList<Channel> channels,
                                      OnItemClickListener onItemClickListener) {
        // The short constructor always starts with the tooltip showing.
        this(context, channels, onItemClickListener, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_ITEM:
                holder = new RecommendedChannelViewHolder(
                        LayoutInflater.from(mContext).inflate(R.layout.list_item_recommended_channel, parent, false));
                break;
            case TYPE_TOOLTIP:
                // Both tooltip buttons are made visible once, at creation; bindTooltip then only
                // sets their text and listeners.
                holder = new TooltipViewHolder(
                        LayoutInflater.from(mContext).inflate(R.layout.list_item_tooltip, parent, false));

                ((TooltipViewHolder) holder).getBtnOkView().setVisibility(View.VISIBLE);
                ((TooltipViewHolder) holder).getBtnCancelView().setVisibility(View.VISIBLE);
                break;
            default:
                throw new RuntimeException("Unknown adapter view type");
        }

        return holder;
    }

    public Channel getItem(int position) {
        // Example: with the tooltip showing, position 1 maps to index 0; without it, position 1
        // maps to index 1. Position 0 with the tooltip would give -1, so callers must only pass
        // item positions.
        return mChannels.get(position - (mShowTooltip ? 1 : 0));
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 can be the tooltip, and only while mShowTooltip is set.
        return position == 0 && mShowTooltip ? TYPE_TOOLTIP : TYPE_ITEM;
    }

    /**
     * Need to define column that will span over two available ones inside RecyclerView
     */
    public int getItemColSpan(int position) {
        int columns = 1;
        if (getItemViewType(position) == TYPE_ITEM) {
            columns = 1;
        } else if (getItemViewType(position) == TYPE_TOOLTIP){
            // The tooltip spans two columns and each channel spans one; the final throw can't be
            // reached because getItemViewType returns only these two types.
            columns = 2;
        } else {
            throw new RuntimeException("Illegal position with unknown adapter view type");
        }
        return columns;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both the type check and the bind use the position passed in for this bind.
        if (getItemViewType(position) == TYPE_ITEM) {
            bindItem((RecommendedChannelViewHolder) holder, position);
        } else if (getItemViewType(position) == TYPE_TOOLTIP) {
            bindTooltip((TooltipViewHolder) holder);
        } else {
            throw new RuntimeException("Illegal position with unknown adapter view type");
        }
    }

    private void bindTooltip(TooltipViewHolder holder) {
        holder.getTitleView().setText(R.string.title_recommended_follows);
        holder.getBtnOkView().setText(R.string.btn_ok_recommended_follows);
        holder.getBtnCancelView().setText(R.string.btn_cancel_recommended_follows);
        // bind click listeners
        holder.getBtnOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the tooltip before reporting, so the listener sees the adapter already
                // without it.
                removeTooltip();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTooltipClicked(true);
                }
            }
        });
        holder.getBtnCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeTooltip();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTooltipClicked(false);
                }
            }
        });

    }

    private void removeTooltip() {
        mShowTooltip = false;
        // Removing row 0 shifts every channel up by one, so all rows are rebound instead of only
        // one being removed.
        notifyDataSetChanged();
    }

    private void bindItem(final RecommendedChannelViewHolder holder, final int position) {
        final Channel channel = getItem(position);
        // title
        holder.getTitleView().setText(channel.getTitle());
        // category
        String category = channel.getCategoryTitle();
        if (!TextUtils.isEmpty(category)) {
            // The "Everything" category is shown as "General", and other non-empty titles are
            // shown as they are. An empty or null title clears the text.
            if (category.equals("Everything")) {
                // Exact, case-sensitive match; only that one title is renamed.
                category = "General";
            }
            holder.getCategoryView().setText(category);
        } else {
            holder.getCategoryView().setText(null);
        }

        // image, grayscale when not selected
        if (channel.isSelected()) {
            // A selected channel gets no scrim and its logo in colour.
            holder.getScrimView().setVisibility(View.GONE);
            Picasso.with(mContext).load(channel.getLogoImageUrl()).placeholder(R.drawable.img_placeholder).into(holder.getImageView());
        } else {
            // An unselected channel shows the scrim and loads its logo through
            // GrayscaleTransformation.
            holder.getScrimView().setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(channel.getLogoImageUrl()).placeholder(R.drawable.img_placeholder)
                    .transform(new GrayscaleTransformation(Picasso.with(mContext), channel.getLogoImageUrl())).into(holder.getImageView());
        }

        // toggle selection on item press
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; removeTooltip's full refresh rebinds
                // every row, so the captured positions are renewed after the shift.
                toggleItem(position);
            }
        });
        holder.getInfoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // itemView is passed as the shared element. The category is the raw title, so
                    // "Everything" is not turned into "General" here.
                    mOnItemClickListener.onItemDetailsClicked(
                            position, channel.isSelected(), holder.itemView,
                            channel.getLogoImageUrl(),
                            channel.getTitle(),
                            channel.getCategoryTitle(),
                            channel.getFormattedDescription());
                }
            }
        });
    }

    /**
     * Example: 10 channels with the tooltip give 11 rows; without it they give 10.
     */
    @Override
    public int getItemCount() {
        // the tooltip takes an extra row in front of the channels
        return mChannels.size() + (mShowTooltip ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        long itemId;
        if (getItemViewType(position) == TYPE_ITEM) {
            itemId = getItem(position).getId();
        } else if (getItemViewType(position) == TYPE_TOOLTIP) {
            // The tooltip isn't backed by a channel, so it has no stable id.
            itemId = RecyclerView.NO_ID;
        } else {
            throw new RuntimeException("Illegal position with unknown adapter view type");
        }
        return itemId;
    }

    public void changeData(ArrayList<Channel> channels) {
        // The new list replaces the old reference; the logos are prefetched before the refresh.
        mChannels = channels;
        preFetchImages(channels);
        notifyDataSetChanged();
    }

    private void preFetchImages(ArrayList<Channel> channels) {
        for (Channel channel : channels) {
            // fetch() loads the image into Picasso's cache without a target view, so later binds
            // can show it without waiting.
            Picasso.with(mContext).load(channel.getLogoImageUrl()).fetch();
        }
    }

    public void toggleItem(int position) {
        // The guard lets callers pass holder.getAdapterPosition() directly without first checking
        // for a row that is no longer laid out.
        if (position != RecyclerView.NO_POSITION) {
            Channel channel = getItem(position);
            // Selection state lives in the Channel object itself, so toggling changes the caller's
            // list as well.
            channel.toggle();

            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemSelected(position);
            }

            // Rebinding this one row updates its scrim and swaps the colour and grayscale logo.
            notifyItemChanged(position);
        }
    }

    public interface OnItemClickListener {
        public void onItemSelected(int position);
        public void onItemDetailsClicked(int position, boolean isItemSelected, View sharedElement,
                                         String imageUrl, String title, String category, String description);
        /**
         * Receives true when OK was pressed and false for Cancel.
         */
        public void onTooltipClicked(boolean buttonOkPressed);
    }

}
