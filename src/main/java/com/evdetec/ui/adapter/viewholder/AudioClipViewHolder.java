/*
 * Holds direct references to the views of one audio clip row, looked up once when the holder is
 * created so binding code reads them through getters instead of searching the view tree. The super
 * call runs the BaseViewHolder lookups first, so the shared image, overflow and download views are
 * available as well.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;

public class AudioClipViewHolder extends BaseViewHolder {

	private ImageView mMainImageView;

	private ImageView mCreatorView;

	private TextView mTitleView;

	private TextView mChannelView;

	private TextView mLocationView;

	private View mDragView;

	private View mContainerView;

	private TextView mUploadTimeView;

	private TextView mDurationView;

	private TextView mNumberOfCommentsView;

    private TextView mNumberOfLikesView;

    private View mNumberOfLikesLayout;

    private View mNumberOfCommentsLayout;

	/**
	 * Each cast throws ClassCastException if the layout gives an id to a view of another type; an
	 * id absent from the layout leaves that field, and its getter, null.
	 */
	public AudioClipViewHolder(View itemView) {

		super(itemView);
		mMainImageView = (ImageView) itemView.findViewById(R.id.main_image);
		mCreatorView = (ImageView) itemView.findViewById(R.id.creator_image);
		mTitleView = (TextView) itemView.findViewById(R.id.title);
		mChannelView = (TextView) itemView.findViewById(R.id.channel);
		mUploadTimeView = (TextView) itemView.findViewById(R.id.upload_time);
		mLocationView = (TextView) itemView.findViewById(R.id.location);
		mDurationView = (TextView) itemView.findViewById(R.id.post_duration);
		mDragView = itemView.findViewById(R.id.drag);
		mContainerView = itemView.findViewById(R.id.container);
        mNumberOfLikesView = (TextView) itemView.findViewById(R.id.audio_clip_number_of_likes);
		mNumberOfCommentsView = (TextView) itemView.findViewById(R.id.audio_clip_number_of_comments);
        // The likes and comments counts each have a text view and a separate enclosing layout
        // view, so a count's whole group can be handled apart from its text.
        mNumberOfLikesLayout = itemView.findViewById(R.id.audio_clip_number_of_likes_layout);
        mNumberOfCommentsLayout = itemView.findViewById(R.id.audio_clip_number_of_comments_layout);

	}

	public ImageView getMainImageView() {
		return mMainImageView;
	}

	public ImageView getCreatorView() {
		return mCreatorView;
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

	public View getDragView() {
		return mDragView;
	}

	public View getContainerView() {
		return mContainerView;
	}

	public TextView getUploadTimeView() {
		return mUploadTimeView;
	}

	public TextView getDurationView() {
		return mDurationView;
	}

	public TextView getNumberOfCommentsView() {
		return mNumberOfCommentsView;
	}

    public TextView getNumberOfLikesView() {
        return mNumberOfLikesView;
    }

    public View getNumberOfLikesLayout() {
        return mNumberOfLikesLayout;
    }

    public View getNumberOfCommentsLayout() {
        return mNumberOfCommentsLayout;
    }
}
