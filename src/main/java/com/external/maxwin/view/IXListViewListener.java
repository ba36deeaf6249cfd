package com.external.maxwin.view;

/**
 * XListView 下拉刷新 / 加载更多 的回调，id 为 setXListViewListener 时传入的值
 */
public interface IXListViewListener {

	void onRefresh(int id);

	void onLoadMore(int id);
}
