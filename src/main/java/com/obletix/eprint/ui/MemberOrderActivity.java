/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more, fetched
 * from a remote queryOrder endpoint. queryPrinterOrder posts a request for page _pageNumber+1. Its
 * success callback turns each returned OrderList into a MorKeOder display row in orderList, then
 * hands a Message to mHandler. mHandler builds the adapter and list listeners on first use, moves
 * the paging counters forward only when the reply is the expected page, and shows or hides
 * load-more. onRefresh starts again from page one; onLoadMore asks for a further page only while
 * pages remain.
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
import com.obletix.eprint.adapter.OderListAdapter;
import com.obletix.eprint.entity.MorKeOder;
import com.obletix.eprint.entity.OrderList;
import com.obletix.eprint.entity.QueryorderRes;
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

public class MemberOrderActivity extends BaseActivity implements View.OnClickListener,IXListViewListener {
	
	@BindView(id =R.id.back )ImageView back;
	@BindView(id = R.id.title) TextView title;
	@BindView(id = R.id.book_list)XListView book_list;
	@BindView(id = R.id.logod_text)TextView logod_text;
	
	   /**
	    * _pageNumber is the last page merged into orderList (0 means none yet) and _totalPage is
	    * the server's page count; every request asks for _pageNumber+1.
	    */
	   long  _totalPage = 1;
	   long   _pageNumber =0;
	   int pageSize=10;
	
	/**
	 * REQ_SUC is the only code that changes paging state; REQ_FAIL just falls through to stopping
	 * the refresh and load indicators.
	 */
	public static final int REQ_SUC=1;
	public static final int REQ_FAIL=2;  
	OderListAdapter  orderAdapter;
	/**
	 * Filled by the network success callback and shown by orderAdapter; both use this same list
	 * instance.
	 */
	ArrayList<MorKeOder> orderList=new ArrayList<MorKeOder>();
	
	QueryorderRes res;
	@Override
	public int getLayoutResId() {
		return R.layout.activity_memberorder;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

            // The first message of either kind creates the adapter and attaches the item, refresh
            // and scroll listeners once; later messages skip this block.
            if(orderAdapter==null){
            	
            	orderAdapter=new OderListAdapter(context, orderList); 
            	book_list.setAdapter(orderAdapter);
            	book_list.setPullRefreshEnable(true);
            	book_list.setPullLoadEnable(false);
            	book_list.setXListViewListener(MemberOrderActivity.this, 1);
            	 book_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

     				@Override
     				public void onItemClick(AdapterView<?> arg0, View arg1,
     						int arg2, long arg3) {
     	            	Intent intent = new Intent(context, DetailsTwoActivity.class);  
     	                // List positions are one ahead of orderList indices because position 0 is
     	                // the list's header row, so tapping position 3 opens orderList index 2.
     	                intent.putExtra("orderNo",orderList.get(arg2-1).getCoude());           
     	                startActivity(intent);
     				} 
     			});
            	 book_list.setOnScrollListener(new AbsListView.OnScrollListener(){
     				@Override  
     				public void onScroll(AbsListView arg0, int arg1, int arg2,int arg3) {  
     				}  
     				@Override  
     				public void onScrollStateChanged(AbsListView view, int scrollState) {  
     				          // Records the first visible row and its pixel offset when scrolling
     				          // stops, so the position can be restored after the adapter is
     				          // replaced below.
     				          if (scrollState == SCROLL_STATE_IDLE) {  
     				              position = book_list.getFirstVisiblePosition();  
     				              View v = book_list.getChildAt(0);  
     				              top = (v == null) ? 0 : v.getTop();
     				          } 
     				}  
     			});  
            }
            	 // Runs before _pageNumber is updated, so on the first reply the empty-state text
            	 // depends only on whether orderList received any rows.
            	 if(_pageNumber==0 && orderList.size()<=0){
            		 logod_text.setVisibility(View.VISIBLE);
            	 }else{
            		 logod_text.setVisibility(View.GONE);
            	 }
            book_list.stopLoadMore();
            book_list.stopRefresh();
            switch(msg.what){
            case REQ_SUC:
            	long totalPage = msg.getData().getLong("totalPage");
            	long pageNumber = msg.getData().getLong("pageNumber");
            	// Ignores stale or repeated replies: with _pageNumber 2, a page 3 reply is
            	// accepted, while a second page 2 reply changes nothing.
            	if(pageNumber == (_pageNumber+1)){
            		_pageNumber = pageNumber;
            		_totalPage = totalPage;
            		// For example, page 2 of 5 keeps load-more enabled, and page 5 of 5 hides and
            		// disables it.
            		if(_pageNumber < _totalPage){
            			book_list.loadMoreShow();
            			book_list.setPullLoadEnable(true);
                    }else{
                    	book_list.loadMoreHide();
                    	book_list.setPullLoadEnable(false);
                    }
            		// Setting a new adapter over the same list resets the scroll, so
            		// setSelectionFromTop puts back the saved row and offset.
            		orderAdapter=new OderListAdapter(context, orderList);
    				book_list.setAdapter(orderAdapter);
    				book_list.setSelectionFromTop(position, top);
            	}
            default: 
            	break;
            }
		}  
	};
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();

	}

	String printerDevSn;
	private void initview(){
		title.setText("订单列表");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MemberOrderActivity.this.finish();
			}
		});
		initQueryOrder();
	}
	

	private void initQueryOrder(){
		// Resets both counters so the next request asks for page 1 and allows one page.
		_pageNumber =0;
        _totalPage = 1;
		queryPrinterOrder();
	}
	
	private void queryPrinterOrder(){

		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		params.put("type","1");
		// The long is added first and then turned into a string, so _pageNumber 0 sends "1" and 2
		// sends "3".
		params.put("pageNumber",_pageNumber+1+"");
		params.put("pageSize",pageSize+"");
		
		// This URL is only written to the log; the actual request goes out through the post call
		// below, with the fields in params.
		String url = "https://api.service.example/api/queryOrder.htm?userCode="+userCode+"&terminalCode"+terminalCode;
		Log.i("eprint",url);

		AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		asyncHttpClient.post("https://api.service.example/api/queryOrder.htm",params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideLoadingDialog();
				// Calls handleMessage directly instead of queueing the message, so the indicators
				// stop inside the callback itself.
				mHandler.handleMessage(Message.obtain(mHandler, REQ_FAIL));
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
			}

			//成功Success
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideLoadingDialog();
				
				
				Log.i("eprint", "返回结果：" + content);
				res = JSONObject.parseObject(content, QueryorderRes.class);
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.setData(bundle);
				
				// A result of "1" means success; any other value shows the server's errorMsg and
				// stops the indicators.
				if("1".equals(res.getResult())){
					Integer totalPage = Integer.valueOf(res.getTotalPage());
					Integer pageNumber = Integer.valueOf(res.getPageNumber());
					bundle.putLong("totalPage", totalPage.intValue());
					bundle.putLong("pageNumber", pageNumber.intValue());
					// Uses the same expected-page check as the handler. Page 1 clears the list
					// first, so a refresh replaces the rows instead of appending duplicates.
					if(pageNumber.intValue() == (_pageNumber+1)){
					if(pageNumber.intValue() == 1){
						orderList.clear();
					}
					for(OrderList b:res.getOrderList()){
						String pice="";
						   // A discount above zero adds a note of the saving to the price text;
						   // otherwise only the amount is shown.
						   if(Float.parseFloat(b.getDiscount())>0){
							pice="¥ "+b.getAmount()+"元(已优惠:"+b.getDiscount()+"元)";
						   }else{
						    pice="¥ "+b.getAmount()+"元";
						   }
						   
							MorKeOder m=new MorKeOder();
							m.setCoude(b.getOrderNo());
							m.setDos(b.getPrintType());
							m.setPice(pice);
							m.setState(b.getOrderStatus());

							 // orderDate is read as epoch milliseconds and formatted in the
							 // device's default time zone.
							 m.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(b.getOrderDate()))));

							m.setTruefalse(false); 
							orderList.add(m);
					 }
					}
					message.what = REQ_SUC;
					mHandler.handleMessage(message);
				}else{
					message.what = REQ_FAIL;
					mHandler.handleMessage(message);
					Toast.makeText(getApplicationContext(), res.getErrorMsg(), Toast.LENGTH_SHORT).show();	
				}
			}
		});
		
	}
	private int position;
    private int top;

	@Override
	public void onRefresh(int id) {
        // Only _pageNumber is reset here. The reply for page 1 then clears orderList, and
        // _totalPage is replaced from that reply.
        _pageNumber =0;
		queryPrinterOrder();		
	}

	@Override
	public void onLoadMore(int id) {
		// Prevents a request past the last page; with _pageNumber equal to _totalPage, load-more
		// does nothing.
		if(_pageNumber < _totalPage){
			queryPrinterOrder();	
        }	
	}
}
