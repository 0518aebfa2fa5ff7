/*
 * Pager adapter over a caller-managed set of BaseFragment pages keyed by position, which can be
 * added, removed or cleared. Because getItemPosition returns POSITION_NONE, every page is rebuilt
 * on notifyDataSetChanged. A page's title is read only while that page is attached.
 */
package com.evdetec.ui.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.evdetec.ui.fragment.BaseFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> mFragments = new SparseArray<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Adding at a position that is already taken replaces the page there. getCount counts entries,
     * so a gap in positions makes getItem return null for the missing slot.
     */
    public void addFragment(int position, BaseFragment fragment) {
        mFragments.put(position, fragment);
    }

    public void removeFragment(int position) {
        mFragments.remove(position);
    }

    public void clear() {
        mFragments.clear();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment f =  mFragments.get(position);
        return f != null && f.isAdded() ? ((BaseFragment) f).getTitle() : "";
    }
}
