/*
 * Shows the user's cloud files in a pull-to-refresh list that loads one page at a time from the
 * file-list endpoint. Every page's rows are added to one list, mm, and after each response the
 * handler rebuilds the adapter over that list. A pull to refresh clears the list and starts again
 * from page 1, and load-more moves pageNum forward first. A failed load moves pageNum back. The
 * scroll listener saves the list's position so that the rebuild does not jump back to the top.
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
import com.obletix.eprint.adapter.MyFileListAdapter;
import com.obletix.eprint.entity.CloudFileList;
import com.obletix.eprint.entity.QueryfilelistRes;
import com.obletix.eprint.other.Other;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

/**
 * 云端文件列表
 */
public class FileListActivity extends BaseActivity implements View.OnClickListener ,IXListViewListener{

	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.message_list)
	XListView message_list;
	@BindView(id=R.id.logod_text)
	TextView logod_text;
	
	/**
	 * Holds the rows of every page loaded so far; it is cleared only by onRefresh.
	 */
	ArrayList<CloudFileList> mm = new ArrayList<CloudFileList>();
	/**
	 * pageNum is the last page requested. totalPage is pageNum + 1 when more pages seem to exist,
	 * so totalPage <= pageNum means there is nothing more to load.
	 */
	int totalPage = 1, pageNum = 1, pageSize = 10;
	MyFileListAdapter mym;
	
	/**
	 * These hold the first visible row and its pixel offset from the top, restored after each
	 * adapter rebuild.
	 */
	private int position;  
    private int top;  

	@Override
	public int getLayoutResId() {
		return R.layout.activity_myfilelist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	private void initview() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		message_list.setPullLoadEnable(true);
		message_list.setPullRefreshEnable(true);	
		// The id 1 passed here comes back in onRefresh and onLoadMore; those methods do not use
		// it.
		message_list.setXListViewListener(this,1);
		mym = new MyFileListAdapter(context, mm);
		message_list.setAdapter(mym);
		message_list.setOnScrollListener(new AbsListView.OnScrollListener() {  
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                // The position is saved only when scrolling stops, so it reflects where the user
                // came to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
                    // 获取当前可视条目的第一个项的位置  
                    position = message_list.getFirstVisiblePosition();  
                    // 获取与顶部的偏移量  
                    View v = message_list.getChildAt(0); 
                    // With no child views, for example an empty list, the offset defaults to 0.
                    top = (v == null) ? 0 : v.getTop();    
                }  
                  
            }  
  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,  
                    int visibleItemCount, int totalItemCount) {  
  
            }  
        });
		
		totalPage = 1;
		pageNum = 1;

		queryMessage();
	}

	private void queryMessage() {
		// 定义一个RequestParams 对象
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);// 终端号
		params.put("token", token);
		params.put("memberCode",userCode);
		params.put("pageNo",pageNum+"");
		// Always asks for 20 rows per page; the pageSize field is not used in the request.
		params.put("pageSize","20");
		
		Log.i("eprint","https://api.printservice.example/atm-openapi/queryFileList.htm?" +
				"memberCode="+userCode+
				"&pageNo="+pageNum+
				"&pageSize=20");
		// 实例化请求类
		AsyncHttpClient aq = new AsyncHttpClient();
		aq.post("https://api.printservice.example/atm-openapi/queryFileList.htm",
				params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Undoes the increment from onLoadMore so a retry requests the same page,
						// and never lets it go below 1.
						if (pageNum > 1) {
							pageNum--;
						}
						Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT)
								.show();
						// Even on failure the handler must run, to stop the refresh and load-more
						// spinners.
						mHandler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("eprint","返回结果：" + content);
						QueryfilelistRes resp = JSONObject.parseObject(content,QueryfilelistRes.class);
						if (resp.getResult().equals("1")) {
							for (CloudFileList mail : resp.getFileList()) {
								mm.add(mail);
							}
							// A full page of 20 suggests there is another page. For example, page
							// 2 returning 20 rows gives totalPage 3, while returning 7 rows gives
							// 2 and hides load-more.
							totalPage = resp.getFileList().size() >= 20 ? pageNum + 1 : pageNum;
						} else {
							Toast.makeText(getApplicationContext(),
									resp.getErrorMsg(), Toast.LENGTH_SHORT).show();
						}
						mHandler.sendEmptyMessage(0);
					}
				});
	}
	
	
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the views.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if (mm.size() <= 0) {
				logod_text.setVisibility(View.VISIBLE);
			} else {
				logod_text.setVisibility(View.GONE);
			}
			
			 // 停止刷新  
			message_list.stopLoadMore();  
            message_list.stopRefresh(); 
			
			
			// A new adapter is set instead of just notifying the old one, and that resets the
			// scroll position, hence the setSelectionFromTop call below.
			mym = new MyFileListAdapter(context, mm);
			message_list.setAdapter(mym);
			message_list.setSelectionFromTop(position, top);  
			// Hides load-more when there are fewer than 5 rows or the last response was not a full
			// page.
			if(mm.size()<5||totalPage<=pageNum){
				message_list.loadMoreHide();
			}
		};
	};
	
	
	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh(int id) {
		// The rows are cleared and the adapter notified at once, so old rows disappear while the
		// first page reloads.
		mm.clear();
		mym.notifyDataSetChanged();
		pageNum = 1;
		queryMessage();
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(int id) {
		// The page moves forward before the request is made; onFailure moves it back if the
		// request fails.
		pageNum++;
		queryMessage();
	}

	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Other.delWpfile(context);
	}
}
