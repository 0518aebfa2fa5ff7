/*
 * Looks up views that several list rows share, such as artwork, tick, overflow, delete and
 * download controls, and keeps them for the subclasses and adapters that bind them. Subclass
 * constructors call this one first, so these fields are set before their own lookups.
 */
package com.evdetec.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evdetec.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {

	private ImageView mImageView;

	private ImageView mTickView;

	private ImageView mDownloadedIndicatorView;

    private View mDownloadAudioClipView;

	private View mDownloadAudioClipIndicatorView;

	private View mDeleteView;

	private View mOverflowView;

	private View mArtworkContainer;

	/**
	 * A layout without one of these ids leaves that field null, so a row type lacking the view
	 * yields null from its getter.
	 */
	public BaseViewHolder(View itemView) {
		super(itemView);

		mImageView = (ImageView) itemView.findViewById(R.id.image);
        mTickView = (ImageView) itemView.findViewById(R.id.tick);
		mArtworkContainer = itemView.findViewById(R.id.artwork_container);
		mOverflowView = itemView.findViewById(R.id.overflow);
		mDownloadedIndicatorView = (ImageView) itemView.findViewById(R.id.downloaded_indicator);
		mDeleteView = itemView.findViewById(R.id.delete_message);
		mDownloadAudioClipView = itemView.findViewById(R.id.download_audio_clip);
		mDownloadAudioClipIndicatorView = itemView.findViewById(R.id.download_audio_clip_indicator);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public ImageView getTickView() {
		return mTickView;
	}

	public View getOverflowView() {
		return mOverflowView;
	}

	public View getArtworkContainer() {
		return mArtworkContainer;
	}

	public ImageView getDownloadedIndicatorView() {
		return mDownloadedIndicatorView;
	}

	public View getDeleteView() {
		return mDeleteView;
	}

	public View getDownloadAudioClipView() {
		return mDownloadAudioClipView;
	}

	public View getDownloadAudioClipIndicatorView() {
		return mDownloadAudioClipIndicatorView;
	}
}
