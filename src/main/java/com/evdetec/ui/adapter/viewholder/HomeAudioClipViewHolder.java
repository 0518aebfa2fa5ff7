/*
 * Keeps the title, channel and location text views of a home audio clip row, plus the shared
 * BaseViewHolder views; each of these ids must name a TextView.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evdetec.R;

public class HomeAudioClipViewHolder extends BaseViewHolder {

	private TextView mTitleView;

	private TextView mChannelView;

	private TextView mLocationView;

	public HomeAudioClipViewHolder(View itemView) {
		super(itemView);
		mTitleView = (TextView) itemView.findViewById(R.id.title);
		mChannelView = (TextView) itemView.findViewById(R.id.channel);
		mLocationView = (TextView) itemView.findViewById(R.id.location);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public TextView getChannelView() {
		return mChannelView;
	}

	public TextView getLocationView() {
		return mLocationView;
	}
}
