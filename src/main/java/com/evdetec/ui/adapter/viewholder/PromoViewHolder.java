/*
 * Keeps the title, channel, creator image and promo artwork views of a promotional row, looked up
 * once on top of the BaseViewHolder views.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;

public class PromoViewHolder extends BaseViewHolder {

	private TextView mTitleView;

	private TextView mChannelView;

	private ImageView mCreatorImageView;

	private ImageView mPromoImageView;

	public PromoViewHolder(View itemView) {
		super(itemView);
		mTitleView = (TextView) itemView.findViewById(R.id.title);
		mChannelView = (TextView) itemView.findViewById(R.id.channel);
		mCreatorImageView = (ImageView) itemView.findViewById(R.id.location);
		mCreatorImageView = (ImageView) itemView.findViewById(R.id.creator_artwork);
		// The promo image comes from the artwork id, so the layout must give that id to an
		// ImageView.
		mPromoImageView = (ImageView) itemView.findViewById(R.id.artwork);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public TextView getChannelView() {
		return mChannelView;
	}

	public ImageView getCreatorImageView() {
		return mCreatorImageView;
	}

	public ImageView getPromoImageView() {
		return mPromoImageView;
	}
}
