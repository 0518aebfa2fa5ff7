/*
 * Holds a list row whose whole content is a nested RecyclerView. The constructor looks it up once
 * by R.id.recycler_view, so binding code can reuse it through the getter instead of searching the
 * row again.
 */
package com.evdetec.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdetec.R;

public class PromosHorizontalViewHolder extends BaseViewHolder{

    private RecyclerView mPromosRecyclerView;

    public PromosHorizontalViewHolder(View itemView) {
        super(itemView);
        mPromosRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
    }

    public RecyclerView getPromosRecyclerView() {
        return mPromosRecyclerView;
    }
}
