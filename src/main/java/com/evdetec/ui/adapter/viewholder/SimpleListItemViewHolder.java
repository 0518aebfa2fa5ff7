/*
 * Holds the row's text1 view, looked up once when the holder is built, so binding code can set the
 * title without searching the row again.
 */
package com.evdetec.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Row of android.R.layout.simple_list_item_1, used for section titles.
 */
public class SimpleListItemViewHolder extends RecyclerView.ViewHolder {

    private TextView mTitleView;

    public SimpleListItemViewHolder(View itemView) {
        super(itemView);
        // If the row has no text1 view, the title view is null.
        mTitleView = (TextView) itemView.findViewById(android.R.id.text1);
    }

    public TextView getTitleView() {
        return mTitleView;
    }
}
