/*
 * Keeps the title, scrim and container views of a category row on top of the BaseViewHolder
 * lookups.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.evdetec.R;

public class CategoryViewHolder extends BaseViewHolder {

	private TextView mTitleView;

	private View mScrimView;

	private Checkable mContainerView;

	public CategoryViewHolder(View itemView) {
		super(itemView);
		mTitleView = (TextView) itemView.findViewById(R.id.title);
		mScrimView = itemView.findViewById(R.id.scrim_view);
		// The container is kept as Checkable, so the layout's container view must implement that
		// interface or construction throws ClassCastException.
		mContainerView = (Checkable) itemView.findViewById(R.id.container);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public View getScrimView() {
		return mScrimView;
	}

	public Checkable getContainer() {
		return mContainerView;
	}
}
