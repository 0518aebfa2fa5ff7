/*
 * Click callbacks for recommended channel rows: a tap on the row, or on its overflow control with
 * that control as anchor.
 */
package com.evdetec.ui.adapter.listener;

import android.os.Parcelable;
import android.view.View;

public interface OnRecommendedChannelItemClickListener {

	void onItemClicked(View view, final int position, final Parcelable recommendedChannel);

	void onItemOverflowClicked(final int position, final Parcelable item, View anchor);
}
