/*
 * Adds a pull-to-refresh header and a tap-to-load-more footer to ListView and reports both through
 * the registered listener, passing back the id given at registration. onTouchEvent arms a pull
 * only while the list is at its top, updates the header text as the finger moves, and on release
 * past the threshold sets mRefreshing and calls onRefresh; pulling stays off until stopRefresh.
 * The footer likewise blocks repeat onLoadMore calls until stopLoadMore. Every touch event still
 * reaches ListView.
 */
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新和加载更多的ListView。
 * 第0行是刷新头（不刷新时高度为0），所以列表项的position从1开始；末尾是“加载更多”。
 */
public class XListView extends ListView {

	/** 下拉超过这个距离（dp）松开后刷新 */
	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener mListener;
	private int mListenerId;

	private final TextView mHeaderText;
	private final TextView mFooterText;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means no pull is being tracked; otherwise it is the raw screen Y that the pull distance
	 * is measured from.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(0, 20, 0, 20);
		mHeaderText.setVisibility(View.GONE);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);

		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(0, 20, 0, 20);
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		mListener = listener;
		mListenerId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 显示“加载更多” */
	public void loadMoreShow() {
		if (mEnablePullLoad) {
			mFooterText.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏“加载更多”（没有更多数据） */
	public void loadMoreHide() {
		mFooterText.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText("查看更多");
	}

	private void startLoadMore() {
		// Ignores taps while a load is in flight, while loading is disabled or when no listener is
		// set; mLoading then stays true until stopLoadMore is called.
		if (!mEnablePullLoad || mLoading || mListener == null) {
			return;
		}
		mLoading = true;
		mFooterText.setText("正在加载...");
		mListener.onLoadMore(mListenerId);
	}

	/**
	 * True when the header row is the first visible row and its top has not scrolled above the
	 * list's top padding; an empty list also counts as at top.
	 */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mEnablePullRefresh && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = atTop() ? ev.getRawY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list arms here once the list reaches the top, so the
				// distance counts from that point rather than from the original touch.
				if (mDownY < 0 && atTop()) {
					mDownY = ev.getRawY();
				}
				if (mDownY >= 0 && ev.getRawY() - mDownY > 0) {
					mHeaderText.setVisibility(View.VISIBLE);
					mHeaderText.setText(pulledEnough(ev) ? "松开刷新数据" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real ACTION_UP past the threshold starts a refresh; a cancel or a short
				// pull just hides the header again.
				if (mDownY >= 0 && ev.getAction() == MotionEvent.ACTION_UP && pulledEnough(ev)
						&& mListener != null) {
					mRefreshing = true;
					mHeaderText.setText("正在刷新...");
					mListener.onRefresh(mListenerId);
				} else {
					mHeaderText.setVisibility(View.GONE);
				}
				mDownY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean pulledEnough(MotionEvent ev) {
		// Threshold is 60 dp converted to pixels: at density 2.0 the finger must end more than 120
		// px below mDownY.
		return ev.getRawY() - mDownY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
	}
}
