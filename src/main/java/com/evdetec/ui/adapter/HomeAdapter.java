/*
 * Builds the home screen as one vertical list of fixed rows followed by category rows. Positions
 * 0–9 are the tip, the featured-post row with its title, recommended posts, recently played
 * channels, pinned channels and the "your interests" title. After them come the liked categories,
 * an "all categories" title and every category. getItemViewType maps a position to a row kind, and
 * onCreateViewHolder turns that kind into a layout. That layout is a blank placeholder when the
 * matching content flag is false. onBindViewHolder fills each row, and each horizontal row gets
 * its own nested RecyclerView whose scroll position is remembered across rebinds.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.Category;
import com.evdetec.api.datatype.HomeScreenChannel;
import com.evdetec.api.datatype.HomeScreenPost;
import com.evdetec.bitmap.GradientBlendingTransformation;
import com.evdetec.ui.adapter.viewholder.ExploreCategoryViewHolder;
import com.evdetec.ui.adapter.viewholder.HomeTipsViewHolder;
import com.evdetec.ui.adapter.viewholder.PromosHorizontalViewHolder;
import com.evdetec.ui.adapter.viewholder.SimpleListItemViewHolder;
import com.evdetec.util.AnimationUtils;
import com.evdetec.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for the home screen menu view.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HomeAdapter.class.getSimpleName();
    // Fixed rows before and between the category lists
    private static final int NUMBER_OF_ITEMS = 11;
    /**
     * View type values match the positions of the fixed rows, so type N is the row at position N
     * for N from 0 to 9; the category row and the "all categories" title come after these
     * positions.
     */
    private static final int TYPE_ITEM_TIPS = 0;
    private static final int TYPE_ITEM_PROMO_TITLE = 1;
    private static final int TYPE_ITEM_PROMO_POSTS = 2;
    private static final int TYPE_ITEM_RECOMMENDED_TITLE = 3;
    private static final int TYPE_ITEM_RECOMMENDED_POSTS = 4;
    /**
     * These two constants are public, unlike the other view types.
     */
    public static final int TYPE_ITEM_RECENTLY_PLAYED_CHANNELS_TITLE = 5;
    public static final int TYPE_ITEM_RECENTLY_PLAYED_CHANNELS = 6;
    private static final int TYPE_ITEM_PINNED_CHANNELS_TITLE = 7;
    private static final int TYPE_ITEM_PINNED_CHANNELS = 8;
    private static final int TYPE_ITEM_YOUR_INTERESTS_TITLE = 9;
    private static final int TYPE_ITEM_CATEGORY = 10;
    private static final int TYPE_ITEM_ALL_CATEGORIES_TITLE = 11;
    // Vars
    private int mPromoItemsScrollPosition = 0;
    /**
     * First fully visible item of each horizontal row, saved while the user scrolls and restored
     * on the next bind so a recycled row reopens where it was left.
     */
    private int mRecentlyPlayedChannelsScrollPosition = 0;
    private int mRecommendedPostsScrollPosition = 0;
    private int mPinnedChannelsScrollPosition = 0;
    /**
     * Liked categories fill positions from 10 up; all categories fill the positions after the "all
     * categories" title.
     */
    private ArrayList<Category> mAllCategories;
    private ArrayList<Category> mLikedCategories;
    private Context mContext;
    private final Typeface mTypeface;
    /**
     * The promo, recommended and pinned adapters are built once and reused on every bind; the
     * recently played adapter is instead built fresh in each bind.
     */
    private HomePostsAdapter mHomePromosAdapter;
    private HomePostsAdapter mHomeRecommendedAdapter;
    private HomeChannelsAdapter mHomePinnedChannelsAdapter;
    private Listeners.OnItemClickListener mOnItemClickListener;
    /**
     * Index of the tip to show, 0 to 3; any negative value hides the tip row.
     */
    private int mTip;
    /**
     * Content flags, computed once in the constructor and used to choose between a real row and an
     * empty placeholder.
     */
    private boolean mUserHasPinnedChannels;
    private boolean mUserHasRecommendedPosts;
    private boolean mUserHasRecentlyPlayedChannels;

    // Constructor
    public HomeAdapter(final Context context, final ArrayList<Category> allCategories, final ArrayList<Category> categories, final ArrayList<HomeScreenPost> promosPosts, final ArrayList<HomeScreenPost> recommendedPosts, final Listeners.OnItemClickListener onItemClickListener, final int mTip) {
        mAllCategories = allCategories;
        mLikedCategories = categories;
        mContext = context;
        mOnItemClickListener = onItemClickListener;
        mHomePromosAdapter = new HomePostsAdapter(mContext, promosPosts, mOnItemClickListener, true);
        mHomeRecommendedAdapter = new HomePostsAdapter(mContext, recommendedPosts, mOnItemClickListener, false);
        // The pinned list is read from shared preferences once here, so the pinned row shows this
        // snapshot until a new HomeAdapter is built.
        mHomePinnedChannelsAdapter = new HomeChannelsAdapter(mContext, SharedPrefs.getInstance().getChannelPinnedList(), mOnItemClickListener, HomeChannelsAdapter.Type.PINNED_CHANNELS);
        // One bold typeface, loaded from assets, is shared by every section title and the tip's
        // close button.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
        this.mTip = mTip;
        // Must run before the first layout, since onCreateViewHolder and onBindViewHolder both
        // branch on the flags it sets.
        checkWhichContentToDisplay();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        LogUtils.d(TAG, "onCreateViewHolder >>>");
        RecyclerView.ViewHolder viewHolder;
        // The view type chooses the layout; rows whose content is absent get the empty_view layout
        // wrapped in a PromosHorizontalViewHolder so the position still exists but takes no
        // content.
        switch (i) {
            case TYPE_ITEM_TIPS:
                // mTip is read when the holder is created, so a tip row made while mTip was
                // negative stays an empty placeholder.
                if (mTip >= 0) {
                    viewHolder = new HomeTipsViewHolder(LayoutInflater.from(mContext)
                            .inflate(R.layout.home_tips, viewGroup, false));
                } else {
                    viewHolder = new PromosHorizontalViewHolder(
                            LayoutInflater.from(mContext).inflate(R.layout.empty_view, viewGroup, false));
                }
                break;
            case TYPE_ITEM_PROMO_TITLE:
            case TYPE_ITEM_YOUR_INTERESTS_TITLE:
            case TYPE_ITEM_ALL_CATEGORIES_TITLE:
                viewHolder = new SimpleListItemViewHolder(LayoutInflater.from(mContext)
                        .inflate(android.R.layout.simple_list_item_1, viewGroup, false));
                break;
            case TYPE_ITEM_PROMO_POSTS:
                viewHolder = new PromosHorizontalViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_promos_horizontal, viewGroup, false));
                break;
            case TYPE_ITEM_RECOMMENDED_TITLE:
                // Title and posts rows share the same flag, so both are real or both are
                // placeholders.
                if (mUserHasRecommendedPosts) {
                    viewHolder = new SimpleListItemViewHolder(LayoutInflater.from(mContext)
                            .inflate(android.R.layout.simple_list_item_1, viewGroup, false));
                } else {
                    viewHolder = new PromosHorizontalViewHolder(
                            LayoutInflater.from(mContext).inflate(R.layout.empty_view, viewGroup, false));
                }
                break;
            case TYPE_ITEM_RECOMMENDED_POSTS:
                if (mUserHasRecommendedPosts) {
                    viewHolder = new PromosHorizontalViewHolder(LayoutInflater.from(mContext)
                            .inflate(R.layout.list_item_promos_horizontal, viewGroup, false));
                } else {
                    viewHolder = new PromosHorizontalViewHolder(
                            LayoutInflater.from(mContext).inflate(R.layout.empty_view, viewGroup, false));
                }
                break;
            case TYPE_ITEM_RECENTLY_PLAYED_CHANNELS_TITLE:
                if(mUserHasRecentlyPlayedChannels) {
                    viewHolder = new SimpleListItemViewHolder(LayoutInflater.from(mContext)
                            .inflate(android.R.layout.simple_list_item_1, viewGroup, false));
                } else {
                    viewHolder = new PromosHorizontalViewHolder(
                            LayoutInflater.from(mContext).inflate(R.layout.empty_view, viewGroup, false));
                }
                break;
            case TYPE_ITEM_RECENTLY_PLAYED_CHANNELS:
                if (mUserHasRecentlyPlayedChannels) {
                    viewHolder = new PromosHorizontalViewHolder(LayoutInflater.from(mContext)
                            .inflate(R.layout.list_channels_pinned_horizontal, viewGroup, false));
                } else {
                    viewHolder = new PromosHorizontalViewHolder(
                            LayoutInflater.from(mContext).inflate(R.layout.empty_view, viewGroup, false));
                }
                break;
            case TYPE_ITEM_PINNED_CHANNELS_TITLE:
                if(mUserHasPinnedChannels) {
                    viewHolder = new SimpleListItemViewHolder(LayoutInflater.from(mContext)
                            .inflate(android.R.layout.simple_list_item_1, viewGroup, false));
                } else {
                    viewHolder = new PromosHorizontalViewHolder(
                            LayoutInflater.from(mContext).inflate(R.layout.empty_view, viewGroup, false));
                }
                break;
            case TYPE_ITEM_PINNED_CHANNELS:
                if (mUserHasPinnedChannels) {
                    viewHolder = new PromosHorizontalViewHolder(LayoutInflater.from(mContext)
                            .inflate(R.layout.list_channels_pinned_horizontal, viewGroup, false));
                } else {
                    viewHolder = new PromosHorizontalViewHolder(
                            LayoutInflater.from(mContext).inflate(R.layout.empty_view, viewGroup, false));
                }
                break;
            case TYPE_ITEM_CATEGORY:
                viewHolder = new ExploreCategoryViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_explore_category, viewGroup, false));
                break;
            default:
                // Cannot be reached through getItemViewType, which only returns types 0 to 11, and
                // type 11 is handled above.
                throw new RuntimeException("Unknown adapter view type");
        }
        LogUtils.d(TAG, "<<< onCreateViewHolder");
        return viewHolder;
    }

    /**
     * Presence of recommendations, pinned channels and recently played channels decides which
     * optional rows are filled.
     */
    private void checkWhichContentToDisplay() {
        mUserHasPinnedChannels = userHasPinnedChannels();
        mUserHasRecommendedPosts = userHasRecommendedPosts();
        // Only this check has no null test, so getRecentlyPlayedChannelsList must return a list.
        mUserHasRecentlyPlayedChannels = AppUsageSharedPrefs.getInstance().getRecentlyPlayedChannelsList().size() > 0;
    }

    private boolean userHasRecommendedPosts() {
        ArrayList<HomeScreenPost> recommendationList = SharedPrefs.getInstance().getRecommendations();
        // True only for a non-null list with at least one item; null gives false through the first
        // operand.
        return recommendationList != null && (recommendationList == null || recommendationList.size() != 0);
    }

    private boolean userHasPinnedChannels() {
        ArrayList<HomeScreenChannel> channelPinnedList = SharedPrefs.getInstance().getChannelPinnedList();
        return channelPinnedList != null && (channelPinnedList == null || channelPinnedList.size() != 0);
    }

    @Override
    public final int getItemViewType(final int position) {
        // Positions 0 to 9 map directly to the fixed row types.
        switch (position) {
            case 0:
                return TYPE_ITEM_TIPS;
            case 1:
                return TYPE_ITEM_PROMO_TITLE;
            case 2:
                return TYPE_ITEM_PROMO_POSTS;
            case 3:
                return TYPE_ITEM_RECOMMENDED_TITLE;
            case 4:
                return TYPE_ITEM_RECOMMENDED_POSTS;
            case 5:
                return TYPE_ITEM_RECENTLY_PLAYED_CHANNELS_TITLE;
            case 6:
                return TYPE_ITEM_RECENTLY_PLAYED_CHANNELS;
            case 7:
                return TYPE_ITEM_PINNED_CHANNELS_TITLE;
            case 8:
                return TYPE_ITEM_PINNED_CHANNELS;
            case 9:
                return TYPE_ITEM_YOUR_INTERESTS_TITLE;
            default:
                // With 3 liked categories, positions 10, 11 and 12 are liked categories, 13 is the
                // "all categories" title, and 14 onward are all categories.
                if(position < 10 + mLikedCategories.size()) {
                    return TYPE_ITEM_CATEGORY;
                }
                else if (position == 10 + mLikedCategories.size()){
                    return TYPE_ITEM_ALL_CATEGORIES_TITLE;
                } else {
                    return TYPE_ITEM_CATEGORY;
                }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // The type is computed from the position argument.
        switch (getItemViewType(position)) {
            case TYPE_ITEM_TIPS:
                // Each tip value picks a message and an icon; -1 as the icon means no icon, and
                // any other mTip value, such as -1 after hideTip, leaves the row unbound.
                switch (mTip) {
                    case 0:
                        setTipLayout(viewHolder, mContext.getString(R.string.download_tip),
                                mContext.getString(R.string.close_tip), R.drawable.ic_download_grey_24dp);
                        break;
                    case 1:
                        setTipLayout(viewHolder, mContext.getString(R.string.pin_podcasts_tip),
                                mContext.getString(R.string.close_tip), R.drawable.ab_ic_pin_grey);
                        break;
                    case 2:
                        setTipLayout(viewHolder, mContext.getString(R.string.playlists_tip),
                                mContext.getString(R.string.close_tip), -1);
                        break;
                    case 3:
                        setTipLayout(viewHolder, mContext.getString(R.string.change_profile_pic_tip),
                                mContext.getString(R.string.close_tip), -1);
                        break;
                    default:
                        break;
                }
                break;
            case TYPE_ITEM_PROMO_TITLE:
                ((SimpleListItemViewHolder) viewHolder).getTitleView().setTypeface(mTypeface);
                ((SimpleListItemViewHolder) viewHolder).getTitleView().setText(mContext.getString(R.string.featured_episodes_home_screen));
                break;
            case TYPE_ITEM_PROMO_POSTS:
                bindPromosItem((PromosHorizontalViewHolder) viewHolder, TYPE_ITEM_PROMO_POSTS);
                break;
            case TYPE_ITEM_RECOMMENDED_TITLE:
                // The instanceof test keeps the cast from failing when this holder was created as
                // a placeholder before the flag became true.
                if(mUserHasRecommendedPosts && viewHolder instanceof SimpleListItemViewHolder) {
                    ((SimpleListItemViewHolder) viewHolder).getTitleView().setTypeface(mTypeface);
                    ((SimpleListItemViewHolder) viewHolder).getTitleView().setText(mContext.getString(R.string.recommended_episode));
                }
                break;
            case TYPE_ITEM_RECOMMENDED_POSTS:
                if (mUserHasRecommendedPosts) {
                    bindPromosItem((PromosHorizontalViewHolder) viewHolder, TYPE_ITEM_RECOMMENDED_POSTS);
                }
                break;
            case TYPE_ITEM_RECENTLY_PLAYED_CHANNELS_TITLE:
                // showRecentlyPlayedChannelsTitle can set the flag after this row's holder was
                // made as a PromosHorizontalViewHolder placeholder; the failed cast is caught and
                // logged so binding goes on.
                try {
                    if (mUserHasRecentlyPlayedChannels) {
                        ((SimpleListItemViewHolder) viewHolder).getTitleView().setTypeface(mTypeface);
                        ((SimpleListItemViewHolder) viewHolder).getTitleView().setText(mContext.getString(R.string.recently_played_podcasts));
                    }
                } catch (ClassCastException e) {
                    LogUtils.e(TAG, "Bad cast");
                }
                break;
            case TYPE_ITEM_RECENTLY_PLAYED_CHANNELS:
                if (mUserHasRecentlyPlayedChannels) {
                    bindRecentlyPlayedChannelItem((PromosHorizontalViewHolder) viewHolder);
                }
                break;
            case TYPE_ITEM_PINNED_CHANNELS_TITLE:
                if(mUserHasPinnedChannels) {
                    ((SimpleListItemViewHolder) viewHolder).getTitleView().setTypeface(mTypeface);
                    ((SimpleListItemViewHolder) viewHolder).getTitleView().setText(mContext.getString(R.string.pinned_podcasts));
                }
                break;
            case TYPE_ITEM_PINNED_CHANNELS:
                if (mUserHasPinnedChannels) {
                    bindPinnedChannelItem((PromosHorizontalViewHolder) viewHolder);
                }
                break;
            case TYPE_ITEM_YOUR_INTERESTS_TITLE:
                ((SimpleListItemViewHolder) viewHolder).getTitleView().setTypeface(mTypeface);
                ((SimpleListItemViewHolder) viewHolder).getTitleView().setText(mContext.getString(R.string.your_interests));
                break;
            case TYPE_ITEM_CATEGORY: {
                // The raw position is passed on so bindCategoryItems can work out which list and
                // which index to use.
                bindCategoryItems((ExploreCategoryViewHolder) viewHolder, position);
                break;
            }
            case TYPE_ITEM_ALL_CATEGORIES_TITLE:
                ((SimpleListItemViewHolder) viewHolder).getTitleView().setTypeface(mTypeface);
                ((SimpleListItemViewHolder) viewHolder).getTitleView().setText(mContext.getString(R.string.all_categories));
                break;
            default:
                // Cannot be reached, because getItemViewType returns only the types handled above.
                throw new RuntimeException("Illegal position with unknown adapter view type");
        }
        LogUtils.d(TAG, "<<< onBindViewHolder");
    }
    private void setTipLayout(final RecyclerView.ViewHolder viewHolder, final String tip, final String tipButton,
                              final int icon) {
        // With -1 the image view is left as the layout defines it, so only tips with an icon make
        // it visible.
        if (icon != -1) {
            ((HomeTipsViewHolder) viewHolder).getTipImageView().setImageResource(icon);
            ((HomeTipsViewHolder) viewHolder).getTipImageView().setVisibility(View.VISIBLE);
        }
        ((HomeTipsViewHolder) viewHolder).getTipTextView().setText(tip);
        ((HomeTipsViewHolder) viewHolder).getCloseTipTextView().setTypeface(mTypeface);
        ((HomeTipsViewHolder) viewHolder).getCloseTipTextView().setText(tipButton);
        ((HomeTipsViewHolder) viewHolder).getCloseTipTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the listener that the tip was closed, then animates the card away; the row
                // itself stays in the list until hideTip rebinds it.
                mOnItemClickListener.onCloseTipClicked();
                AnimationUtils.animateOut(((HomeTipsViewHolder) viewHolder).getCardTipView());
            }
        });
    }

    private void bindCategoryItems(final ExploreCategoryViewHolder viewHolder, final int position) {
        final Category category;
        // Liked categories start at position 10, so position 10 is index 0.
        if(position < 10 + mLikedCategories.size()) {
             category = mLikedCategories.get(position - 10);
        }
        else {
            // Skips the 10 fixed rows, the title row and the liked rows: with 3 liked categories,
            // position 14 gives 14 - 11 - 3 = index 0 of all categories.
            category = mAllCategories.get(position -11 - mLikedCategories.size());
        }

        viewHolder.getTitleView().setText(category.getTitle());
        // Loads the banner image through Picasso, shows a placeholder while it loads and blends
        // the category's two gradient colours into the image.
        Picasso.with(mContext).
                load(category.getBannerImageURL()).
                placeholder(R.drawable.img_placeholder).
                transform(new GradientBlendingTransformation(category.getGradientStart(),
                        category.getGradientEnd())).
                into(viewHolder.getImageView());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the list position, not an index into the category list, along with the
                // row view.
                mOnItemClickListener.onCategoryClicked(category, position, viewHolder.itemView);
            }
        });


    }

    private void bindPromosItem(final PromosHorizontalViewHolder viewHolder, final int typeItemPromoPosts) {
        LogUtils.d(TAG, "bindPromosItem >>>");
        if (viewHolder != null && viewHolder.getPromosRecyclerView() != null) {

            // A new horizontal layout manager is created on each bind; the scroll listener below
            // captures it to read the visible position.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.getPromosRecyclerView().setHasFixedSize(false);
            viewHolder.getPromosRecyclerView().setNestedScrollingEnabled(true);

            viewHolder.getPromosRecyclerView().setLayoutManager(layoutManager);
            // The same posts adapter instance is attached on every rebind, so its items are not
            // rebuilt.
            viewHolder.getPromosRecyclerView().setAdapter(
                    (typeItemPromoPosts == TYPE_ITEM_PROMO_POSTS ?
                            mHomePromosAdapter : mHomeRecommendedAdapter));

            // Restores the last remembered position for this row kind before the listener is
            // added, so the restore does not overwrite the saved value.
            viewHolder.getPromosRecyclerView().scrollToPosition(
                    (typeItemPromoPosts == TYPE_ITEM_PROMO_POSTS ?
                            mPromoItemsScrollPosition : mRecommendedPostsScrollPosition));

            // A recycled holder may still carry a listener from an earlier bind, possibly for the
            // other row kind; clearing it keeps an old listener from writing into the wrong saved
            // position.
            viewHolder.getPromosRecyclerView().clearOnScrollListeners();
            viewHolder.getPromosRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {

                    if(typeItemPromoPosts == TYPE_ITEM_PROMO_POSTS) {
                        // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION
                        // (-1) when no item is fully visible, and that value is stored as is.
                        mPromoItemsScrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    } else if(typeItemPromoPosts == TYPE_ITEM_RECOMMENDED_POSTS) {
                        mRecommendedPostsScrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    }
                }
            });
        }
        LogUtils.d(TAG, "<<< bindPromosItem");
    }

    private void bindRecentlyPlayedChannelItem(final PromosHorizontalViewHolder viewHolder) {
        LogUtils.d(TAG, "bindRecentlyPlayedChannelItem >>>");
        if (viewHolder != null && viewHolder.getPromosRecyclerView() != null) {

            final LinearLayoutManager mRecentlyPlayedChannelsLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            // A new adapter is built from the current recently played list on each bind, so this
            // row reflects the latest list whenever it is rebound.
            final HomeChannelsAdapter mRecentlyPlayedChannelsAdapter = new HomeChannelsAdapter(mContext, AppUsageSharedPrefs.getInstance().getRecentlyPlayedChannelsList(), mOnItemClickListener, HomeChannelsAdapter.Type.RECENTLY_PLAYED_CHANNELS);
            viewHolder.getPromosRecyclerView().setHasFixedSize(false);
            viewHolder.getPromosRecyclerView().setNestedScrollingEnabled(true);

            viewHolder.getPromosRecyclerView().setLayoutManager(mRecentlyPlayedChannelsLayoutManager);
            viewHolder.getPromosRecyclerView().setAdapter(mRecentlyPlayedChannelsAdapter);
            // Restores the position that the listener below saved during earlier scrolls.
            viewHolder.getPromosRecyclerView().scrollToPosition(mRecentlyPlayedChannelsScrollPosition);
            viewHolder.getPromosRecyclerView().clearOnScrollListeners();
            viewHolder.getPromosRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    mRecentlyPlayedChannelsScrollPosition = mRecentlyPlayedChannelsLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
            });
        }
        LogUtils.d(TAG, "<<< bindRecentlyPlayedChannelItem");
    }

    private void bindPinnedChannelItem(final PromosHorizontalViewHolder viewHolder) {
        LogUtils.d(TAG, "bindPinnedChannelItem >>>");
        if (viewHolder != null && viewHolder.getPromosRecyclerView() != null) {

            final LinearLayoutManager mPinnedChannelsLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.getPromosRecyclerView().setHasFixedSize(false);
            viewHolder.getPromosRecyclerView().setNestedScrollingEnabled(true);

            viewHolder.getPromosRecyclerView().setLayoutManager(mPinnedChannelsLayoutManager);
            // Reuses the adapter holding the pinned list that was read in the constructor.
            viewHolder.getPromosRecyclerView().setAdapter(mHomePinnedChannelsAdapter);
            viewHolder.getPromosRecyclerView().scrollToPosition(mPinnedChannelsScrollPosition);
            viewHolder.getPromosRecyclerView().clearOnScrollListeners();
            viewHolder.getPromosRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    mPinnedChannelsScrollPosition = mPinnedChannelsLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
            });
        }
        LogUtils.d(TAG, "<<< bindPinnedChannelItem");
    }

    /**
     * Setting mTip to -1 and rebinding row 0 leaves the tip row unbound, since no tip case matches
     * -1.
     */
    public void hideTip() {
        this.mTip = -1;
        notifyItemChanged(0);
    }

    @Override
    public long getItemId(final int position) {
        // Each row's id is its position.
        return position;
    }

    @Override
    public int getItemCount() {
        // The 11 covers the 10 fixed rows plus the "all categories" title; with 3 liked and 5
        // total categories the count is 19.
        return NUMBER_OF_ITEMS + mLikedCategories.size() + mAllCategories.size();
    }

    /**
     * Only sets the flag and does not notify the list; the change shows up when the affected rows
     * are next bound, and in onCreateViewHolder only for newly created holders.
     */
    public void showRecentlyPlayedChannelsTitle() {
        mUserHasRecentlyPlayedChannels = true;
    }
}
