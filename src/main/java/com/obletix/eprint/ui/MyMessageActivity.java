/*
 * Shows the user's messages from the server as a paged list with pull-to-refresh and load-more.
 * initview wires the list and sends the first queryMessage. Each response appends entries to the
 * shared mm list, then posts to mHandler. mHandler rebuilds the adapter, restores the scroll
 * position saved when scrolling last stopped, and hides load-more when no further page is
 * expected. onRefresh clears the list and restarts at page 1, while onLoadMore advances pageNum,
 * which onFailure rolls back.
 */
package com.obletix.eprint.ui;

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
import com.obletix.eprint.adapter.MyMessageAdapter;
import com.obletix.eprint.entity.MailList;
import com.obletix.eprint.entity.MyMessage;
import com.obletix.eprint.entity.QuerymailRes;
import com.obletix.eprint.other.Other;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.kymjs.kjframe.ui.BindView;

/**
 * 消息中心
 */
public class MyMessageActivity extends BaseActivity implements
		View.OnClickListener,IXListViewListener {

	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.message_list)
	XListView message_list;
	@BindView(id = R.id.logod_text)
	TextView logod_text;  //无消息时显示的提示
	
	
	/**
	 * Backing list for the adapter; each successful response appends to it, and only onRefresh
	 * clears it.
	 */
	ArrayList<MyMessage> mm = new ArrayList<MyMessage>();
	MyMessageAdapter mym;
	/**
	 * Recomputed after each successful response so the handler can compare it with pageNum to
	 * decide whether another page may exist.
	 */
	int totalPage = 1;// 总页数
	int pageNum = 1; // 第几页
	int pageSize = 10;
	/**
	 * position and top are saved when scrolling goes idle and reapplied after the adapter is
	 * replaced, so the list does not jump back to the top.
	 */
	private int position;
	private int top;
	
	
	@Override
    public int getLayoutResId() { return R.layout.activity_mymessage; }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}
	
	
	/**
	 * Appends two fixed sample messages to mm.
	 */
	public void data(){
		MyMessage m = new MyMessage();
		m.setTitle("XXXX通知");
		m.setContent("\t\t为酬谢新用户，初次打印免费。感谢您对打印乐的支持。");
		m.setTimed("2015-04-20 12:00");
		mm.add(m);
		MyMessage m1 = new MyMessage();
		m1.setTitle("XXXX通知");
		m1.setContent("XXXX通知\n\t\t为酬谢新用户，初次打印免费。感谢您对打印乐的支持。");
		m1.setTimed("2015-04-20 12:00");
		mm.add(m1);
	}

	private void initview() {
		title.setText("我的消息");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		message_list.setPullLoadEnable(true);
		message_list.setPullRefreshEnable(true);
		message_list.setXListViewListener(this, 1);
		mym = new MyMessageAdapter(context, mm);
		message_list.setAdapter(mym);
		message_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					position = message_list.getFirstVisiblePosition();
					View v = message_list.getChildAt(0);
					// top is the pixel offset of the first visible row, or 0 when the list has no
					// child views.
					top = (v == null) ? 0 : v.getTop();
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		});
		// Both counters start at page 1 before the first request.
		totalPage = 1;
		pageNum = 1;
		queryMessage();
		
		
	}

	private void queryMessage() {
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode",terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		params.put("pageNumber", pageNum + "");
		// The page size sent is 20, which matches the size check in onSuccess that decides whether
		// a further page may exist.
		params.put("pageSize", "20");
		Log.i("eprint","https://api.printer.example/api/queryMail.htm"+"?userCode=" + userCode + "&terminalCode"
				+ terminalCode);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.printer.example/api/queryMail.htm",params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Undoes the increment made by onLoadMore so the next load-more asks for the same
				// page again; page 1 is never decremented.
				if (pageNum > 1) {
					pageNum--;
				}
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
				// Posted on failure too, so the refresh and load-more indicators stop.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("eprint", "返回结果：" + content);
				QuerymailRes resp = JSONObject.parseObject(content,
						QuerymailRes.class);
				// Mail entries are appended only when result equals "1"; otherwise the server's
				// error message is toasted and the list is left as it was.
				if (resp.getResult().equals("1")) {
					for (MailList mail : resp.getMailList()) {
						MyMessage m = new MyMessage();
						m.setTitle(mail.getNotifier());
						m.setContent(mail.getContent());
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
					    // The mail date is parsed as a long and passed to Date(long), which reads
					    // it as epoch milliseconds, then formatted in the device's default time
					    // zone.
					    String d = format.format(new Date(Long.valueOf(mail.getDate())));   
						m.setTimed(d);
						mm.add(m);
					}
					// A full page suggests more may follow, for example pageNum 2 with 20 mails
					// gives totalPage 3 and keeps load-more, while 7 mails gives totalPage 2,
					// equal to pageNum, so the handler hides it.
					totalPage = resp.getMailList().size() >= 20 ? pageNum + 1 : pageNum;
				} else{	
					Toast.makeText(getApplicationContext(),
							resp.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
				mHandler.sendEmptyMessage(0);
			}
		});

	}
	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs the view updates
	 * there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(mm.size()<=0){
				logod_text.setVisibility(View.VISIBLE);
			}else{
				logod_text.setVisibility(View.GONE);
			}
			
			message_list.stopLoadMore();
			message_list.stopRefresh();
			// A new adapter resets the list to the top, which is why the saved position and offset
			// are applied right after.
			mym = new MyMessageAdapter(context, mm);
			message_list.setAdapter(mym);
			message_list.setSelectionFromTop(position, top);
			// Hides the load-more footer when fewer than 5 items are shown or no page beyond the
			// current one is expected, for example 3 items or totalPage equal to pageNum.
			if(mm.size()<5||totalPage<=pageNum){
				message_list.loadMoreHide();
			}
		};
	};


	@Override
	public void onRefresh(int id) {
		// Clearing and notifying first empties the visible list before the request; totalPage is
		// not reset here, since it is recomputed on success.
		mm.clear();
		mym.notifyDataSetChanged();
		pageNum=1;
		queryMessage();
	}
	//加载更多
	@Override
	public void onLoadMore(int id) {
		// Incremented before the request so queryMessage sends the next page number.
		pageNum++;
		queryMessage();
	}
	
}
