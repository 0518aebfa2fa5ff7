/*
 * Keeps the title text and banner image of a channel row alongside the shared BaseViewHolder
 * views.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;

public class ChannelViewHolder extends BaseViewHolder {

	private TextView mTitleView;

	private ImageView mBannerView;

	public ChannelViewHolder(View itemView) {
		super(itemView);
		mTitleView = (TextView) itemView.findViewById(R.id.title);
		// A layout without a banner id leaves getBannerView returning null.
		mBannerView = (ImageView) itemView.findViewById(R.id.banner);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public ImageView getBannerView() {
		return mBannerView;
	}
}
