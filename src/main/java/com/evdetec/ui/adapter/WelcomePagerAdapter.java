/*
 * Supplies a fixed number of WelcomePagerFragment pages; the first page reuses the content index
 * of the second-to-last page and the last page reuses index 1.
 */
package com.evdetec.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdetec.ui.fragment.WelcomePagerFragment;

public class WelcomePagerAdapter extends FragmentPagerAdapter {

	private final int mNumPages;

	public WelcomePagerAdapter(FragmentManager fm, int numPages) {

		super(fm);
		mNumPages = numPages;
	}

	@Override
	public final Fragment getItem(int position) {

		Fragment fragment;
		// With 5 pages, positions 0 to 4 get 3, 1, 2, 3, 1; with one page this check wins, so
		// position 0 gets 1.
		if (position == mNumPages - 1) {
			fragment = WelcomePagerFragment.create(1);
		} else if (position == 0) {
			fragment = WelcomePagerFragment.create(mNumPages - 2);
		} else {
			fragment = WelcomePagerFragment.create(position);
		}
		return fragment;
	}

	@Override
	public final int getCount() {
		return mNumPages;
	}
}
