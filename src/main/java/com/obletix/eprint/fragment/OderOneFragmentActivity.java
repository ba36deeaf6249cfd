/*
 * Shows the user's orders of query type "1" as a paged pull-to-refresh list and opens
 * DetailsTwoActivity for a tapped order. initview wires the list and fetches page 1; onRefresh
 * clears the rows and starts again at page 1, and onLoadMore asks for the next page.
 * queryPrintOrder posts the stored token, userCode and pageNum, then appends the returned orders
 * to the shared oder list. Both the success and failure paths end by messaging mHandler, which
 * rebuilds the adapter, restores the saved scroll spot and decides whether more pages can load.
 * While the fragment is resumed, an ODERONE broadcast starts PrintUpActivity.
 */
package com.obletix.eprint.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.OderListAdapter;
import com.obletix.eprint.entity.MorKeOder;
import com.obletix.eprint.entity.OrderList;
import com.obletix.eprint.entity.QueryorderRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.ui.DetailsTwoActivity;
import com.obletix.eprint.ui.PrintUpActivity;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.google.gdata.util.common.base.StringUtil;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class OderOneFragmentActivity extends Fragment implements
		View.OnClickListener, IXListViewListener {
	View rootView;
	/**
	 * Intent action that mBroadcastReceiver matches before starting PrintUpActivity.
	 */
	public static String ODERONE = "ODERONE";
	OderListAdapter oderadapter;
	ListView oder_list;
	TextView logod_text;
	// 查询订单返回集合
	ArrayList<MorKeOder> oder = new ArrayList<MorKeOder>();
	/**
	 * Runs after each request ends, on the looper of the thread that created the fragment, and
	 * redraws the list from oder.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A response can arrive after the fragment is detached; this guard keeps the view
			// calls below from running without an activity.
			if (getActivity() == null)
				return;
			if (oder.size() <= 0) {
				logod_text.setVisibility(View.VISIBLE);
			} else {
				logod_text.setVisibility(View.GONE);
			}
			oder_list_XL.stopLoadMore();
			oder_list_XL.stopRefresh();
			// A new adapter is set on every update, which resets the list position, so the
			// position and offset saved by the scroll listener are applied right after.
			oderadapter = new OderListAdapter(getActivity(), oder);
			oder_list_XL.setAdapter(oderadapter);
			oder_list_XL.setSelectionFromTop(position, top);
			// Load-more is hidden when fewer than 5 rows are held or the last page is reached;
			// e.g. totalPage 3 with pageNum 3 hides it, while 12 rows at pageNum 2 of 3 keep it.
			if (oder.size() < 5 || totalPage <= pageNum)
				oder_list_XL.loadMoreHide();
		}
	};
	XListView oder_list_XL;
	// 订单总页数
	int totalPage = 1;
	/**
	 * One-based page to request; raised by onLoadMore and lowered again if that request fails.
	 */
	int pageNum = 1;
	int pageSize = 10;
	/**
	 * First visible row and its pixel offset, saved when scrolling stops so mHandler can put the
	 * list back in place.
	 */
	private int top;
	private int position;
	private SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// queryPrintOrder reads token and userCode from these preferences.
		preferences = getActivity().getSharedPreferences("User_preservation",Context.MODE_PRIVATE);
		rootView = inflater.inflate(R.layout.oder_one, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initview();
	}

	private void initview() {
		logod_text = (TextView) rootView.findViewById(R.id.logod_text);
		oder_list = (ListView) rootView.findViewById(R.id.oder_list);
		oder_list_XL = (XListView) getView().findViewById(R.id.oder_list_XL);
		oder_list_XL.setPullLoadEnable(true);
		oder_list_XL.setPullRefreshEnable(true);
		oder_list_XL.setXListViewListener(this, 1);
		oderadapter = new OderListAdapter(getActivity(), oder);
		oder_list_XL.setAdapter(oderadapter);
		oder_list_XL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						DetailsTwoActivity.class);
				// The click position is one ahead of the index in oder, so arg2 - 1 picks the
				// tapped order.
				intent.putExtra("orderNo", oder.get(arg2 - 1).getCoude());
				startActivity(intent);
			}
		});

		oder_list_XL.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					//获取滑动的位置
					position = oder_list_XL.getFirstVisiblePosition();

					View v = oder_list_XL.getChildAt(0);

					// Offset of the first visible child from the list top, or 0 when no child is
					// laid out.
					top = (v == null) ? 0 : v.getTop();
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {


			}
		});

		// Paging restarts at page 1 whenever the view is built.
		totalPage = 1;
		pageNum = 1;
		queryPrintOrder();
	}

	public void data() {
		oder = new ArrayList<MorKeOder>();
		MorKeOder m = new MorKeOder();
		m.setCoude("201504192132138000");
		m.setDos("自助打印");
		m.setPice("2.00");
		m.setState("交易关闭");
		m.setTime("2015-04-19 12:00:00");
		m.setTruefalse(true);
		oder.add(m);

		MorKeOder m2 = new MorKeOder();
		m2.setCoude("201504192132138000");
		m2.setDos("自助打印");
		m2.setPice("8.90");
		m2.setState("未打印");
		m2.setTime("2015-04-19 12:00:00");
		m2.setTruefalse(false);
		oder.add(m2);
	}

	@Override
	public void onClick(View v) {
		

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so ODERONE broadcasts sent while the
		// fragment is paused are not handled.
		IntentFilter filter = new IntentFilter(ODERONE);
		
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ODERONE)) {
				startActivity(new Intent(getActivity(), PrintUpActivity.class));
			}
		}
	};

	private void queryPrintOrder() {
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(
				getActivity().getApplicationContext(), 2);
		// Missing values fall back to empty strings and are still sent.
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		// Type "1" selects this list's orders; OderTwoFragmentActivity sends "2".
		params.put("type", "1");
		params.put("pageNumber", pageNum + "");
		params.put("pageSize", pageSize + "");
		Log.i("eprint", "https://api.ordershop.example/api/queryOrder.htm" + "?userCode=" + userCode
				+ "&terminalCode" + terminalCode);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.ordershop.example/api/queryOrder.htm", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// onLoadMore raised pageNum before this request, so a failed page is
						// rolled back and the next load-more asks for it again; page 1 is never
						// lowered.
						if (pageNum > 1)
							pageNum--;
						if (getActivity() != null)
							Toast.makeText(getActivity(), "服务忙",
									Toast.LENGTH_SHORT).show();
						mHandler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("eprint", "返回结果：" + content);
						QueryorderRes resp = JSONObject.parseObject(content,
								QueryorderRes.class);
						if (resp.getResult().equals("1")) {
							if (!StringUtil.isEmpty(resp.getTotalPage())) {
								// totalPage changes only when the response carries a non-empty
								// value.
								totalPage = Integer.parseInt(resp
										.getTotalPage());
							}
							List<OrderList> orderList = resp.getOrderList();
							if (orderList != null && !orderList.isEmpty()) {
								for (OrderList order : orderList) {
									// E.g. amount "8.90" with discount "1.00" gives "¥
									// 8.90元(已优惠:1.00元)"; discount "0" leaves "¥ 8.90元".
									String pice = "¥ " + order.getAmount()
											+ "元";
									if (Float.parseFloat(order.getDiscount()) > 0) {
										pice += "(已优惠:" + order.getDiscount()
												+ "元)";
									}
									MorKeOder m = new MorKeOder();
									m.setCoude(order.getOrderNo());
									m.setDos(order.getPrintType());
									m.setPice(pice);
									m.setState(order.getOrderStatus());
									// orderDate is read as epoch milliseconds and shown in the
									// device's default time zone.
									m.setTime(new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.format(new Date(Long
													.parseLong(order
															.getOrderDate()))));
									m.setTruefalse(false);
									// Rows are appended, so pages pile up until onRefresh clears
									// the list.
									oder.add(m);
								}
							}
						} else if (getActivity() != null) {
							Toast.makeText(getActivity(),
									resp.getErrorMsg(), Toast.LENGTH_SHORT)
									.show();
						}
						// 通知UI页面更新视图
						mHandler.sendEmptyMessage(0);
					}
				});
	}

	@Override
	public void onRefresh(int id) {
		// Clearing and notifying first keeps old rows off screen while page 1 is fetched again.
		oder.clear();
		if (oderadapter != null)
			oderadapter.notifyDataSetChanged();
		totalPage = 1;
		pageNum = 1;
		queryPrintOrder();
	}

	@Override
	public void onLoadMore(int id) {
		// Raised before the request; onFailure undoes it if the page fails to load.
		pageNum++;
		this.queryPrintOrder();
	}

}
