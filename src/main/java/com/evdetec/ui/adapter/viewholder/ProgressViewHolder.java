/*
 * Holds the progress bar of a loading row, found by R.id.progress, alongside the shared
 * BaseViewHolder views.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.ProgressBar;

import com.evdetec.R;

public class ProgressViewHolder extends BaseViewHolder {

	private ProgressBar mProgressBarView;

	public ProgressViewHolder(View itemView) {
		super(itemView);
		mProgressBarView = (ProgressBar) itemView.findViewById(R.id.progress);
	}

	public ProgressBar getProgressBarView() {
		return mProgressBarView;
	}
}
