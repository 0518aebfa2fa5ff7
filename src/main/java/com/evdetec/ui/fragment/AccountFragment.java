/*
 * Shows the account screen as a two-tab pager inside the host activity. The first tab lists the
 * user's posts. The second lists drafts when there are no arguments or the profile id in them
 * matches the signed-in user, and favourites otherwise. Only for the own profile does it reveal
 * and wire the edit-profile, avatar and followers triggers in the activity's layout; onClick turns
 * these into navigation and onDestroy unwires them. Action-bar actions, drawer and action-mode
 * events, and activity results are forwarded to the child pages.
 */
package com.evdetec.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.BaseActivity;
import com.evdetec.ui.activity.ProfileActivity;
import com.evdetec.ui.activity.UserFollowsErsActivity;
import com.evdetec.ui.adapter.viewpager.ViewPagerAdapter;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

public class AccountFragment extends BaseFragment {

    private static final String TAG = AccountFragment.class.getSimpleName();
    /**
     * Argument key holding the id of the profile being shown; it is compared with the current
     * user's id to choose the second tab.
     */
    public static final String ITEM_ID = "com.evdetec.ui.fragment.AccountFragment.ITEM_ID";

    private static final int POSTS_POSITION = 0;

    /**
     * Drafts and favourites share index 1, and only one of them is ever added, so code using
     * DRAFTS_POSITION reaches whichever page sits in the second tab.
     */
    private static final int DRAFTS_POSITION = 1;
    public static final int FAVOURITES_POSITION = 1;

    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public static AccountFragment newInstance(Bundle args) {

        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onViewCreated(view, savedInstanceState);

        // Pages are added to this fragment's child manager, so they follow its lifecycle.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // The posts page gets a copy of this fragment's arguments plus request id 0. Copying into
        // a new bundle leaves the caller's arguments unchanged when the request id is set.
        Bundle bundleUserPost = new Bundle();
        if (getArguments() != null) {
            bundleUserPost.putAll(getArguments());
        }
        bundleUserPost.putLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID", 0L);
        mAdapter.addFragment(POSTS_POSITION, UserPostsFragment.newInstance(bundleUserPost));

        // Another user's profile shows their favourites instead of drafts
        if (getArguments() != null && getArguments().getLong(ITEM_ID) != getApp().getUser_2().getId()) {
            // Reached only for another user's profile. The favourites page gets its own argument
            // copy with request id 1. The early return below skips the drafts tab and leaves the
            // edit and followers triggers unwired.
            Bundle bundleFavourites = new Bundle();
            if (getArguments() != null) {
                bundleFavourites.putAll(getArguments());
            }
            bundleFavourites.putLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID", 1L);
            mAdapter.addFragment(FAVOURITES_POSITION, FavouritesFragment.newInstance(bundleFavourites));

            initViewPager();
            LogUtils.d(TAG, "<<< onCreate");
            return;
        }

        mAdapter.addFragment(DRAFTS_POSITION, MyDraftPostsFragment.newInstance(null));

        // Own profile only. The edit trigger is shown and, along with the avatar, routed to
        // onClick. These views are looked up without a null check, so the host layout must contain
        // them.
        getActivity().findViewById(R.id.edit_profile_trigger_drawable).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit_profile_trigger_drawable).setOnClickListener(this);
        getActivity().findViewById(R.id.profile_details_avatar).setOnClickListener(this);

        // The followers trigger is optional in the host layout and is wired only when present.
        View listOfFollowersTrigger = getActivity().findViewById(R.id.to_followers_trigger_drawable);
        if (listOfFollowersTrigger != null) {
            listOfFollowersTrigger.setVisibility(View.VISIBLE);
            listOfFollowersTrigger.setOnClickListener(this);
        }
        initViewPager();
        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public void onDrawerClosed() {
        // Both tabs are notified; the second is drafts or favourites depending on which one was
        // added.
        LogUtils.d(TAG, "onDrawerClosed >>>");

        ((BaseFragment) mAdapter.getItem(POSTS_POSITION)).onDrawerClosed();
        ((BaseFragment) mAdapter.getItem(DRAFTS_POSITION)).onDrawerClosed();

        LogUtils.d(TAG, "<<< onDrawerClosed");
    }

    private void initViewPager() {
        LogUtils.d(TAG, "initViewPager >>>");

        // Runs only after the adapter holds both pages. getView() is non-null here because this is
        // called from onViewCreated. An offscreen limit of 1 keeps the neighbouring tab alive.
        mViewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);

        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs ends any running action mode; the guard makes this a no-op once
                // the fragment is detached.
                if (getBaseActivity() != null && isAdded()) {
                    getBaseActivity().finishActionMode();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        UiUtils.setupTabLayoutWithViewPager(getTabLayout(), mViewPager);
        LogUtils.d(TAG, "<<< initViewPager");
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();

        // The profile header and the tab layout belong to the activity, so they are shown on
        // start; the header is hidden again on stop.
        getActivity().findViewById(R.id.profile_details).setVisibility(View.VISIBLE);
        getTabLayout().setVisibility(View.VISIBLE);

        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop >>>");

        getActivity().findViewById(R.id.profile_details).setVisibility(View.GONE);
        LogUtils.d(TAG, "<<< onStop");

        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy >>>");

        // Unwires the activity views that were wired in onViewCreated, each with a null check
        // because the host layout may lack it. Clearing the listeners drops the activity views'
        // references to this fragment.
        View listOfFollowersTrigger = getActivity().findViewById(R.id.to_followers_trigger_drawable);
        if (listOfFollowersTrigger != null) {
            listOfFollowersTrigger.setOnClickListener(null);
        }

        View profileDetails = getActivity().findViewById(R.id.profile_details_avatar);
        if (profileDetails != null) {
            profileDetails.setOnClickListener(null);
        }

        View editProfile = getActivity().findViewById(R.id.edit_profile_trigger_drawable);
        if (editProfile != null) {
            editProfile.setOnClickListener(null);
        }

        mViewPager.removeOnPageChangeListener(mPageChangeListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>> " + v);

        switch (v.getId()) {
            case R.id.profile_details_avatar:
            case R.id.edit_profile_trigger_drawable:

                EvdeTecGoogleAnalytics.reportNavigationEvent("To User Profile");

                // Pairs the header avatar and username with their transition-name strings so the
                // profile screen opens with them as shared elements.
                Pair<View, String> avatarPair = Pair.create(getActivity().findViewById(R.id.profile_details_avatar), getString(R.string.transition_avatar));
                Pair<View, String> usernamePair = Pair.create(getActivity().findViewById(R.id.profile_details_username), getString(R.string.transition_username));
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), avatarPair, usernamePair);

                ActivityCompat.startActivity(getActivity(), new Intent(getActivity(), ProfileActivity.class), options.toBundle());
                break;
            case R.id.to_followers_trigger_drawable:

                EvdeTecGoogleAnalytics.reportNavigationEvent("User Followers");
                Intent intent = new Intent(getActivity(), UserFollowsErsActivity.class);
                // The true extra asks the follow-list screen to show followers.
                intent.putExtra("com.evdetec.ui.activity.UserFollowsErsActivity.SHOW_FOLLOWERS", true);
                startActivity(intent);

                break;
        }
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public void addActionItemClicked() {
        LogUtils.d(TAG, "addActionItemClicked >>>");

        // Forwards to whichever tab is showing, and only if that page is attached. Delete and
        // download below follow the same pattern.
        BaseFragment baseFragment = ((BaseFragment) mAdapter.getItem(mViewPager.getCurrentItem()));

        if (baseFragment != null && baseFragment.isAdded()) {
            baseFragment.addActionItemClicked();
        }

        LogUtils.d(TAG, "<<< addActionItemClicked");
    }

    @Override
    public void deleteActionItemClicked() {
        LogUtils.d(TAG, "deleteActionItemClicked >>>");

        BaseFragment baseFragment = ((BaseFragment) mAdapter.getItem(mViewPager.getCurrentItem()));

        if (baseFragment != null && baseFragment.isAdded()) {
            baseFragment.deleteActionItemClicked();
        }

        LogUtils.d(TAG, "<<< deleteActionItemClicked");
    }

    @Override
    public void downloadActionItemClicked() {
        LogUtils.d(TAG, "downloadActionItemClicked >>>");
        BaseFragment baseFragment = ((BaseFragment) mAdapter.getItem(mViewPager.getCurrentItem()));

        if (baseFragment != null && baseFragment.isAdded()) {
            baseFragment.downloadActionItemClicked();
        }

        LogUtils.d(TAG, "<<< downloadActionItemClicked");
    }

    @Override
    public void onActionModeFinished() {

        // Both tabs get the event, each only while it is attached.
        BaseFragment baseFragmentAtPos0 = (BaseFragment) mAdapter.getItem(POSTS_POSITION);
        if (baseFragmentAtPos0 != null && baseFragmentAtPos0.isAdded()) {
            ((BaseFragment) mAdapter.getItem(POSTS_POSITION)).onActionModeFinished();
        }

        BaseFragment baseFragmentAtPos1 = (BaseFragment) mAdapter.getItem(DRAFTS_POSITION);
        if (baseFragmentAtPos1 != null && baseFragmentAtPos1.isAdded()) {
            ((BaseFragment) mAdapter.getItem(DRAFTS_POSITION)).onActionModeFinished();
        }

    }

    /**
     * Results go only to the second tab, drafts or favourites, whether or not it is attached; the
     * posts tab never receives them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //Forward results to the 2nd page
        mAdapter.getItem(DRAFTS_POSITION).onActivityResult(requestCode, resultCode, data);

    }

    private TabLayout getTabLayout() {
        // Assumes the host is a BaseActivity; the cast throws otherwise.
        return ((BaseActivity) getActivity()).getTabLayout();
    }

    @Override
    public String getTitle() {

        // The pager's tab label for this fragment.
        return getString(R.string.account);
    }

}
