/*
 * Shows a paged list of printer groups loaded from the server. queryPrintPoint requests page
 * _pageNumber + 1, adding the device position when bdLocation is set. The response callback merges
 * the matching page into pageList and then calls mHandler directly, which sets up or rebuilds the
 * adapter, stops the refresh and load-more indicators and advances the page counters.
 * Pull-to-refresh restarts from page 1, and load-more asks for the next page while pages remain.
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
import com.obletix.eprint.adapter.Print_Adapter;
import com.obletix.eprint.entity.PrinterGroup;
import com.obletix.eprint.entity.PrinterGroupRes;
import com.obletix.eprint.other.Other;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.welvotec.util.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 打印列表
 */
public class PrintPointActivity extends BaseActivity implements View.OnClickListener, IXListViewListener {

	public static final int REQ_FAIL = 2;
	public static final int REQ_SUC = 1;
	
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.listview)
	XListView list;
	@BindView(id = R.id.logod_text)
	TextView logod_text;
	
	Print_Adapter adapter;
	/**
	 * _pageNumber is the last page merged into pageList, with 0 meaning none; _totalPage is the
	 * page count from the last accepted response, and the two decide whether load-more is offered.
	 */
	long _totalPage = 1;
	long _pageNumber = 0;
	int pageSize=10;
	/**
	 * First visible row and its pixel offset, captured when scrolling stops and reapplied after
	 * each adapter rebuild so the list keeps its place.
	 */
	private int top;
	private int position;	
	String printerDevSn;
	PrinterGroupRes printerGroupRes;
	ArrayList<PrinterGroup> pageList = new ArrayList<PrinterGroup>();
	@Override
	public int getLayoutResId() {
		return R.layout.activity_printpoint;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	private void initview() {
		Intent intent = getIntent();
		intent.getExtras();
		title.setText("打印点列表");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initQueryOrder();
	}
	
	private void initQueryOrder() {
		_pageNumber = 0;
		_totalPage = 1;
		queryPrintPoint();
	}
	/**
	 * Always asks for the page after the last accepted one, with pageSize rows per page.
	 */
	private void queryPrintPoint() {
		Map<String, String> params = Other.getReqParams(context);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		if (bdLocation != null) {
			params.put("longitude", "" + bdLocation.getLongitude());
			params.put("latitude", "" + bdLocation.getLatitude());
		}
		
		params.put("memberCode",userCode);
		params.put("token", token);
		params.put("pageNumber", (_pageNumber + 1) + "");
		params.put("pageSize", pageSize + "");

		com.welvotec.util.http.AsyncHttpClient asyncHttpClient = new com.welvotec.util.http.AsyncHttpClient();

		// 日志中不输出token
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("token");
		Log.i(tagName, "https://api.service.example/atm-openapi/printer/group,参数：" + JSONObject.toJSONString(logParams));
		asyncHttpClient.post("https://api.service.example/atm-openapi/printer/group",
				Other.handleMap(params), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						((BaseActivity) context).hideLoadingDialog();
						// handleMessage is called directly instead of sending the message, so the
						// handler logic runs inside this callback without queueing.
						mHandler.handleMessage(Message.obtain(mHandler, REQ_FAIL));
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						((PrintPointActivity) context).hideLoadingDialog();
						printerGroupRes = JSONObject.parseObject(content,PrinterGroupRes.class);
						Message message = new Message();
						Bundle bundle = new Bundle();
						Integer totalPage = printerGroupRes.getTotalPage();
						Integer pageNumber=printerGroupRes.getPageNumber();
						// Counts are copied only when both are present; otherwise the bundle stays
						// empty, the handler reads 0 for pageNumber, which never equals
						// _pageNumber + 1, and the page is ignored.
						if (totalPage != null && pageNumber != null) {
							bundle.putLong("totalPage", totalPage);
							bundle.putLong("pageNumber", pageNumber);
						}
						message.setData(bundle);
						if(printerGroupRes.isSuccess()){
							message.what = REQ_SUC;
							// Rows are merged only when the server returns the page that was
							// requested, and page 1 replaces the list, so a refresh discards older
							// rows. Example: with _pageNumber 2, only a response for page 3 is
							// appended.
							if (pageNumber != null && pageNumber == _pageNumber + 1) {
								if (pageNumber == 1) {
									pageList.clear();
								}
								pageList.addAll(printerGroupRes.getGroupList());
							}
							mHandler.handleMessage(message);
						}else{
							message.what = REQ_FAIL;
							mHandler.handleMessage(message);
							Toast.makeText(getApplicationContext(),printerGroupRes.getErrorMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The first message of either kind builds the adapter and listeners; the empty-list
			// hint is decided only at that moment.
			if (adapter == null) {
				adapter = new Print_Adapter(context, pageList);
				list.setAdapter(adapter);
				list.setPullRefreshEnable(true);
				list.setPullLoadEnable(false);
				list.setXListViewListener(PrintPointActivity.this,1);
				list.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							position = list.getFirstVisiblePosition();
				 
							View v = list.getChildAt(0);
							top = (v == null) ? 0 : v.getTop();
						}
					}
				 
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
				 
					}
				});
				if (_pageNumber == 0 && pageList.size() <= 0) {  
					logod_text.setVisibility(View.VISIBLE);
				} else {
					logod_text.setVisibility(View.GONE);
				}
			}
			// Both indicators are stopped for success and failure alike.
			list.stopLoadMore();  
			 list.stopRefresh();
			 Bundle data=null;
			switch (msg.what) {
			case REQ_SUC:
				data = msg.getData();
				long totalPage = data.getLong("totalPage");
				long pageNumber = data.getLong("pageNumber");
				
				// 只处理期望的下一页
				if(pageNumber==_pageNumber+1){
					PrintPointActivity.this._pageNumber = pageNumber;
					PrintPointActivity.this._totalPage = totalPage;
					
					// Example: after accepting page 2 of 3, load-more stays enabled; after page 3
					// of 3 it is hidden and disabled.
					if (_pageNumber < totalPage) {
						list.loadMoreShow();
						list.setPullLoadEnable(true);
					} else {
						list.loadMoreHide();
						list.setPullLoadEnable(false);
					}
					
					// A fresh adapter is set over the same pageList, and the saved row and offset
					// are restored afterwards.
					adapter = new Print_Adapter(context, pageList);
					list.setAdapter(adapter);
					list.setSelectionFromTop(position, top);
				}
				break;
			}
		}
	};

	@Override
	public void onRefresh(int id) {
		// Resets only the page counter, so the next request asks for page 1 and its response
		// clears pageList; _totalPage keeps its old value until that response is accepted.
		_pageNumber = 0;
		queryPrintPoint();
	}

	@Override
	public void onLoadMore(int id) {
		// Load-more requests are skipped once the last known page has been loaded.
		if (_pageNumber < _totalPage) {
			queryPrintPoint();
		}
	}
}
