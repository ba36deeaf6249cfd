/*
 * Lists the current member's batch print orders page by page, with pull-to-refresh and load-more,
 * and opens BatchDetailsActivity for a tapped order. querybatchs requests the page after
 * _pageNumber. Its callback appends orders only when the reply's page number is exactly that next
 * page, clearing the list first for page 1, and then calls mHandler.handleMessage directly. The
 * handler advances _pageNumber and _totalPage, toggles load-more, rebuilds the adapter and
 * restores the scroll position saved when scrolling last stopped. onRefresh resets to page 0, and
 * onLoadMore queries only while pages remain.
 */
package com.obletix.eprint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.BindPrinterOderListAdapter;
import com.obletix.eprint.entity.BatchPrintOrder;
import com.obletix.eprint.entity.PrintQueryBatchsRes;
import com.obletix.eprint.other.Other;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class BindPrinterOrderActivity extends BaseActivity implements
		View.OnClickListener, IXListViewListener{
	@BindView(id = R.id.title)
	TextView title;

	@BindView(id = R.id.back)
	ImageView back;

	@BindView(id = R.id.list)
	XListView list;

	@BindView(id = R.id.logod_text)
	TextView logod_text;

	/**
	 * First visible row and its pixel offset, recorded whenever scrolling goes idle and reapplied
	 * after the adapter is replaced, so loading a page does not jump the list to the top.
	 */
	private int position;
	private int top;
	PrintQueryBatchsRes printQueryBatchsRes;
	String printerDevSn;
	/**
	 * Starts at 1 so that onLoadMore is allowed before any reply has arrived. It is updated only
	 * from accepted replies.
	 */
	long _totalPage = 1;
	/**
	 * Number of the last accepted page, where 0 means none yet. Every request asks for _pageNumber
	 * + 1.
	 */
	long _pageNumber = 0;
	int pageSize = 10;
	ArrayList<BatchPrintOrder> orderList = new ArrayList<BatchPrintOrder>();
	BindPrinterOderListAdapter adapter;
	public static final int REQ_SUC = 0x01;
	public static final int REQ_FAIL = 0x02;
	/**
	 * Called synchronously through handleMessage from the HTTP callbacks rather than posted, so it
	 * runs at once on the callback's thread. REQ_FAIL has no case of its own and gets only the
	 * shared steps: choosing the empty text and stopping the refresh and load-more indicators.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter and listeners are set up only on the first message. The empty-list text
			// is decided on every message.
			if (adapter == null) {
				adapter = new BindPrinterOderListAdapter(context, orderList);
				list.setAdapter(adapter);
				list.setPullRefreshEnable(true);
				list.setPullLoadEnable(false);
				list.setXListViewListener(BindPrinterOrderActivity.this, 1);
				list.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == SCROLL_STATE_IDLE) {
							position = list.getFirstVisiblePosition();
							View v = list.getChildAt(0);
							top = (v == null) ? 0 : v.getTop();
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
			}
			// This runs before REQ_SUC advances _pageNumber. On the first reply _pageNumber is
			// still 0, and onSuccess has already filled orderList, so the text shows only when
			// page 1 came back empty or the first request failed.
			if (_pageNumber == 0 && orderList.size() <= 0) {
				logod_text.setVisibility(View.VISIBLE);
			} else {
				logod_text.setVisibility(View.GONE);
			}
			list.stopLoadMore();
			list.stopRefresh();
			switch (msg.what) {
			case REQ_SUC:
				// Bundle.getLong returns 0 for a missing key. A reply without paging fields
				// therefore reads as page 0, which never equals _pageNumber + 1 (at least 1), so
				// the reply changes no paging state.
				long totalPage = msg.getData().getLong("totalPage");
				long pageNumber = msg.getData().getLong("pageNumber");
				// Example: with _pageNumber 1 and _totalPage 3, a reply for page 2 is accepted,
				// and since 2 < 3 load-more stays on. A reply for page 3 is also accepted, but 3 <
				// 3 fails, so load-more is hidden and disabled.
				if (pageNumber == _pageNumber + 1) {
					_pageNumber = pageNumber;
					_totalPage = totalPage;
					if (_pageNumber < _totalPage) {
						list.loadMoreShow();
						list.setPullLoadEnable(true);
					} else {
						list.loadMoreHide();
						list.setPullLoadEnable(false);
					}
					// A new adapter over the same orderList is set each time, which resets the
					// scroll. setSelectionFromTop then restores the saved row and offset.
					adapter = new BindPrinterOderListAdapter(context, orderList);
					list.setAdapter(adapter);
					list.setSelectionFromTop(position, top);
				}

				break;
			}
		}
	};

	@Override
	public int getLayoutResId() {
		return R.layout.activity_bindprintorder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initview();
	}

	private void initview() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		title.setText("打印机订单列表");
		back.setOnClickListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are taken as one ahead of orderList indices, so position 1 maps
				// to the first order.
				BatchPrintOrder batchPrintOrder = orderList.get(position - 1);
				Intent intent = new Intent(context, BatchDetailsActivity.class);
				intent.putExtra("orderNo", batchPrintOrder.getBatchPrintOrderNo());
				startActivity(intent);

			}
		});
		initQueryOrder();

	}

	private void initQueryOrder() {
		_pageNumber = 0;
		_totalPage = 1;
		querybatchs();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			BindPrinterOrderActivity.this.finish();
			break;
		}
	}

	private void querybatchs() {

		Map<String, String> params = Other.getReqParams(this);

		// Missing token or user code values are sent as empty strings.
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("memberCode", userCode);
		params.put("token", token);
		// Example: after page 2 has been accepted, this sends "3". After a refresh it sends "1".
		params.put("pageNumber", "" + (_pageNumber + 1));
		params.put("pageSize", "" + pageSize);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// the token is left out of the logged parameters
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("token");
		Log.i(tagName, "https://api.docshop.example"
				+ "/atm-openapi/authprint/query/list,参数："
				+ JSONObject.toJSONString(logParams));
		asyncHttpClient.post("https://api.docshop.example"
				+ "/atm-openapi/authprint/query/list",
				Other.handleMap(params), new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						hideLoadingDialog();
						// The message carries no data, and the handler reads none for REQ_FAIL.
						mHandler.handleMessage(Message.obtain(mHandler, REQ_FAIL));
						Toast.makeText(getApplicationContext(), "服务忙",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideLoadingDialog();

						Log.i("eprint", "返回结果：" + content);
						try {
							printQueryBatchsRes = JSONObject.parseObject(
									content, PrintQueryBatchsRes.class);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "服务器异常",
									Toast.LENGTH_SHORT).show();
							// On a parse failure the list and paging stay as they were, and only
							// the shared handler steps run.
							mHandler.handleMessage(Message.obtain(mHandler, REQ_FAIL));
							return;
						}

						Message message = new Message();
						Bundle bundle = new Bundle();
						// Both values are unboxed by putLong, so they are stored only when the
						// response contains them (an error response has no paging fields).
						Integer totalPage = printQueryBatchsRes.getTotalPage();
						Integer pageNumber = printQueryBatchsRes
								.getPageNumber();
						if (totalPage != null && pageNumber != null) {
							bundle.putLong("totalPage", totalPage);
							bundle.putLong("pageNumber", pageNumber);
						}
						message.setData(bundle);
						if (printQueryBatchsRes.isSuccess()) {
							// The null check runs before the comparison unboxes pageNumber. A
							// reply for any other page, whether stale, duplicate or out of order,
							// leaves orderList untouched, and the handler then ignores it as well.
							if (pageNumber != null && pageNumber == _pageNumber + 1) {
								if (pageNumber == 1) {
									orderList.clear();
								}
								orderList.addAll(printQueryBatchsRes.getOrderList());
							}
							message.what = REQ_SUC;
							mHandler.handleMessage(message);
						} else {
							message.what = REQ_FAIL;
							mHandler.handleMessage(message);
							// The server's own error message from the reply is shown.
							Toast.makeText(getApplicationContext(),
									printQueryBatchsRes.getErrorMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onRefresh(int id) {
		// Resets to page 0, so the next accepted response is page 1, which replaces the list.
		// _totalPage is kept until that response arrives.
		_pageNumber = 0;
		querybatchs();

	}

	@Override
	public void onLoadMore(int id) {
		// Stops requests past the last page. With _pageNumber 3 and _totalPage 3, nothing is sent.
		if (_pageNumber < _totalPage) {
			querybatchs();
		}

	}
}
