/*
 * Pages a ViewPager through a caller-supplied list of fragments, one page per element, in list
 * order.
 */
package com.obletix.eprint.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的页面适配器：每页一个Fragment，按列表顺序
 */
public class ChatAdatper extends FragmentPagerAdapter {

	private List<Fragment> list;

	public ChatAdatper(FragmentManager fm, List<Fragment> list) {
		super(fm);
		// Keeps the caller's list itself, so later changes to it reach the pager only after
		// notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
