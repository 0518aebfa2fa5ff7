/*
 * Pages through the player queue, building one PlayerAudioClipFragment per queue position on
 * demand and caching it in a sparse array keyed by position. The page count is set from outside
 * through setCount, which drops the cache and forces every page to be rebuilt. Slide, back-press
 * and scroll-state calls are forwarded to the fragment at the app's current playing position;
 * slides also reach its existing neighbours.
 */
package com.evdetec.ui.adapter.viewpager;

import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.evdetec.EvdetecApp;
import com.evdetec.ui.fragment.PlayerAudioClipFragment;

public class PlayerViewPagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<PlayerAudioClipFragment> mFragments = new SparseArray<>();
    private int mCount = 0;
    
    public PlayerViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        mFragments = new SparseArray<>();
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no page state here.
        return null;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public PlayerAudioClipFragment getItem(int position) {

        // Before serving a page, this nulls each entry whose key is more than five positions from
        // the requested one, checking keys 0 up to the cache size minus one. For example, with 8
        // entries and position 7, keys 0 and 1 are cleared.
        for (int i = 0; i < mFragments.size(); i++) {

            if (Math.abs(i - position) > 5) {
                mFragments.put(i, null);
            }

        }

        if (mFragments.get(position) == null) {

            //Put new PlayerAudioClip Fragment for the corresponding position
            mFragments.put(position, PlayerAudioClipFragment.newInstance(EvdetecApp.getAudioClipFromPlayerQueueAtPosition(position)));

        }

        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE, the pager treats every page as stale after notifyDataSetChanged, so
        // pages are recreated through getItem.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public void onPanelSlide(float v){

        int currentPosition = EvdetecApp.getCurrentPlayingPosition();

        getItem(currentPosition).onPanelSlide(v);

        // Neighbours are updated only when they exist in the queue, so position 0 has no left page
        // and the last queue position has no right page.
        if (currentPosition - 1 >= 0) {
            getItem(currentPosition - 1).onPanelSlide(v);
        }

        if (currentPosition + 1 <= EvdetecApp.getPlayerQueueSize() - 1) {
            getItem(currentPosition + 1).onPanelSlide(v);
        }

    }

    public boolean consumeBackPress(){

        return getItem(EvdetecApp.getCurrentPlayingPosition()).consumeBackPress();

    }

    public void onPageScrollStateChanged() {

        getItem(EvdetecApp.getCurrentPlayingPosition()).onPageScrollStateChanged();

    }

    public void setCount(int playerQueueSize) {
        // The cache is cleared before the count changes, so every position is rebuilt from the new
        // queue contents.
        mFragments.clear();
        mCount = playerQueueSize;
        notifyDataSetChanged();
    }

}
