/*
 * Binds the given list of home screen posts into promo rows and turns taps into calls on a
 * Listeners.OnItemClickListener. Each row reads the post's optional audio clip: when it has one,
 * the clip supplies the channel text and both images, and when it has none, those views get null
 * values. The title comes from the post when mIsItPromos is set or no clip exists, and from the
 * clip otherwise. A row tap reports either the clip or the post as a link. A creator image tap
 * reports the clip's channel or user. The list is read directly at bind and count time, and item
 * ids equal positions.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.HomeScreenChannel;
import com.evdetec.api.datatype.HomeScreenPost;
import com.evdetec.ui.adapter.viewholder.PromoViewHolder;
import com.evdetec.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * RecyclerView adapter for promos
 */
public class HomePostsAdapter extends RecyclerView.Adapter<PromoViewHolder> {

    private static final String TAG = HomePostsAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Picks where the title comes from, and is forwarded unchanged as isPromo to the audio clip,
     * channel and user callbacks.
     */
    private boolean mIsItPromos;
    private Listeners.OnItemClickListener mOnItemClickListener;
    /**
     * Kept as the reference passed in; getItemCount and onBindViewHolder read it each time, so the
     * caller's later changes to this list show up once the adapter is notified.
     */
    private ArrayList<HomeScreenPost> mHomeScreenPosts;

    public HomePostsAdapter(Context context, ArrayList<HomeScreenPost> homeScreenPosts, Listeners.OnItemClickListener onItemClickListener, boolean isItPromos) {
        LogUtils.d(TAG, "HomePostsAdapter >>>");
        this.mHomeScreenPosts = homeScreenPosts;
        this.mContext = context;
        this.mOnItemClickListener = onItemClickListener;
        this.mIsItPromos = isItPromos;
        LogUtils.d(TAG, "<<< HomePostsAdapter");
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so every row inflates list_item_promo; attachToRoot is false
        // because RecyclerView attaches the view itself.
        return new PromoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_promo, parent, false));
    }

    @Override
    public void onBindViewHolder(final PromoViewHolder holder, int position) {
        // Looks up the post by the bound position. The click handlers below keep this
        // post, but they report the position read at click time.
        final HomeScreenPost homeScreenPost = mHomeScreenPosts.get(position);

        // title
        holder.getTitleView().setText(mIsItPromos || homeScreenPost.getAudioClip() == null ? homeScreenPost.getTitle() : homeScreenPost.getAudioClip().getTitle());
        // popular/related channel
        holder.getChannelView().setText(homeScreenPost.getAudioClip() != null ? homeScreenPost.getAudioClip().getCreatorTitle() : null);
        // promo image
        Picasso.with(mContext).load(homeScreenPost.getAudioClip() != null ? homeScreenPost.getAudioClip().getBigImageUrl() : null).into(holder.getPromoImageView());
        // creator image
        Picasso.with(mContext).load(homeScreenPost.getAudioClip() != null ? homeScreenPost.getAudioClip().getCreatorThumbImageUrl() : null).into(holder.getCreatorImageView());

        // promo pressed
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, row taps do nothing.
                if (mOnItemClickListener != null) {
                    if (homeScreenPost.getAudioClip() != null) {
                        // getAdapterPosition() is read at tap time, so it reflects moves made
                        // after binding and can be RecyclerView.NO_POSITION while the row is being
                        // removed.
                        mOnItemClickListener.onAudioClipClicked(homeScreenPost.getAudioClip(), holder.getAdapterPosition(), mIsItPromos);
                    } else {
                        mOnItemClickListener.onLinkClicked(homeScreenPost, holder.getAdapterPosition());
                    }
                }
            }
        });

        // user/channel pressed
        holder.getCreatorImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts without an audio clip ignore creator image taps, as do clips that come
                // neither from a channel nor from a user.
                if (mOnItemClickListener != null && homeScreenPost.getAudioClip() != null) {
                    if (homeScreenPost.getAudioClip().isContentFromChannel()) {
                        // Builds the channel object from three of the clip channel's fields, in
                        // the order title, logo thumb URL, id.
                        HomeScreenChannel homeScreenChannel = new HomeScreenChannel(
                                homeScreenPost.getAudioClip().getChannel().getTitle(),
                                homeScreenPost.getAudioClip().getChannel().getLogoThumbImageUrl(),
                                homeScreenPost.getAudioClip().getChannel().getId());
                        mOnItemClickListener.onChannelFromClipClicked(
                                homeScreenChannel, holder.getAdapterPosition(), mIsItPromos);

                    } else if (homeScreenPost.getAudioClip().isContentFromUser()){
                        // The clip's link id is what is reported as the userId argument.
                        mOnItemClickListener.onUserFromClipClicked(
                                homeScreenPost.getAudioClip().getLinkId(), holder.getAdapterPosition(), mIsItPromos);
                    }
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so one post gets a new id whenever it moves.
        return position;
    }

    @Override
    public int getItemCount() {
        return mHomeScreenPosts.size();
    }
}
