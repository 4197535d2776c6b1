package com.norrifen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norrifen.fragment.ShouYeCeLangFragment;
import com.norrifen.fragment.ShouYeYongYaoFragment;

/**
 * Pages of the home tab's pager: 0 = measuring (ShouYeCeLangFragment), 1 = medication
 * (ShouYeYongYaoFragment).
 */
public class ShouYeViewPagerAdapter extends FragmentPagerAdapter {

	public ShouYeViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new ShouYeCeLangFragment();
		}
		return new ShouYeYongYaoFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
