/*
 * Shows the result of a WeChat recharge payment and reports it to a payment-notify server. The
 * WeChat API object made in onCreate passes the launching intent, and any later one, back to this
 * activity's onResp. onResp sets the result text, icon and toast from the error code. It then
 * posts that code to the server, together with the stored user credentials and the pending order
 * number.
 */
package com.obletix.eprint.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.other.Other;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
  	@BindView(id = R.id.pay_result_image)
  	private ImageView pay_result_image;
	@BindView(id = R.id.pay_result_tips)
  	private TextView pay_result_tips;
	
	
	@Override
	public int getLayoutResId() {
		return R.layout.pay_result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		// The API object must exist before handleIntent and onNewIntent use it; handleIntent sends
		// the intent's payment response to onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
		initview();
	}
	private void initview(){
		title.setText("充值结果");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.finish();
			}
		});
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest one, not the
		// intent that first launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq req) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Code 0 means success, -1 an error and -2 a cancel; any other code leaves the text and
		// icon as they are but is still reported below.
		if (resp.errCode == 0) {
			pay_result_tips.setText("充值成功");
			makeToast("充值成功");
			pay_result_image.setImageResource(R.drawable.up_downd);
			
		} else if (resp.errCode == -1) {
			pay_result_tips.setText("错误:可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
			makeToast("错误:可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
			pay_result_image.setImageResource(R.drawable.no_bad);
		} else if (resp.errCode == -2) {
			pay_result_tips.setText("充值取消");
			makeToast("充值取消");
			pay_result_image.setImageResource(R.drawable.no_bad);
		}

		// The server always gets the raw code as text, for example "-2" for a cancelled payment.
		submitRechargeOrder(resp.errCode + "");
	}


	private void submitRechargeOrder(String status) {
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(
				getApplicationContext(), 2);
		// Missing token or userCode values are read as empty strings and still sent.
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		params.put("paymentOrderNo", paymentOrderNo);
		params.put("status", status);
		params.put("instCode", "Wechat");
		// The order number is cleared once it has been copied into the params, so it is used for
		// one report only.
		paymentOrderNo = null;
		Log.i("eprint", "https://api.payment-notify.example/api/notifyInpourResult.htm?userCode="
				+ userCode + "&terminalCode"
				+ terminalCode);
		AsyncHttpClient client = new AsyncHttpClient();
		// On failure only a short busy toast is shown and nothing is retried; on success the reply
		// is logged but not checked.
		client.post("https://api.payment-notify.example/api/notifyInpourResult.htm", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getApplicationContext(), "服务忙",
								Toast.LENGTH_SHORT).show();

					}



					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("eprint", "返回结果：" + content);

					}
				});
	}
}
