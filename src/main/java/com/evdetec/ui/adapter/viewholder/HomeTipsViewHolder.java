/*
 * Keeps the card, text, close control and image views of a tip card. It extends
 * RecyclerView.ViewHolder directly rather than BaseViewHolder, so it offers none of the shared
 * artwork, overflow or download getters.
 */
package com.evdetec.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;

public class HomeTipsViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Card view.
	 */
	private View mCardTipView;

	/**
	 * Tip text.
	 */
	private TextView mTipTextView;

	/**
	 * Close tip.
	 */
	private TextView mCloseTipTextView;

	/**
	 * Tip image.
	 */
	private ImageView mTipImageView;

	public HomeTipsViewHolder(View itemView) {
		super(itemView);
		mCardTipView = itemView.findViewById(R.id.card_tip_view);
		mTipTextView = (TextView) itemView.findViewById(R.id.tip_text_view);
		// The close control must be a TextView in the layout, as the cast requires.
		mCloseTipTextView = (TextView) itemView.findViewById(R.id.close_tip_text_view);
		mTipImageView = (ImageView) itemView.findViewById(R.id.tip_image_view);
	}

	public TextView getTipTextView() {
		return mTipTextView;
	}

	public TextView getCloseTipTextView() {
		return mCloseTipTextView;
	}

	public View getCardTipView() {
		return mCardTipView;
	}

	public ImageView getTipImageView() {
		return mTipImageView;
	}
}
