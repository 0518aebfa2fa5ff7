/*
 * Caches the views of a recommended-channel row: two text views for title and category, and three
 * plain views (scrim, info and text container). Each is looked up once when the holder is built,
 * so binding code reads them through getters instead of searching the view tree on every bind.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evdetec.R;

public class RecommendedChannelViewHolder extends BaseViewHolder{

    private TextView mTitleView;
    private TextView mCategoryView;
    private View mScrimView;
    private View mInfoView;
    private View mTextContainerView;

    /**
     * If an id is missing from the inflated row layout, the matching field stays null and its
     * getter returns null.
     */
    public RecommendedChannelViewHolder(View itemView) {
        super(itemView);
        mTitleView = (TextView) itemView.findViewById(R.id.title);
        mCategoryView = (TextView) itemView.findViewById(R.id.category);
        mScrimView = itemView.findViewById(R.id.scrim_view);
        mInfoView = itemView.findViewById(R.id.info);
        mTextContainerView = itemView.findViewById(R.id.text_container);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getCategoryView() {
        return mCategoryView;
    }

    public View getScrimView() {
        return mScrimView;
    }

    public View getInfoView() {
        return mInfoView;
    }

    public View getTextContainerView() {
        return mTextContainerView;
    }

}
