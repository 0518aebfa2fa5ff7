/*
 * Shows search suggestions in a RecyclerView as one title row followed by rows that each hold two
 * suggestions side by side. getItemCount and getItemViewType define that layout,
 * onCreateViewHolder inflates a text row for the title or a two-sided row for items, and
 * onBindViewHolder hands item rows to bindItems. bindItems maps a row back to list indices, loads
 * thumbnails through Picasso, and forwards clicks to the listener field, which
 * setOnItemClickListener can replace at any time.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.SearchSuggestion;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.LeftRightImageItemViewHolder;
import com.evdetec.ui.adapter.viewholder.SimpleListItemViewHolder;
import com.evdetec.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchSuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = SearchSuggestionsAdapter.class.getSimpleName();

	public static final int TYPE_TITLE = 0;

	public static final int TYPE_ITEM = 1;

	/**
	 * The empty default is overwritten by the constructor, so the list passed in must be non-null
	 * or getItemCount throws; the adapter reads the caller's list object on every count and bind.
	 */
	private ArrayList<SearchSuggestion> mSearchSuggestions = new ArrayList<>(0);

	private Context mContext;

	private OnItemClickListener mOnItemClickListener;

	public SearchSuggestionsAdapter(Context context, ArrayList<SearchSuggestion> searchSuggestions,
		OnItemClickListener onItemClickListener) {

		mContext = context;
		mSearchSuggestions = searchSuggestions;
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public final int getItemViewType(int position) {
		// Only row 0 is the title; every other position is reported as an item row.
		return position == 0 ? TYPE_TITLE : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {

		LogUtils.d(TAG, "onCreateViewHolder >>>");
		final RecyclerView.ViewHolder viewHolder;
		if (viewType == TYPE_ITEM) {
			// Inflating with attachToRoot false leaves attaching the row to the RecyclerView.
			viewHolder = new LeftRightImageItemViewHolder(LayoutInflater.from(mContext)
				.inflate(R.layout.list_item_double_search_suggestion, viewGroup, false));
		} else if (viewType == TYPE_TITLE) {
			viewHolder = new SimpleListItemViewHolder(LayoutInflater.from(mContext)
				.inflate(android.R.layout.simple_list_item_1, viewGroup, false));
		} else {
			throw new RuntimeException("Unknown adapter view type");
		}

		LogUtils.d(TAG, "<<< onCreateViewHolder");
		return viewHolder;
	}

	/**
	 * Fills both halves of one item row from two consecutive list entries; the right half is shown
	 * only when a second entry exists.
	 */
	private void bindItems(final LeftRightImageItemViewHolder viewHolder, final int position) {

		LogUtils.d(TAG, "bindChannelItems >>>");
		// Row 0 is the title; each following row shows two suggestions
		final int channelPositionNormalized = (position - 1) * 2;

		LogUtils.d(TAG, "bindChannelItems Left Position: " + position);
		// Example with five suggestions: row 1 reads indices 0 and 1, row 2 reads 2 and 3, and row
		// 3 reads index 4 only.
		final SearchSuggestion searchSuggestionLeft = mSearchSuggestions.get(channelPositionNormalized);
		Picasso
			.with(mContext)
			.load(searchSuggestionLeft.getThumbImageUrl())
			.placeholder(R.drawable.img_placeholder)
			.into(viewHolder.getLeftImageView());

		viewHolder.getLeftTitle().setText(searchSuggestionLeft.getTitle());

		// The handler is replaced on every bind, and it reports the row position rather than the
		// list index, so receivers tell the two sides apart by the view and item arguments.
		viewHolder.getLeftContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The field is read at click time, so a listener set after binding still receives
				// clicks, and a null listener drops them.
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClicked(viewHolder.getLeftContainer(), position, searchSuggestionLeft);
				}
			}
		});

		// In the five-entry example, row 3 starts at index 4 and 4 + 1 < 5 fails, so the right
		// half is hidden.
		if (channelPositionNormalized + 1 < mSearchSuggestions.size()) {
			LogUtils.d(TAG, "bindChannelItems Right Position: " + position);
			final SearchSuggestion searchSuggestionRight = mSearchSuggestions.get(channelPositionNormalized + 1);
			// Setting VISIBLE is needed because a recycled holder may still carry GONE from an
			// earlier odd last row.
			viewHolder.getRightContainer().setVisibility(View.VISIBLE);
			Picasso
				.with(mContext)
				.load(searchSuggestionRight.getThumbImageUrl())
				.placeholder(R.drawable.img_placeholder)
				.into(viewHolder.getRightImageView());

			viewHolder.getRightTitle().setText(searchSuggestionRight.getTitle());

			viewHolder.getRightContainer().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener
							.onItemClicked(viewHolder.getRightContainer(), position, searchSuggestionRight);
					}
				}
			});
		} else {
			viewHolder.getRightContainer().setVisibility(View.GONE);
		}

		LogUtils.d(TAG, "<<< bindChannelItems");
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

		LogUtils.d(TAG, "onBindViewHolder >>>");

		// The view type is taken from the position argument, which stays valid while adapter
		// updates are pending.
		if (getItemViewType(position) == TYPE_ITEM) {
			// The cast holds because onCreateViewHolder builds a LeftRightImageItemViewHolder for
			// every TYPE_ITEM row.
			bindItems((LeftRightImageItemViewHolder) viewHolder, position);
		} else if (getItemViewType(position) == TYPE_TITLE) {
			((SimpleListItemViewHolder) viewHolder).getTitleView().setTypeface(
				Typeface.createFromAsset(
					mContext.getAssets(),
					"fonts/Lato-Bold.ttf"
				)
			);
			((SimpleListItemViewHolder) viewHolder).getTitleView().setText(mContext.getString(R.string.suggestions));
		} else {
			throw new RuntimeException("Illegal position with unknown adapter view type");
		}

		LogUtils.d(TAG, "<<< onBindViewHolder");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {

		// Half the suggestions rounded up plus the title row: 5 entries give ceil(2.5) + 1 = 4
		// rows, and an empty list gives 1, the title alone.
		int itemCount = (int) Math.ceil(mSearchSuggestions.size() / 2.0) + 1;

		LogUtils.d(TAG, "ItemCount = " + itemCount);

		return itemCount;
	}
}
