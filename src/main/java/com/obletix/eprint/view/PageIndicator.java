/*
 * Defines what a page indicator must offer: binding to a ViewPager, optionally at a start page,
 * plus refresh, selection and a separate page-change listener.
 */
package com.obletix.eprint.view;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener {
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void setOnPageChangeListener(OnPageChangeListener listener);
	void notifyDataSetChanged();
	void setCurrentItem(int item);
}
