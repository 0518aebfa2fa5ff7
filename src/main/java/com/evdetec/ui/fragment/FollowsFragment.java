/*
 * Hosts three child pages (followings, posts and recommended channels) in a ViewPager linked to
 * the activity's TabLayout, and routes activity-level actions to the page that owns them. The
 * pager is wired on the second of two calls to initViewPager, from onViewCreated and
 * onParentTransitionAnimationFinished, or at once when the view is rebuilt from saved state. Add,
 * download and action-mode-finished go to the posts page. FAB clicks and activity results go to
 * the recommended page, and the FAB is shown only while that page is selected and has selected
 * channels. Below Android N the current page and pager state are saved and restored by hand.
 */
package com.evdetec.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.ui.activity.BaseActivity;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.adapter.viewpager.ViewPagerAdapter;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

public class FollowsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final String TAG = FollowsFragment.class.getSimpleName();

    /**
     * Page indices 0, 1 and 2; onViewCreated adds the pages in this order, and the casts below
     * rely on index 2 holding the RecommendedChannelsFragment.
     */
    private static final int FOLLOWINGS_POSITION = 0;
    private static final int POSTS_POSITION = FOLLOWINGS_POSITION + 1;
    private static final int RECOMMENDED_FOLLOWS_POSITION = POSTS_POSITION + 1;

    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;

    /**
     * Set by the first initViewPager call without saved state; the next call does the wiring,
     * whichever of onViewCreated and onParentTransitionAnimationFinished comes second.
     */
    private boolean mInitViewpager = false;

    /**
     * Bundle keys are prefixed with the canonical class name to keep them apart from other
     * entries.
     */
    private static final String VIEWPAGER = FollowsFragment.class.getCanonicalName() + ".VIEWPAGER";
    private static final String VIEWPAGER_CURRENT_PAGE = FollowsFragment.class.getCanonicalName() +
            ".VIEWPAGER_CURRENT_PAGE";

    public static FollowsFragment newInstance(Bundle args) {
        FollowsFragment fragment = new FollowsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follows, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(view, savedInstanceState);

        // Child fragment manager, so the pages live and are restored as children of this fragment.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager());

        mAdapter.addFragment(FOLLOWINGS_POSITION, FollowingsFragment.newInstance(null));
        mAdapter.addFragment(POSTS_POSITION, PostsFragment.newInstance(null));
        mAdapter.addFragment(RECOMMENDED_FOLLOWS_POSITION, RecommendedChannelsFragment.newInstance(null));

        // A non-null saved state means the view is being rebuilt, so the pager is wired without
        // waiting for the transition callback.
        boolean startedFromActivityResult = savedInstanceState != null;
        initViewPager(startedFromActivityResult);
        LogUtils.d(TAG, "<<< onViewCreated");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewStateRestored >>>");
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null && mViewPager != null
                && savedInstanceState.containsKey(VIEWPAGER_CURRENT_PAGE)) {
            // Runs only once the pager is wired and the keys exist, and onSaveInstanceState writes
            // them only below Android N.
            mViewPager.setCurrentItem(savedInstanceState.getInt(VIEWPAGER_CURRENT_PAGE, 0));
            mViewPager.onRestoreInstanceState(savedInstanceState.getParcelable(VIEWPAGER));
        }
        LogUtils.d(TAG, "<<< onViewStateRestored");
    }

    @Override
    public void onParentTransitionAnimationFinished() {
        initViewPager(false);
    }

    private void initViewPager(boolean startedFromActivityResult) {
        LogUtils.d(TAG, "initViewPager >>>");
        if (mInitViewpager || startedFromActivityResult) {
            mViewPager = (ViewPager) getView().findViewById(R.id.view_pager);
            // With three pages, a limit of 2 keeps every page alive whichever tab is selected.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(mAdapter);
            mViewPager.addOnPageChangeListener(this);
            UiUtils.setupTabLayoutWithViewPager(getTabLayout(), mViewPager);
            LogUtils.d(TAG, "<<< initViewPager");
        } else {
            mInitViewpager = true;
        }
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();
        getTabLayout().setVisibility(View.VISIBLE);
        // mViewPager is null until the second initViewPager call, so the FAB check is skipped
        // before wiring.
        if (mViewPager != null && mViewPager.getCurrentItem() == RECOMMENDED_FOLLOWS_POSITION &&
                ((RecommendedChannelsFragment) mAdapter.getItem(RECOMMENDED_FOLLOWS_POSITION)).getSelectedRecommendedChannelsCount() > 0) {
            ((MainActivity) getActivity()).showFab();
        }
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop >>>");
        ((MainActivity) getActivity()).hideFab();
        LogUtils.d(TAG, "<<< onStop");
        super.onStop();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);

        // the pager state is saved by hand only below Android N
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.N) && mViewPager != null) {
            outState.putInt(VIEWPAGER_CURRENT_PAGE, mViewPager.getCurrentItem());
            outState.putParcelable(VIEWPAGER, mViewPager.onSaveInstanceState());
        }

        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public String getTitle() {
        return getString(R.string.follows);
    }

    @Override
    public void addActionItemClicked() {
        LogUtils.d(TAG, "addActionItemClicked >>>");
        // Routed to the posts page whatever tab is selected; isAdded guards against a page not yet
        // attached.
        BaseFragment selectedFragment = (BaseFragment) mAdapter.getItem(POSTS_POSITION);
        if (selectedFragment != null && selectedFragment.isAdded()) {
            selectedFragment.addActionItemClicked();
        }
        LogUtils.d(TAG, "<<< addActionItemClicked");
    }

    @Override
    public void downloadActionItemClicked() {
        LogUtils.d(TAG, "downloadActionItemClicked >>>");
        BaseFragment selectedFragment = (BaseFragment) mAdapter.getItem(POSTS_POSITION);
        if (selectedFragment != null && selectedFragment.isAdded()) {
            selectedFragment.downloadActionItemClicked();
        }
        LogUtils.d(TAG, "<<< downloadActionItemClicked");
    }

    @Override
    public void onActionModeFinished() {
        LogUtils.d(TAG, "onActionModeFinished >>>");
        BaseFragment selectedFragment = (BaseFragment) mAdapter.getItem(POSTS_POSITION);
        if (selectedFragment != null && selectedFragment.isAdded()) {
            selectedFragment.onActionModeFinished();
        }
        LogUtils.d(TAG, "<<< onActionModeFinished");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.d(TAG, "onPageSelected >>>");
        if (isAdded()) {
            ((BaseActivity) getActivity()).finishActionMode();

            // The FAB shows only on the recommended page with at least one channel selected, and
            // is hidden elsewhere.
            if (position == RECOMMENDED_FOLLOWS_POSITION &&
                    ((RecommendedChannelsFragment) mAdapter.getItem(RECOMMENDED_FOLLOWS_POSITION)).getSelectedRecommendedChannelsCount() > 0) {
                ((MainActivity) getActivity()).showFab();
            } else {
                ((MainActivity) getActivity()).hideFab();
            }
            LogUtils.d(TAG, "<<< onPageSelected");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult >>>");
        // Only the recommended page receives results; the other pages are not passed them here.
        mAdapter.getItem(RECOMMENDED_FOLLOWS_POSITION).onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "<<< onActivityResult");
    }

    @Override
    public void onFabClicked() {
        LogUtils.d(TAG, "onFabClicked >>>");
        BaseFragment selectedFragment = (BaseFragment) mAdapter.getItem(RECOMMENDED_FOLLOWS_POSITION);
        if (selectedFragment != null && selectedFragment.isAdded()) {
            selectedFragment.onFabClicked();
        }
        LogUtils.d(TAG, "<<< onFabClicked");
    }

    private TabLayout getTabLayout() {
        // Requires the host activity to be a MainActivity; every FAB and tab call here goes
        // through that cast.
        return ((MainActivity) getActivity()).getTabLayout();
    }

}
