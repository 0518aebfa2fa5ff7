/*
 * Shows a vertical list of categories: either the root categories, or the subcategories of a
 * parent id passed in the arguments. A cursor loader reads them from the categories provider into
 * a list shared with the adapter. Each load refills that list in place, notifies the adapter and
 * swaps the loading animation for the list. A server refresh is requested when the view is
 * created. Tapping an item reports analytics events and opens CategoryActivity for that category.
 */
package com.evdetec.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Category;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.CategoryActivity;
import com.evdetec.ui.adapter.ExploreCategoriesAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.ActivityUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import java.util.ArrayList;

public class ExploreFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, OnItemClickListener {
    private static final String TAG = ExploreFragment.class.getSimpleName();
    /**
     * Loads root categories; used when no positive parent id is passed.
     */
    private static final int LOADER_ID_ROOT = 0;
    /**
     * Loads the children of mCategoryId.
     */
    private static final int LOADER_ID_SUB_CATEGORY = 1;

    private ExploreCategoriesAdapter mExploreCategoriesAdapter;
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<Category> mCategories = new ArrayList<>();
    /**
     * -1 means no parent; it is set from the arguments only when the passed id is above zero.
     */
    private long mCategoryId = -1;
    private RecyclerView mRecyclerView;

    public static ExploreFragment newInstance(Bundle extras) {
        ExploreFragment exploreFragment = new ExploreFragment();
        exploreFragment.setArguments(extras);
        return exploreFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.d(TAG, "onViewCreated >>>");
        mExploreCategoriesAdapter = new ExploreCategoriesAdapter(getActivity(), mCategories, this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(mExploreCategoriesAdapter);
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scrolling is recalculated against the current list on every layout change.
                UiUtils.updateRecyclerViewScrolling(mRecyclerView, mCategories);
            }
        });

        // Requests fresh categories from the server; the loader below reads what the provider
        // holds locally.
        HTTPClient.getInstance().retrieveCategories();

        // A missing, zero or negative id falls back to the root list; initLoader reuses an
        // existing loader with the same id.
        if (getArguments() != null && getArguments().getLong("com.evdetec.ui.activity.CategoryActivity.CATEGORY_ID", -1) > 0) {
            mCategoryId = getArguments().getLong("com.evdetec.ui.activity.CategoryActivity.CATEGORY_ID");
            getLoaderManager().initLoader(LOADER_ID_SUB_CATEGORY, null, this);
        } else {
            getLoaderManager().initLoader(LOADER_ID_ROOT, null, this);
        }

        startLoadingAnimation();
        LogUtils.d(TAG, "<<< onViewCreated");
    }

    private void startLoadingAnimation() {
        // The progress view's background must be an AnimationDrawable, or the cast below fails.
        ImageView mImageViewFilling = (ImageView) getView().findViewById(R.id.progress);

        AnimationDrawable frameAnimation = (AnimationDrawable) mImageViewFilling.getBackground();
        frameAnimation.start();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        switch (id) {
            case LOADER_ID_ROOT:
                loader = new CursorLoader(
                        getActivity(),
                        CategoriesProvider.CONTENT_URI
                                .buildUpon()
                                .appendPath("root")
                                .build(),
                        null,
                        null,
                        null,
                        null
                );
                break;
            case LOADER_ID_SUB_CATEGORY:
                // The parent id goes in as the only selection argument, with no selection string;
                // the "sub_categories" path tells the provider how to apply it.
                loader = new CursorLoader(
                        getActivity(),
                        CategoriesProvider.CONTENT_URI
                                .buildUpon()
                                .appendPath("sub_categories")
                                .build(),
                        null,
                        null,
                        new String[]{String.valueOf(mCategoryId)},
                        null
                );
                break;
            default:
                throw new IllegalArgumentException("Unknown loader id");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The list is cleared and the cursor rewound, so a cursor delivered again after being read
        // is still read from its first row without duplicates.
        mCategories.clear();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            mCategories.add(CategoriesTable.fromCursor(cursor));
        }

        mExploreCategoriesAdapter.notifyDataSetChanged();

        swapProgressBarWithRecyclerView();

        // A CategoryActivity host is told whether any categories were found.
        if (getActivity() instanceof CategoryActivity) {
            ((CategoryActivity) getActivity()).updateWithSubCategoriesFound(mCategories.size() > 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClicked(View view, int position, Parcelable data) {
        // The position indexes mCategories, the same list the adapter shows.
        sendGAEvents(position);
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra("com.evdetec.ui.activity.CategoryActivity.CATEGORY", mCategories.get(position));
        // The tapped item's image view is passed along with the intent that carries the selected
        // Category.
        ActivityUtils.startCategoryActivity(getActivity(), intent, view.findViewById(R.id.image));
    }

    private void sendGAEvents(int position) {
        LogUtils.d(TAG, "sendGAEvents >>>");

        // Two events are sent: the title alone, and the title with the current hour in 24-hour
        // format.
        EvdeTecGoogleAnalytics.reportExploreEvent("Interest Picked",
                mCategories.get(position).getTitle());

        EvdeTecGoogleAnalytics.reportExploreEvent("Interest Picked Hour",
                mCategories.get(position).getTitle()
                        + " - " + DateUtils.getHoursIn24HFormat());

        LogUtils.d(TAG, "<<< sendGAEvents");
    }

    @Override
    public void onItemOverflowClicked(int position, Parcelable data, View view) {

    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable data, BaseViewHolder viewHolder) {

    }

    @Override
    public String getTitle() {
        return getString(R.string.explore);
    }
}
