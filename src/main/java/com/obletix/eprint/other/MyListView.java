/*
 * Measures a ListView at the full height of all its rows so it can sit inside a scrolling parent
 * without scrolling by itself.
 */
package com.obletix.eprint.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView（或其他列表）中的ListView：按全部行的高度测量，不自己滚动
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes ListView add up every row's height; the shift keeps the
		// size within the 30 bits MeasureSpec gives it, since the top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
