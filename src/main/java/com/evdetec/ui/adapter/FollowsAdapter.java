/*
 * Shows a list of followed users and channels in a RecyclerView, with an extra progress row at the
 * end whenever a progress listener is set. getItemCount adds that row and getItemViewType marks
 * the last position as progress. onBindViewHolder either fills a FollowViewHolder from a user or
 * channel, or tells the progress listener its row was bound. mHideTitle picks the row layout and
 * skips channel titles. mFeaturedChannels picks which of the two click listeners gets taps and
 * gives channel cards rounded corners and a content description.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.ApiDataType;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.datatype.User;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.listener.OnRecommendedChannelItemClickListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.ui.adapter.viewholder.FollowViewHolder;
import com.evdetec.ui.adapter.viewholder.ProgressViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FollowsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = FollowsAdapter.class.getSimpleName();
    /**
     * Every constructor replaces this empty list with the caller's list, so the adapter reads that
     * same list object rather than a copy.
     */
    private ArrayList<ApiDataType> mFollows = new ArrayList<ApiDataType>(0);
    private OnProgressBarInitiatedListener mOnProgressBarInitiatedListener;
    private OnItemClickListener mOnItemClickListener;
    private OnRecommendedChannelItemClickListener mOnRecommendedChannelItemClickListener;
    private Context mContext;
    private boolean mHideTitle;
    private boolean mFeaturedChannels;
    /**
     * The two view types; getItemViewType never returns any other value.
     */
    private static final int TYPE_ITEM       = 0;
    private static final int TYPE_PROGRESS   = 1;

    /**
     * Reached only through the four-argument constructor. It leaves mFeaturedChannels false and
     * the recommended-channel listener null, so clicks go to mOnItemClickListener.
     */
    private FollowsAdapter(Context context,
                          ArrayList<ApiDataType> follows,
                          OnItemClickListener onItemClickListener,
                          OnProgressBarInitiatedListener progressBarInitiatedListener,
                          boolean hideTitle) {
        mContext                          = context;
        mFollows                          = follows;
        mOnProgressBarInitiatedListener    = progressBarInitiatedListener;
        mOnItemClickListener              = onItemClickListener;
        mHideTitle                        = hideTitle;
}

    /**
     * Sets only the recommended-channel listener. If isFeaturedChannels is false, clicks go to
     * mOnItemClickListener instead, which stays null until setOnItemClickListener is called.
     */
    public FollowsAdapter(Context context,
                          ArrayList<ApiDataType> follows,
                          OnRecommendedChannelItemClickListener onItemClickListener,
                          OnProgressBarInitiatedListener progressBarInitiatedListener,
                          boolean hideTitle,
                          boolean isFeaturedChannels) {
        mContext                          = context;
        mFollows                          = follows;
        mOnProgressBarInitiatedListener    = progressBarInitiatedListener;
        mOnRecommendedChannelItemClickListener              = onItemClickListener;
        mHideTitle                        = hideTitle;
        mFeaturedChannels                 = isFeaturedChannels;
    }

    public FollowsAdapter(Context context,
                          ArrayList<ApiDataType> follows,
                          OnItemClickListener onItemClickListener,
                          OnProgressBarInitiatedListener progressBarInitiatedListener) {
        // Titles are shown and the plain follow layout is used.
        this(context, follows, onItemClickListener, progressBarInitiatedListener, false);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder viewHolder;
        switch (viewType) {
            case TYPE_ITEM:
                // When titles are hidden the featured-channel layout is inflated, even for user
                // rows.
                viewHolder = new FollowViewHolder(
                        LayoutInflater.from(mContext).inflate(mHideTitle?
                                R.layout.list_item_featured_channel :
                                R.layout.list_item_follow, viewGroup, false));
                break;
            case TYPE_PROGRESS:
                viewHolder = new ProgressViewHolder(
                        LayoutInflater.from(mContext).inflate(R.layout.list_item_progress, viewGroup, false));
                break;
            default:
                // Cannot be reached through getItemViewType, which only yields TYPE_ITEM or
                // TYPE_PROGRESS.
                throw new RuntimeException("Unknown adapter view type");
        }
        return viewHolder;
    }

    protected ApiDataType getItem(int position) {
        return mFollows.get(position);
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: 5 follows with a progress listener give a count of 6, so position 5 is
        // progress. Without the listener the count is 5 and every position is an item. getItem is
        // therefore never asked for the extra index.
        return (position == getItemCount() - 1 && mOnProgressBarInitiatedListener != null) ? TYPE_PROGRESS : TYPE_ITEM;
    }

    public void setOnProgressBarInitiatedListener(OnProgressBarInitiatedListener listener) {
        mOnProgressBarInitiatedListener = listener;
        // Setting or clearing the listener adds or removes the trailing row, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder viewHolder, int position) {
        // The position is taken from the argument, and it is used for both the type check and
        // the item lookup.
        if(getItemViewType(position) == TYPE_ITEM) {
            final ApiDataType item = getItem(position);
            // A describeContents value of 2 marks a user. Any other value is cast to Channel,
            // which throws ClassCastException if the item is neither type.
            switch (item.describeContents()) {
                case 2: // user
                    bindUser((FollowViewHolder) viewHolder, (User) item);
                    break;
                default:
                    bindChannel((FollowViewHolder) viewHolder, (Channel) item);
            }
            ((FollowViewHolder)viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mFeaturedChannels){
                        if(mOnItemClickListener != null){
                            mOnItemClickListener.onItemClicked(viewHolder.itemView,
                                    viewHolder.getAdapterPosition(),
                                    item);
                        }
                    }else{
                        if(mOnRecommendedChannelItemClickListener != null){
                            mOnRecommendedChannelItemClickListener.onItemClicked(viewHolder.itemView,
                                    viewHolder.getAdapterPosition(),
                                    item);
                        }
                    }
                }
            });
        } else if(getItemViewType(position) == TYPE_PROGRESS) {
            // The progress row has no data of its own to bind.
            bindProgress((ProgressViewHolder)viewHolder);
        }else {
          throw new RuntimeException("Illegal position with unknown adapter view type");
        }
    }

    /**
     * Runs each time the progress row is bound, which is typically when it scrolls into view,
     * letting the caller load the next page. The holder itself is left unchanged.
     */
    private void bindProgress(ProgressViewHolder viewHolder) {
        if (mOnProgressBarInitiatedListener != null) {
            mOnProgressBarInitiatedListener.onProgressBarInitiated();
        }
    }

    /**
     * Ignores mHideTitle and mFeaturedChannels; users always get their username and big profile
     * image.
     */
    private void bindUser(FollowViewHolder viewHolder, User user) {
        viewHolder.getTitleView().setText(user.getUsername());
        Picasso.with(mContext).load(user.getProfileBigImageUrl())
                .placeholder(R.drawable.img_placeholder)
                .into(viewHolder.getArtwork());
    }

    private void bindChannel(FollowViewHolder viewHolder, Channel channel) {
        if(mFeaturedChannels) {
            // Turns 6dp into pixels for the current screen; at a display density of 2.0 this gives
            // a 12px corner radius.
            viewHolder.getCardView().setRadius(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, mContext.getResources().getDisplayMetrics()));
            // With titles hidden, the channel title stays available to accessibility services
            // through this description.
            viewHolder.getCardView().setContentDescription(channel.getTitle());
        }
        if(!mHideTitle){
            viewHolder.getTitleView().setText(channel.getTitle());
        }
        Picasso.with(mContext).load(channel.getLogoImageUrl())
                .placeholder(R.drawable.img_placeholder)
                .into(viewHolder.getArtwork());
    }

    @Override
    public long getItemId(int position) {
        // The progress row gets -1, while item rows use their own API id.
        return (getItemViewType(position) == TYPE_PROGRESS)
                ? -1 // distinct ID
                : getItem(position).getId();
    }

    @Override
    public int getItemCount() {
        int items = mFollows.size();
        // Adds one slot for the progress row only while a listener is present.
        items += (mOnProgressBarInitiatedListener != null ? 1 : 0);
        return items;
    }
}
