/*
 * Shows a list of selectable categories, optionally headed by a title row taken from a string
 * resource. mTitleResId decides whether that row exists, and getItemViewType, getItem,
 * getItemCount, getItemId and getItemColSpan all shift positions by one when it does. Binding a
 * category loads its banner through Picasso, tinted with a gradient and shown without a scrim only
 * when the category is selected. Tapping a row toggles the Category object itself, rebinds that
 * row and then calls the OnItemClickListener. changeData swaps in a new list, prefetches its
 * banners and redraws everything.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.Category;
import com.evdetec.bitmap.GradientBlendingTransformation;
import com.evdetec.ui.adapter.viewholder.CategoryViewHolder;
import com.evdetec.ui.adapter.viewholder.TooltipViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = CategoriesAdapter.class.getSimpleName();

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_TITLE = 1;

    private Context mContext;
    private ArrayList<Category> mCategories = new ArrayList<>(0);
    private OnItemClickListener mOnItemClickListener;
    /**
     * String resource id for the title row. Any value above 0 adds a title row at position 0,
     * while the default -1 (or 0) means there is no title and the list holds only categories.
     */
    private int mTitleResId = -1;

    public interface OnItemClickListener {

        void onItemClicked(int position);
    }

    public CategoriesAdapter(Context context, int titleResId, ArrayList<Category> categories,  OnItemClickListener onItemClickListener) {
        mCategories = categories;
        mContext = context;
        mOnItemClickListener = onItemClickListener;
        mTitleResId = titleResId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                return new CategoryViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_category, viewGroup, false));
            case TYPE_TITLE:
                return new TooltipViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_tooltip, viewGroup, false));
            default:
                throw new RuntimeException("Unknown adapter view type");
        }
    }

    // When a title is shown it occupies position 0, shifting the categories by one
    private Category getItem(int position) {
        // Example: with a title and three categories, position 2 maps to list index 1; without a
        // title, position 2 maps to index 2.
        return mCategories.get(position - ((mTitleResId > 0)?1:0));
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 can be the title, and only when mTitleResId is above 0; every other
        // position is a category.
        return position == 0 && mTitleResId > 0 ? TYPE_TITLE: TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            bindItem((CategoryViewHolder) viewHolder, position);
        } else if (getItemViewType(position) == TYPE_TITLE) {
            bindTitle((TooltipViewHolder) viewHolder, position);
        } else {
            throw new RuntimeException("Illegal position with unknown adapter view type");
        }
    }

    private void bindTitle(TooltipViewHolder viewHolder, int position) {
        viewHolder.getTitleView().setText(mTitleResId);
    }

    private void bindItem(final CategoryViewHolder viewHolder, int position) {
        final Category category = getItem(position);
        // The selection state drives the checked container, the scrim and the image treatment
        // together, so all three must be set on every bind for recycled holders to stay
        // consistent.
        viewHolder.getContainer().setChecked(category.isSelected());
        viewHolder.getTitleView().setText(category.getTitle());
        // A selected category hides the scrim and blends the banner with the category's gradient;
        // an unselected one shows the scrim over the untinted banner.
        if (category.isSelected()) {
            viewHolder.getScrimView().setVisibility(View.GONE);
            Picasso.with(mContext)
                    .load(category.getBannerImageURL())
                    .placeholder(R.drawable.transparent_layout)
                    .transform(new GradientBlendingTransformation(category.getGradientStart(), category.getGradientEnd()))
                    .into(viewHolder.getImageView());
        } else {
            viewHolder.getScrimView().setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load(category.getBannerImageURL())
                    .placeholder(R.drawable.transparent_layout)
                    .into(viewHolder.getImageView());
        }
        // The listener is reattached on every bind and captures this category, so a recycled
        // holder toggles the item it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category.toggle();
                // The checked state is set at once for immediate feedback; notifyItemChanged then
                // rebinds the row so the scrim and image match the new state.
                viewHolder.getContainer().setChecked(category.isSelected());
                int position = viewHolder.getAdapterPosition();
                // If the holder has no adapter position, the toggle above has already taken effect
                // but neither the rebind nor the listener callback happens.
                if (position != RecyclerView.NO_POSITION) {
                    CategoriesAdapter.this.notifyItemChanged(position);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: three categories with a title give 4 rows; without a title they give 3.
        return mCategories.size() + ((mTitleResId > 0) ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        if (getItemViewType(position) == TYPE_TITLE) {
            // The title row is not backed by a Category, so it reports no stable id.
            return RecyclerView.NO_ID;
        }
        return getItem(position).getId();
    }

    public void changeData(ArrayList<Category> categories) {
        // The new list replaces the old reference. Picasso's fetch loads each banner into its
        // cache without a target view, and then the whole list is redrawn.
        this.mCategories = categories;
        preFetchImages(categories);
        this.notifyDataSetChanged();
    }

    private void preFetchImages(ArrayList<Category> categories) {
        for (Category category : categories) {
            Picasso.with(mContext)
                    .load(category.getBannerImageURL())
                    .fetch();
        }
    }

    /**
     * Column span for a row: the title spans 2 columns and each category spans 1.
     */
    public int getItemColSpan(int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                return 1;
            case TYPE_TITLE:
                return 2;
            default:
                throw new RuntimeException("Illegal position with unknown adapter view type");
        }
    }
}
