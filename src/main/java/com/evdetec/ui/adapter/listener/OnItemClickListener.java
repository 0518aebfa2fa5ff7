/*
 * Callback that row adapters call when a row, its overflow control or its download button is
 * tapped; SearchSuggestionsAdapter calls onItemClicked with the tapped side and the row position.
 */
package com.evdetec.ui.adapter.listener;

import android.os.Parcelable;
import android.view.View;

import com.evdetec.ui.adapter.viewholder.BaseViewHolder;

public interface OnItemClickListener {

	void onItemClicked(View view, final int position, final Parcelable item);

	void onItemOverflowClicked(final int position, final Parcelable item, View anchor);

	void onDownloadButtonClicked(final int position, Parcelable item, BaseViewHolder baseViewHolder);
}
