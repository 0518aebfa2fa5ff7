/*
 * Keeps the title and channel text views of a draft audio clip row alongside the shared
 * BaseViewHolder views.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evdetec.R;

public class DraftAudioClipViewHolder extends BaseViewHolder {

	private TextView mTitleView;

	private TextView mChannelView;

	/**
	 * Both ids must belong to TextViews in the inflated layout, or the casts throw.
	 */
	public DraftAudioClipViewHolder(View itemView) {
		super(itemView);
		mTitleView = (TextView) itemView.findViewById(R.id.title);
		mChannelView = (TextView) itemView.findViewById(R.id.channel);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public TextView getChannelView() {
		return mChannelView;
	}
}
