/*
 * Keeps the card, title, title container and artwork views of one followed-item row, found once
 * after the BaseViewHolder lookups.
 */
package com.evdetec.ui.adapter.viewholder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;

public class FollowViewHolder extends BaseViewHolder {

	private CardView mCardView;

	private TextView mTitleView;

	private ImageView mArtwork;

	private View mTitleTextContainer;

	public FollowViewHolder(View itemView) {
		super(itemView);
		mTitleTextContainer = itemView.findViewById(R.id.text_container);
		mTitleView = (TextView) itemView.findViewById(R.id.title);
		mArtwork = (ImageView) itemView.findViewById(R.id.artwork);
		// card_view must be a support-library CardView in the layout, otherwise this cast throws.
		mCardView = (CardView) itemView.findViewById(R.id.card_view);
	}

	public View getTitleTextContainer() {
		return mTitleTextContainer;
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public ImageView getArtwork() {
		return mArtwork;
	}

	public CardView getCardView() {
		return mCardView;
	}
}
