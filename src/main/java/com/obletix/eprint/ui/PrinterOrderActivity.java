/*
 * Shows a paged list of the orders of one printer, whose serial arrives in the launching intent.
 * queryPrinterOrder posts the terminal code, device serial, next page number and page size, parses
 * the reply into queryprinterorderRes and passes a Message carrying totalPage and pageNumber
 * straight to mHandler. The handler sets up the adapter and listeners on its first call, stops the
 * pull indicators, and on success replaces or extends orderList and toggles load-more.
 * Pull-to-refresh and load-more call back into onRefresh and onLoadMore, which share _pageNumber
 * and _totalPage as the paging state.
 */
package com.obletix.eprint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.PrinterOderListAdapter;
import com.obletix.eprint.entity.OrderExt;
import com.obletix.eprint.entity.QueryprinterinfobyprintdevsnRes;
import com.obletix.eprint.entity.QueryprinterorderRes;
import com.obletix.eprint.other.Other;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

/**
 * 打印机订单分页列表
 */
public class PrinterOrderActivity extends BaseActivity implements View.OnClickListener,IXListViewListener {
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.logod_text)
	TextView logod_text;
	@BindView(id = R.id.book_list)
	XListView book_list;
	PrinterOderListAdapter mym;
	/**
	 * Index of the first visible row, saved whenever scrolling stops and restored after each
	 * adapter rebuild so new pages do not jump the list to the top.
	 */
	private int position;// 记录位置信息
	/**
	 * Pixel offset of that first visible row's top edge, used together with position in
	 * setSelectionFromTop.
	 */
	private int top;
	
	long _totalPage = 1;// 总页数
	/**
	 * Last page already loaded, 0 meaning none; every request asks for _pageNumber + 1.
	 */
	long _pageNumber = 0;// 当前页数(上一页)
	int pageSize = 10;
	public static final int REQ_SUC = 1;
	public static final int REQ_FAIL = 2;
	String printerDevSn;
	QueryprinterinfobyprintdevsnRes queryprinterinfobyprintdevsnRes;

	QueryprinterorderRes queryprinterorderRes;
	ArrayList<OrderExt> orderList = new ArrayList<OrderExt>();
	
	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_printerorder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	private void initview() {
		Intent intent = getIntent();
		// The printer serial is sent with every page request.
		printerDevSn = (String) intent.getExtras().getSerializable("printerDevSn");
		
		title.setText("打印机订单列表");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		initQueryOrder();
	}
	
	/**
	 * Resets paging so the first request asks for page 1.
	 */
	private void initQueryOrder(){
		_pageNumber = 0;// 当前页数(上一页)
		_totalPage = 1;// 总页数
		queryPrinterOrder();
	}
	
	/**
	 * 查询打印机订单
	 */
	private void queryPrinterOrder() {
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		params.put("terminalCode", terminalCode);
		params.put("printDevSn", printerDevSn);
		// Pages are numbered from 1: with _pageNumber at 0 this sends "1", after page 2 has loaded
		// it sends "3".
		params.put("pageNumber", "" + (_pageNumber + 1));
		params.put("pageSize", "" + pageSize);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		Log.i(tagName,"https://api.eprint.example/api/queryPrinterOrder,参数：");
		asyncHttpClient.post("https://api.eprint.example/api/queryPrinterOrder", params,
			new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideLoadingDialog();
				// The failure message carries no data, so the handler only does its first-time
				// setup and stops the indicators, leaving the list as it was.
				mHandler.handleMessage(Message.obtain(mHandler, REQ_FAIL));
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideLoadingDialog();
				Log.i("eprint", "返回结果：" + content);
				// Kept in a field because the handler reads the order list from this object rather
				// than from the message.
				queryprinterorderRes = JSONObject.parseObject(content,QueryprinterorderRes.class);
				Message message = new Message();
				Bundle bundle = new Bundle();
				Integer totalPage = queryprinterorderRes.getTotalPage();
				Integer pageNumber = queryprinterorderRes.getPageNumber();
				// If either count is missing the bundle stays empty, so the handler reads 0 for
				// pageNumber; that never equals _pageNumber + 1, so the page is not applied.
				if (totalPage != null && pageNumber != null) {
					bundle.putLong("totalPage", totalPage);
					bundle.putLong("pageNumber", pageNumber);
				}
				message.setData(bundle);
				if ("1".equals(queryprinterorderRes.getResult())) {
					message.what = REQ_SUC;
					// handleMessage is called directly, so it runs at once on the thread of this
					// callback instead of being queued on the handler.
					mHandler.handleMessage(message);
				}else{
				   message.what = REQ_FAIL;
				   mHandler.handleMessage(message);
				   Toast.makeText(getApplicationContext(), queryprinterorderRes.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// First message only: builds the adapter, enables pull-to-refresh and keeps load-more
			// off until a page reports more pages.
			if (mym == null) {
				mym = new PrinterOderListAdapter(context,orderList);
				book_list.setAdapter(mym);
				book_list.setPullRefreshEnable(true);
				book_list.setPullLoadEnable(false);
				book_list.setXListViewListener(PrinterOrderActivity.this,1);
				book_list.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Scroll position is recorded only once the list comes to rest.
						if (scrollState == SCROLL_STATE_IDLE) {
							position = book_list.getFirstVisiblePosition();
							View v = book_list.getChildAt(0);
							top = (v == null) ? 0 : v.getTop();
						}
					}

					@Override
					public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
						// ignore
					}
				});

				// On the first call nothing has loaded yet, so the empty hint shows until a page
				// with orders arrives.
				if (_pageNumber == 0 && orderList.size()<=0) {
					logod_text.setVisibility(View.VISIBLE);
				} else {
					logod_text.setVisibility(View.GONE);
				}
			}
			// Both indicators are stopped whatever the outcome, including failures.
			book_list.stopLoadMore();// 停止加载
			book_list.stopRefresh();// 停止刷新
			switch (msg.what) {
				case REQ_SUC:
					long totalPage = msg.getData().getLong("totalPage");
					long pageNumber = msg.getData().getLong("pageNumber");
					// Only the page that was asked for is applied; with _pageNumber at 2, a reply
					// for page 3 is appended and a late reply for page 2 is ignored.
					if (pageNumber == (_pageNumber + 1)) {
						// Page 1 replaces the list, which is how a refresh drops old orders.
						if (pageNumber == 1) {
							orderList.clear();
						}
						orderList.addAll(queryprinterorderRes.getOrderList());
						logod_text.setVisibility(orderList.size() <= 0 ? View.VISIBLE : View.GONE);
						_pageNumber = pageNumber;
						_totalPage = totalPage;
						// For example, page 2 of 3 shows load-more, while page 3 of 3 hides and
						// disables it.
						if (_pageNumber < totalPage) {
							book_list.loadMoreShow();// 显示加载更多
							book_list.setPullLoadEnable(true);
						} else {
							book_list.loadMoreHide();// 隐藏加载更多
							book_list.setPullLoadEnable(false);
						}
						// The adapter is rebuilt over the same list, then the saved row and offset
						// are restored.
						mym = new PrinterOderListAdapter(context,orderList);
						book_list.setAdapter(mym);
						book_list.setSelectionFromTop(position,top);
					}
				break;
				default:
				break;
			}
		}
	};
	
	@Override
	public void onRefresh(int id) {
		// Only the page counter is reset; the old orders stay visible until page 1 arrives and
		// clears them.
		_pageNumber = 0;
		queryPrinterOrder();
	}

	@Override
	public void onLoadMore(int id) {
		// Load-more sends a request only while pages remain.
		if (_pageNumber < _totalPage) {
			queryPrinterOrder();
		}
	}

	
}
