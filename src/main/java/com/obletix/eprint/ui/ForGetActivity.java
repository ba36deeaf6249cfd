/*
 * Runs the first step of password recovery: it asks the server to text a code to the entered
 * mobile number, then checks that code. A successful code request returns a guid, which is stored
 * and sent with the verification. A successful verification opens PwdTwoActivity with the mobile
 * number, the code and the guid. A receiver registered in onCreate and unregistered in onDestroy
 * closes this screen when the Other.NOP broadcast arrives.
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.FindbackpwdRes;
import com.obletix.eprint.entity.GetcheckcodeRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.util.StringUtil;
import com.obletix.eprint.view.GetMessageButton;
import com.external.activeandroid.util.Log;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;

/**
 * 忘记密码验证页面
 */
public class ForGetActivity extends BaseActivity {

	@BindView(id = R.id.title)
	TextView title;

	@BindView(id = R.id.back)
	ImageView back;

	@BindView(id = R.id.login_name)
	EditText login_name;
	@BindView(id = R.id.checkcode)
	EditText checkcode;
	@BindView(id = R.id.get_checkcode)
	GetMessageButton get_checkcode;
	@BindView(id = R.id.dl_btn)
	Button dl_btn;
	
	@BindView(id = R.id.parent_layout)
	LinearLayout parentLayout;

	/**
	 * Set only by a successful code request. It stays null if the user verifies before requesting
	 * a code in this screen instance.
	 */
	private String guid;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_forget;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		IntentFilter filter = new IntentFilter(Other.NOP);
		// Must be paired with the unregisterReceiver in onDestroy; otherwise the receiver outlives
		// the activity.
		registerReceiver(mBroadcastReceiver, filter);
	}

	private void initview() {
		title.setText("忘记密码");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		get_checkcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				asynFindBackPwd();
			}
		});

		dl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCheckcode();
			}
		});
		
		parentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Finishing here lets another screen close this one by sending the Other.NOP action.
			if (action.equals(Other.NOP)) {
				finish();
			} 
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 获取验证码
	 */
	private void asynFindBackPwd() {

		// Parameters are filled before validation and are simply dropped if a check fails.
		RequestParams map = new RequestParams();
		String loginName = login_name.getText().toString();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		// 传入参数
		map.put("terminalCode", terminalCode);
		map.put("loginName", loginName);
		// The request is sent only if the login name is not empty and passes the mobile-number
		// format check, in that order.
		if (StringUtil.isEmpy(loginName)) {
			showToast("用户名不能为空");
		} else {
			if (!Other.isMobileNO(loginName)) {
				showToast("用户名格式不正确");
			} else {
				Log.i(tagName,
						"https://api.printservice.example/api/findBackPwd.htm?" +
						"loginName=" +loginName +
						"&terminalCode=" +terminalCode);
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
				asyncHttpClient.post("https://api.printservice.example/api/findBackPwd.htm",map, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showLoadingDialog();
						// The countdown starts when the request starts; it is stopped on failure
						// or on a non-"1" result so the user can request again.
						get_checkcode.startCountdown();
						
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideLoadingDialog();
						get_checkcode.stopCountdown();
						makeToast(content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideLoadingDialog();
						Log.i(tagName,"返回结果：" + content);
						FindbackpwdRes resp = JSONObject.parseObject(content, FindbackpwdRes.class);

						if (resp.getResult().equals("1")) {
							// Keeps the guid for verifyCheckcode and for the next screen; without
							// it verification cannot refer to this request.
							guid = resp.getGuid();
							makeToast("验证码已发送到您的手机，请注意查收！");
						} else {
							get_checkcode.stopCountdown();
							// Falls back to a fixed message when the server's errorMsg is empty.
							makeToast(!StringUtil.isEmpy(resp.getErrorMsg())? resp.getErrorMsg(): "获取验证码失败!");
						}
					}
				});
			}
		}
	}

	/**
	 * 去验证短信验证码
	 */
	private void verifyCheckcode() {
		// 定义一个RequestParams 对象
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(context.getApplicationContext(), 2);
		String loginName = login_name.getText().toString();
		String checkCode = checkcode.getText().toString();
		
		// 传入参数
		params.put("checkCode", checkCode);
		params.put("terminalCode", terminalCode);
		params.put("mobile",loginName);
		params.put("checkType","2");
		params.put("guid",guid);
		// Checks run in order: empty name, bad mobile format, then empty code; the first failure
		// shows one toast and no request is sent.
		if (StringUtil.isEmpy(loginName)) {
			showToast("用户名不能为空");
		} else if (!Other.isMobileNO(loginName)) {
			showToast("用户名格式不正确");
		} 
        else if(StringUtil.isEmpy(checkCode)){
			showToast("验证码不能为空");
		}
		else {
			// 实例化请求类
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post("https://api.printservice.example/api/verifyCheckcode.htm",params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadingDialog();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					hideLoadingDialog();
					makeToast(error+content);
				}

				@SuppressLint("NewApi")
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					hideLoadingDialog();
					GetcheckcodeRes resp = JSONObject.parseObject(content, GetcheckcodeRes.class);
					if (resp.getResult().equals("1")) {
						Intent intent = new Intent();
						// The mobile and code are read again from the fields when the response
						// arrives, not taken from the values that were sent.
						intent.putExtra("forget_mobile", login_name.getText().toString());
						intent.putExtra("forget_checkcode", checkcode.getText().toString());
						intent.putExtra("forget_guid", guid);
						intent.setClass(ForGetActivity.this, PwdTwoActivity.class);
						startActivity(intent);
					} else if (resp.getResult().equals("0")){
						makeToast("" + resp.getErrorMsg());
					}
				}
			});
		}
	}
}
