/*
 * Waits for the outcome of a print order by polling the server every five seconds, then opens
 * PrintResultInfoActivity. A Timer task picks one of two queries from the isBandPrint extra. Each
 * HTTP callback stores its parsed response in a field and, on a success flag, posts message 0 or 1
 * to the handler, which forwards to the result screen once the status is terminal. Every
 * unfinished poll lowers the shared time counter, and once it goes negative the task posts 999 for
 * a timeout result.
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.AuthprintqueryRes;
import com.obletix.eprint.entity.OrderdetailRes;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.BindView;

/**
 * 打印结果等待页面
 * 
 */
@SuppressLint("HandlerLeak")
public class PrintLoadingActivity extends BaseActivity {
	private static String logTag = PrintLoadingActivity.class.getSimpleName();
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	private final Timer timer = new Timer();
	@Override
	public int getLayoutResId() {
		return R.layout.activity_printloading;
	}
	/**
	 * Remaining poll budget shared by the timer task, the HTTP callbacks and the handler; onCreate
	 * sets it to 8, and it is lowered once for each poll that ends without a terminal result.
	 */
	private int time;
	private TimerTask task;
	String orderNo;
	/**
	 * Latest parsed response of each query; the handler reads these in cases 1 and 0 and passes
	 * them on as the "resp" extra.
	 */
	AuthprintqueryRes printquerybatchRes;
	OrderdetailRes qrderdetailRes;
	boolean isBandPrint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		orderNo = getIntent().getStringExtra("orderNo");
		isBandPrint = getIntent().getBooleanExtra("isBandPrint", false);
		task = new TimerTask() {
			@Override
			public void run() {
				// Polls while the budget is non-negative. Example: starting at 8 with one
				// decrement per unfinished poll, nine such polls bring it to -1, so roughly the
				// tenth tick, about 50 seconds in, posts 999 instead of querying.
				if (time>=0) {
					if (isBandPrint) {
						printQuerybatch(orderNo);
					}else {
						queryPrintOrderDetail(orderNo);
					}
				}else {
					handler.sendEmptyMessage(999);
				}
			}
		};
		time = 8;
		// The first run comes after 5 seconds, then one every 5 seconds; the same Timer is
		// cancelled when a result screen is opened and in onDestroy.
		timer.schedule(task, 5*1000, 5*1000);
		IntentFilter filter = new IntentFilter(Other.EXIT);
		// One receiver object is registered for both actions, so the single unregisterReceiver
		// call in onDestroy removes both registrations.
		registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(Other.DE);
		registerReceiver(mBroadcastReceiver, filter);
	}

	private void initview() {
		title.setText("打印结果等待中");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showLoadingDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// Drops any queued 0, 1 or 999 message so none can open the result screen after this page
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(mBroadcastReceiver);
	}
	
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Other.EXIT) || action.equals(Other.DE)) {
                PrintLoadingActivity.this.finish();
            }
        }
    };
    
	/**
	 * Sends terminal code, stored token, user code, type 1 and the order number; a result of "1"
	 * hands the status check to handler case 0, while a network failure or any other result shows
	 * a toast and spends one unit of the budget.
	 */
	private void queryPrintOrderDetail(String orderNo) {
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode=preferences.getString("userCode","");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		params.put("type", "1");
		params.put("orderNo", orderNo);
		
		Log.i("eprint","https://api.service.example/api/orderDetail.htm?" +
				"userCode="+userCode+"&terminalCode"+terminalCode);
		com.welvotec.util.http.AsyncHttpClient asyncHttpClient = new com.welvotec.util.http.AsyncHttpClient();
		asyncHttpClient.post("https://api.service.example/api/orderDetail.htm", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
				time--;
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i(logTag, "返回结果："+ content);
				qrderdetailRes = JSONObject.parseObject(content,OrderdetailRes.class);
				
				if (qrderdetailRes.getResult().equals("1")) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					Toast.makeText(getApplicationContext(), qrderdetailRes.getErrorMsg(), Toast.LENGTH_SHORT).show();
					time--;
				}
			}

		});
	}
	
	/**
	 * Created while the activity is constructed, so its cases run on that thread's looper; cases 0
	 * and 1 open the result screen with printStatus "100" only for the listed status values and
	 * otherwise spend one unit of the budget.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case 0:
				if (qrderdetailRes!=null&&("3".equals(qrderdetailRes.getPrintStatus())||"4".equals(qrderdetailRes.getPrintStatus()))) {
					hideLoadingDialog();
					timer.cancel();
					Intent intent = new Intent(PrintLoadingActivity.this,PrintResultInfoActivity.class);
					intent.putExtra("isBandPrint", isBandPrint);
					intent.putExtra("orderNo", orderNo);
					intent.putExtra("printStatus", "100");
					intent.putExtra("printType", "qrderdetailRes");
					intent.putExtra("resp", qrderdetailRes);
					// Finishing before starting the result screen removes this waiting page from
					// the back stack.
					finish();
					startActivity(intent);
				}else {
					time--;
				}
				break;
			case 1:
				if (printquerybatchRes!=null&&("S".equals(printquerybatchRes.getStatus())||"F".equals(printquerybatchRes.getStatus()))){
					hideLoadingDialog();
					timer.cancel();
					Intent intent = new Intent(PrintLoadingActivity.this,PrintResultInfoActivity.class);
					intent.putExtra("printStatus", "100");
					intent.putExtra("isBandPrint", isBandPrint);
					intent.putExtra("printType", "printquerybatchRes");
					intent.putExtra("resp", printquerybatchRes);
					intent.putExtra("orderNo", orderNo);
					finish();
					startActivity(intent);
				}else {
					time--;
				}
			
				break;
			// Budget exhausted: opens the result screen with printStatus "99" and no response
			// object, with printType chosen from isBandPrint.
			case 999:
				hideLoadingDialog();
				timer.cancel();
				Intent intent = new Intent(PrintLoadingActivity.this,PrintResultInfoActivity.class);
				if (isBandPrint) {
					intent.putExtra("printType", "printquerybatchRes");
				}else {
					intent.putExtra("printType", "qrderdetailRes");
				}
				intent.putExtra("isBandPrint", isBandPrint);
				intent.putExtra("orderNo", orderNo);
				intent.putExtra("printStatus", "99");
				startActivity(intent);
				break;
			}
		};
	};
	/**
	 * Builds on the common parameters from Other.getReqParams, adding token, member code and order
	 * number; a success flag hands the status check to case 1, otherwise a toast is shown and one
	 * unit of the budget is spent.
	 */
	private void printQuerybatch(String orderNo) {
		Map<String, String>  params = Other.getReqParams(context);
		String token = preferences.getString("token", "");
		String userCode=preferences.getString("userCode","");
		params.put("token",token);
		params.put("memberCode",userCode);
		params.put("authPrintOrderNo",orderNo);
	
		Log.i("eprint","https://api.service.example/api/authprint/query.htm?参数"+JSONObject.toJSONString(orderNo));
		com.welvotec.util.http.AsyncHttpClient asyncHttpClient = new com.welvotec.util.http.AsyncHttpClient();
		asyncHttpClient.post("https://api.service.example/atm-openapi/authprint/query", Other.handleMap(params), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
				time--;
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i(logTag, "返回结果："+ content);
				printquerybatchRes = JSONObject.parseObject(content,AuthprintqueryRes.class);
				
				if (printquerybatchRes.isSuccess()) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Toast.makeText(getApplicationContext(), printquerybatchRes.getErrorMsg(), Toast.LENGTH_SHORT).show();
					time--;
				}
			}

		});
	}
}
