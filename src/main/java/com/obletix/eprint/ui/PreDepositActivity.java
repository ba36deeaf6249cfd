/*
 * Runs a screen where the user enters an amount, picks Alipay or WeChat and tops up a prepaid
 * balance through a chain of asynchronous server calls. On start it asks the server for recharge
 * promotions and lists them. Pressing the button creates a recharge order, then a payment order,
 * then starts the chosen payment SDK. The result is reported back to the server before the result
 * screen opens. Every step hands off through mHandler on the UI thread and passes state through
 * the fields depositOrderNo, paymentOrderNo and the static instArguments, so the calls must run in
 * that order.
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.ActiveList;
import com.obletix.eprint.entity.CreateinpouractivityRes;
import com.obletix.eprint.entity.NotifyinpourresulRes;
import com.obletix.eprint.entity.PaymentorderRes;
import com.obletix.eprint.entity.QueryinpouractivityRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.pay.alipay.AlipayTask;
import com.obletix.eprint.pay.alipay.PayResult;
import com.obletix.eprint.pay.wxpay.WxpayTask;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

@SuppressLint("HandlerLeak") public class PreDepositActivity extends
		BaseActivity {
	@BindView(id=R.id.amount) EditText amount;
	@BindView(id=R.id.dl_btn) Button dl_btn;
	@BindView(id=R.id.back) ImageView back;
	@BindView(id=R.id.title) TextView title;
	@BindView(id=R.id.ll2) LinearLayout ll2;
	@BindView(id=R.id.ll1) LinearLayout ll1;
	@BindView(id=R.id.imad) ImageView imad;
	@BindView(id=R.id.imageView1) ImageView imageView1;
	@BindView(id=R.id.ac) LinearLayout ac; 
	
	/**
	 * The selected payment method, Alipay by default. Its value also goes to the server as
	 * PaymentMethod and is sent to mHandler as a message code.
	 */
	int payType = ALI_PAY;
	/**
	 * These values double as mHandler message codes, so the other codes used there (10, 11, 90)
	 * must stay different from 1 and 2.
	 */
	public static final int ALI_PAY = 1;
	public static final int WECHAT_PAY = 2;
	
	/**
	 * The recharge order number from createRechargeOrder, which paymentOrder needs. It is set back
	 * to null on a failed call, on a change of payment method and after a successful result
	 * report.
	 */
	private String depositOrderNo;
	/**
	 * Payment parameters from the create-order response. mHandler reads the "alipay" key for
	 * Alipay, or the "url" and "entity" keys for WeChat.
	 */
	public static Map<String, String> instArguments;
	@Override
	public int getLayoutResId() {
		return R.layout.activity_predeposit;
	}
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		BtnD();
	}
	/**
	 * Wires the two method rows as an exclusive choice: each swaps the two check images and sets
	 * payType. Each also drops any pending depositOrderNo, so an order number made for one method
	 * is not kept for the other.
	 */
	private void BtnD() {
	        ll2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imad.setImageResource(R.drawable.select_yes);
				imageView1.setImageResource(R.drawable.select_no);
				depositOrderNo = null;
				payType = ALI_PAY;
			}
		});
	        ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imad.setImageResource(R.drawable.select_no);
				imageView1.setImageResource(R.drawable.select_yes);
				depositOrderNo = null;
				payType = WECHAT_PAY;
			}
		});
	}
	private void initview() {
	title.setText("充值");
	amount.setText("");
	// Runs after the amount field is cleared, so the promotion query sends an empty amount.
	queryAc();
	back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	dl_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only an empty string is rejected here; any other text starts the order chain through
			// message 10.
			if(amount.getText().toString() != null && !"".equals(amount.getText().toString())){
				mHandler.sendEmptyMessage(10);
			} else {
				makeToast("请输入充值金额");
			}
		}
	});
}
	/**
	 * 查询可享受的充值活动
	 */
	private void queryAc(){
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		// Holds the empty text set in initview when called from there.
		params.put("amount", amount.getText().toString());
		Log.i("eprint", "https://api.depositservice.example/api/queryInpourActivity.htm" + "?userCode=" + userCode + "&terminalCode" + terminalCode);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.depositservice.example/api/queryInpourActivity.htm", params, new AsyncHttpResponseHandler() {
			@Override public void onStart() {
			}
			@Override public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				depositOrderNo = null;
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();;
			}
			@Override public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("eprint", "返回结果：" + content);
				QueryinpouractivityRes resp = JSONObject.parseObject(content,QueryinpouractivityRes.class);
				// On success the activity list goes to mHandler as message 90, so the views are
				// built on the UI thread.
				if(resp.getResult().equals("1")) {
					Message msg = new Message();
					msg.what = 90;
					msg.obj = resp.getActiveList();
					mHandler.sendMessage(msg);
				} else {
					depositOrderNo = null;
					Toast.makeText(getApplicationContext(), resp.getErrorMsg(), Toast.LENGTH_SHORT).show();;
				}
			}
		});
	}
	
	/**
	 * First step of a payment. It posts the method and amount, and on success stores the order
	 * number and instArguments and goes straight on to paymentOrder. The loading dialog shown here
	 * stays up on success and is hidden only by paymentOrder's callbacks or by an error branch
	 * here.
	 */
	private void createRechargeOrder(){
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		// Any payType other than ALI_PAY is sent as the WeChat code.
		if(payType == ALI_PAY)
			params.put("instCode", "Alipay");
		else
			params.put("instCode", "Wechat");
		params.put("amount", amount.getText().toString());
		Log.i("eprint", "https://api.depositservice.example/api/createInpourActivity.htm" + "?userCode=" + userCode + "&terminalCode" + terminalCode);
		showLoadingDialog();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.depositservice.example/api/createInpourActivity.htm", params, new AsyncHttpResponseHandler() {
			@Override public void onStart() {
			}
			@Override public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				depositOrderNo = null;
				hideLoadingDialog();
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();;
			}
			@Override public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("eprint", "返回结果：" + content);
				CreateinpouractivityRes resp = JSONObject.parseObject(content,CreateinpouractivityRes.class);
				if(resp.getResult().equals("1")){
					depositOrderNo = resp.getInpourOrderNo();
					instArguments = resp.getInstArguments();
					paymentOrder();
				} else {
					hideLoadingDialog();
					depositOrderNo = null;
					Toast.makeText(getApplicationContext(), resp.getErrorMsg(), Toast.LENGTH_SHORT).show();;
				}
			}
		});
	}
	
	/**
	 * Last step. It reports the SDK outcome as status ("1" paid, "2" pending, "0" failed, as set
	 * by alipayHandler) against the payment order number from paymentOrder.
	 */
	private void submitRechargeOrder(final String status){
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		params.put("paymentOrderNo", paymentOrderNo);
		params.put("status", status);
		if(payType == ALI_PAY)
			params.put("instCode", "Alipay");
		else
			params.put("instCode", "Wechat");
		Log.i("eprint", "https://api.depositservice.example/api/notifyInpourResult.htm" + "?userCode=" + userCode + "&terminalCode" + terminalCode);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.depositservice.example/api/notifyInpourResult.htm", params, new AsyncHttpResponseHandler() {
			@Override public void onStart() {
			}
			@Override public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();;
			}
			@Override public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("eprint", "返回结果：" + content);
				NotifyinpourresulRes resp = JSONObject.parseObject(content,NotifyinpourresulRes.class);
				// After a good report, both order numbers are cleared and the new balance and
				// status go to mHandler in one string, for example "35.50|1", which message 11
				// splits apart.
				if(resp.getResult().equals("1")) {
					depositOrderNo = null;
					paymentOrderNo = null;
	                Message msg = new Message();
	                msg.what = 11;
	                msg.obj =  resp.getBalance() + "|" + status;
	                mHandler.sendMessage(msg);
				} else {
					Toast.makeText(getApplicationContext(), resp.getErrorMsg(), Toast.LENGTH_SHORT).show();;
				}
			}
		});
	
		
	}
	
	/**
	 * Second step. It turns depositOrderNo into a payment order (orderType "1", PaymentMethod "1"
	 * or "2"). On success it stores paymentOrderNo and sends payType itself as the message, so
	 * mHandler starts the matching SDK.
	 */
	private void paymentOrder(){
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		params.put("orderType", "1");
		params.put("orderNo", depositOrderNo);
		params.put("PaymentMethod", payType + "");
		
		
		Log.i("eprint", "https://api.depositservice.example/api/paymentOrder.htm" + "?userCode=" + userCode + "&terminalCode" + terminalCode);
		showLoadingDialog();	
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.depositservice.example/api/paymentOrder.htm", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideLoadingDialog();	
				Toast.makeText(getApplicationContext(), "连接服务器异常，请检查网络稍后再试！", Toast.LENGTH_SHORT).show();	
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("eprint", "返回结果：" + content);
				hideLoadingDialog();	
				PaymentorderRes resp = JSONObject.parseObject(content,PaymentorderRes.class);
				if(resp.getResult().equals("1")){
					paymentOrderNo = resp.getPaymentOrderNo();
					mHandler.sendEmptyMessage(payType);
				}else {
					Toast.makeText(getApplicationContext(), resp.getErrorMsg(), Toast.LENGTH_SHORT).show();	
				}			
			}
		});
	
	
	}
	/**
	 * Created during construction of the activity on the main thread, so every case here runs on
	 * the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
             switch (msg.what) {
            	 	case 10:
            	 		createRechargeOrder();
            	 	break;
                // instArguments must already hold the create-order response; this case is reached
                // only through paymentOrder's success path.
                case ALI_PAY:
                	AlipayTask alipayTask = new AlipayTask(PreDepositActivity.this, alipayHandler);
                    alipayTask.pay(instArguments.get("alipay"));
                    break;
                case WECHAT_PAY:
                	WxpayTask wxpayTask = new WxpayTask(PreDepositActivity.this, wechatHandler);
                	wxpayTask.pay(instArguments.get("url"), instArguments.get("entity"));
                    break;
                case 11:
                	finish();
                	Intent intent = new Intent(PreDepositActivity.this, PreDEpositResultActivity.class);
                	// The regex "[|]" matches a literal pipe. "35.50|1" gives s[0] = "35.50" as
                	// balance and s[1] = "1" as status, while the amount is read again from the
                	// input field.
                	String[] s = msg.obj.toString().split("[|]");
                	intent.putExtra("amount", amount.getText().toString());
                	intent.putExtra("balance", s[0]);
                	intent.putExtra("status", s[1]);
                	startActivity(intent);
                	break;
                   
                case 90: // 显示充值活动列表
                	// A null list adds nothing. Each entry adds a red line with an icon, such as
                	// "充50元，送5元", below the existing children of ac.
                	List<ActiveList> acList = (List<ActiveList>) msg.obj;
                	if(acList != null){
                		for (ActiveList activeList : acList) {
                			TextView t = new TextView(getApplicationContext());
                        	t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							t.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.adpice), null,null, null);
							t.setTextColor(Color.parseColor("#DE605F"));
                        	t.setText("充" +  activeList.getInpourAmount() + "元，送" + activeList.getPresentAmount() + "元");
                        	ac.addView(t);
						}
                	}
                	break;
            }
        }
    };
	
	
    /**
     * Receives the raw Alipay result string and maps its resultStatus to the report status. The
     * success toast is shown before the server report, and every outcome, failure included, is
     * sent through submitRechargeOrder.
     */
    private Handler alipayHandler = new Handler() {
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((String) msg.obj);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功  	
            if (TextUtils.equals(resultStatus, "9000")) { //其他 8000, 正在验证中
            	Toast.makeText(PreDepositActivity.this, "充值成功", Toast.LENGTH_SHORT).show();;
            	submitRechargeOrder("1");
            } else if (TextUtils.equals(resultStatus, "8000")) {
            	Toast.makeText(PreDepositActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();;
            	// A pending result is still reported, with status "2", rather than waited on here.
            	submitRechargeOrder("2");
            } else {
            	Toast.makeText(PreDepositActivity.this, "支付失败", Toast.LENGTH_SHORT).show();;
            	submitRechargeOrder("0");
            }
        };
    };
    
    private Handler wechatHandler = new Handler() {
        public void handleMessage(Message msg) {
           
        };
    };
    
	
}
