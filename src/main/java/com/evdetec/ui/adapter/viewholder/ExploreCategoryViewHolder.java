/*
 * Keeps the title, scrim and container views of a category row on the explore screen, on top of
 * the BaseViewHolder lookups.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.R;

public class ExploreCategoryViewHolder extends BaseViewHolder {

	private TextView mTitleView;

	private View mScrimView;

	private RelativeLayout mContainerView;

	public ExploreCategoryViewHolder(View itemView) {
		super(itemView);
		mTitleView = (TextView) itemView.findViewById(R.id.title);
		mScrimView = itemView.findViewById(R.id.scrim_view);
		// The container id must belong to a RelativeLayout, or the cast throws when the holder is
		// built.
		mContainerView = (RelativeLayout) itemView.findViewById(R.id.container);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public View getScrimView() {
		return mScrimView;
	}

	public RelativeLayout getContainer() {
		return mContainerView;
	}
}
