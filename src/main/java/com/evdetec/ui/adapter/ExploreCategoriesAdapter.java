/*
 * Shows every category as a gradient-tinted banner with a title, using one row type and no header.
 * Rows are bound only while their holder has an adapter position. A tap reports the view, the
 * position and the Category to the OnItemClickListener.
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
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.ExploreCategoryViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExploreCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ExploreCategoriesAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<Category> mCategories = new ArrayList<>(0);
    private OnItemClickListener mOnItemClickListener;

    public ExploreCategoriesAdapter(Context context, ArrayList<Category> categories, OnItemClickListener onItemClickListener) {
        mCategories = categories;
        mContext = context;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ExploreCategoryViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_explore_category, viewGroup, false));
    }

    private Category getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ExploreCategoryViewHolder) viewHolder, position);
    }

    private void bindItem(final ExploreCategoryViewHolder viewHolder, int position) {
        final int itemPosition = viewHolder.getAdapterPosition();
        // A holder without an adapter position is left unbound.
        if (itemPosition != RecyclerView.NO_POSITION) {
            final Category category = getItem(viewHolder.getAdapterPosition());
            viewHolder.getTitleView().setText(category.getTitle());
            // Every banner gets the category's gradient blending, unlike CategoriesAdapter, which
            // applies it only to selected categories.
            Picasso.with(mContext)
                    .load(category.getBannerImageURL())
                    .placeholder(R.drawable.img_placeholder)
                    .transform(new GradientBlendingTransformation(category.getGradientStart(), category.getGradientEnd()))
                    .into(viewHolder.getImageView());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position passed is the one captured when the row was bound.
                        mOnItemClickListener.onItemClicked(viewHolder.itemView, itemPosition, category);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the categories themselves and are read straight from the list, since there
        // are no extra rows to offset.
        return mCategories.get(position).getId();
    }
}
