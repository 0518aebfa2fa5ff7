/*
 * Keeps the title and item-count text views of a playlist row.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;

public class PlaylistViewHolder extends BaseViewHolder {

	private TextView mTitleView;

	private TextView mCountView;

	private ImageView mImageView;

	public PlaylistViewHolder(View itemView) {
		super(itemView);
		mTitleView = (TextView) itemView.findViewById(R.id.title);
		mCountView = (TextView) itemView.findViewById(R.id.count);
		mImageView = (ImageView) itemView.findViewById(R.id.image);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public TextView getCountView() {
		return mCountView;
	}

	/**
	 * Overrides the base getter with a field looked up by the same R.id.image on the same item
	 * view, so findViewById resolves it to the same first matching view the base field holds.
	 */
	@Override
	public ImageView getImageView() {
		return mImageView;
	}
}
