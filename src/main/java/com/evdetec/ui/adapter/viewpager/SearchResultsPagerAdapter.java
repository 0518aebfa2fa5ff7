/*
 * Serves search result pages that the caller registers by position with addFragment. The page
 * count is the number of registered pages, so positions must run from 0 to count minus one with no
 * gaps, or getItem returns null. A tab title comes from the page's BaseFragment only once that
 * page is attached; otherwise it is empty.
 */
package com.evdetec.ui.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.evdetec.ui.fragment.BaseFragment;

public class SearchResultsPagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> mFragments = new SparseArray<>();

    public SearchResultsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public void addFragment(int position, BaseFragment fragment) {
        mFragments.put(position, fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment f =  mFragments.get(position);
        return f != null && f.isAdded() ? ((BaseFragment) f).getTitle() : "";
    }

}
