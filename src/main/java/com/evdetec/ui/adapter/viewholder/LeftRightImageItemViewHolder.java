package com.evdetec.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;

/**
 * Row with two side-by-side items. It does not extend BaseViewHolder, so shared views such as the
 * overflow button are not available.
 */
public class LeftRightImageItemViewHolder extends RecyclerView.ViewHolder {

	/**
	 * The Left Title View.
	 */
	private TextView mLeftTitle;

	/**
	 * The Right Title View.
	 */
	private TextView mRightTitle;

	/**
	 * The Left Container View.
	 */
	private View mLeftContainer;

	/**
	 * The Right Container View.
	 */
	private View mRightContainer;

	/**
	 * The ImageView for the search suggestion.
	 */
	private ImageView mImageViewLeft;

	/**
	 * The ImageView for the search suggestion.
	 */
	private ImageView mImageViewRight;

	/**
	 * Constructor
	 *
	 * @param itemView The view for the ViewHolder
	 */
	public LeftRightImageItemViewHolder(View itemView) {
		super(itemView);
		mLeftTitle = (TextView) itemView.findViewById(R.id.left_title);
		mRightTitle = (TextView) itemView.findViewById(R.id.right_title);
		mLeftContainer = itemView.findViewById(R.id.left_container);
		// The right container is the view SearchSuggestionsAdapter hides when a row has only one
		// suggestion.
		mRightContainer = itemView.findViewById(R.id.right_container);
		mImageViewLeft = (ImageView) itemView.findViewById(R.id.image_left);
		mImageViewRight = (ImageView) itemView.findViewById(R.id.image_right);
	}

	public ImageView getLeftImageView() {
		return mImageViewLeft;
	}

	public ImageView getRightImageView() {
		return mImageViewRight;
	}

	public View getLeftContainer() {
		return mLeftContainer;
	}

	public View getRightContainer() {
		return mRightContainer;
	}

	public TextView getLeftTitle() {
		return mLeftTitle;
	}

	public TextView getRightTitle() {
		return mRightTitle;
	}
}
