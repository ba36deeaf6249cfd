/*
 * Changes the logged-in member's mobile number in two steps: request an SMS code for the new
 * number, then submit the new number with that code and the login password. asynFindBackPwd
 * validates the number and posts the code request. On success it stores the returned guid in maps
 * under that number. updatePhoneNumber repeats the same number checks, refuses to submit until
 * maps holds a guid for the typed number, and posts the change. On a success reply it sends
 * message 1 to handler, which records the new number in Other.phonec, broadcasts Other.MEMB and
 * Other.VIPSTATE, and closes the screen.
 */
package com.obletix.eprint.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.GetcheckcodeRes;
import com.obletix.eprint.entity.UpdatememberRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.util.StringUtil;
import com.obletix.eprint.view.GetMessageButton;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
* <p>功能描述: 变更手机号码</p>
 */

public class PhoneWriteActivity extends BaseActivity{ 

	@BindView(id = R.id.title)
	TextView title;
    @BindView(id=R.id.parent_layout)LinearLayout parentLayout;
	@BindView(id=R.id.back)
	  ImageView back;
    @BindView(id=R.id.login_name)//手机号
    EditText login_name;
    @BindView(id = R.id.get_checkcode)//获取验证码
    GetMessageButton get_checkcode;
    @BindView(id = R.id.checkcode)//验证码
    EditText checkcode;
    @BindView(id = R.id.pwd )//密码
    EditText pwd;
    @BindView(id = R.id.dl_btn)
	Button dl_btn;//提交按钮
   
	/**
	 * Maps each new number to the guid returned by its code request. Lookups use the number's
	 * exact text, so editing the number after requesting a code means a new code must be
	 * requested; requesting again for the same number overwrites the guid.
	 */
	private Map<String, String> maps = new HashMap<String, String>();
	@Override
	public int getLayoutResId() {
		return R.layout.activity_cousphone;
	}
	//隐藏键盘
	public void diskey(){
		   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		 IntentFilter filter = new IntentFilter();
		 filter.addAction(Other.NOP);
		 registerReceiver(mBroadcastReceiver, filter);
	}	
	private void initview() {
	
		title.setText("变更手机号码");
        
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	    //获取验证码
		get_checkcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 asynFindBackPwd();
			}
		});
		
		dl_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updatePhoneNumber();
			}
		});
		
		// Tapping the background hides the soft keyboard, the same way diskey does.
		parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 unregisterReceiver(mBroadcastReceiver);
	}
	/**
	 * An Other.NOP broadcast closes this screen. The receiver is registered in onCreate and
	 * removed in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();		
			if (action.equals(Other.NOP)) {
				finish();
			}
		}
	};
	
	
//发送短信验证码
	private void asynFindBackPwd() {
		// The parameters are built before validation but are only posted when every check below
		// passes. terminalCode here is the whole string from Other.Get_the_system, unlike
		// updatePhoneNumber, which splits it.
		RequestParams map = new RequestParams();
		String loginName = login_name.getText().toString();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		map.put("terminalCode", terminalCode); //终端码
		map.put("mobile", loginName);
	    map.put("checkType", "3");
		// Checks run in order (empty, format by Other.isMobileNO, same as the current
		// Other.phonec), and the first failure shows a toast and sends nothing.
		if (StringUtil.isEmpy(loginName)) {
			showToast("手机号码不能为空");
		}else if (!Other.isMobileNO(loginName)) {
			showToast("手机号码格式不正确");
		}else if (Other.phonec.equals(loginName)) {
			showToast("新手机号码与原手机号码相同");
		}else{
			Log.i(tagName, "https://api.printhub.example/api/getCheckcode.htm" + "?mobile=" + loginName
					+ "&terminalCode" + terminalCode);
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post("https://api.printhub.example/api/getCheckcode.htm", map, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadingDialog();
					// The countdown starts with the request and is stopped on a transport failure
					// or a rejected result, so it keeps running only when the code was actually
					// sent.
					get_checkcode.startCountdown();// 验证码倒计时
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					hideLoadingDialog();
					get_checkcode.stopCountdown();// 验证码倒计时
					makeToast(content);
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					hideLoadingDialog();
					Log.i(tagName, "返回结果：" + content);
					// The reply is parsed with fastjson; only result "1" counts as sent, and the
					// guid is stored under loginName as captured when the request was made, not
					// the field's current text.
					GetcheckcodeRes resp = JSONObject.parseObject(content,
							GetcheckcodeRes.class);
					if (resp.getResult().equals("1")) {
						maps.put(loginName, resp.getGuid());
						makeToast("验证码已发送到您的手机，请注意查收！");
					} else {
						get_checkcode.stopCountdown();// 验证码倒计时
						makeToast(!StringUtil.isEmpy(resp.getErrorMsg()) ? resp
								.getErrorMsg() : "获取验证码失败!");
					}
				}
			});
	}
	}

		 /**
		  * Created on the activity's main thread, so message 1 from the update callback runs its
		  * work on the UI thread. Other.phonec is set to the trimmed new number, so later
		  * same-number checks compare against it.
		  */
		 private Handler handler =new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {  
			    case 1:  
			    	diskey();
			    	Other.phonec="";
			    	Other.phonec=Other.phonec+login_name.getText().toString().trim();
			    	sendBroadcast(new Intent(Other.MEMB));
			    	sendBroadcast(new Intent(Other.VIPSTATE));
			    	finish();
			    	break;
			    }
			} 
		};
	//修改登录手机号码
	protected void updatePhoneNumber() {
		// Inputs are read untrimmed, so spaces count toward the password length and are sent as
		// typed.
		String loginName = login_name.getText().toString();
		String checkCode = checkcode.getText().toString();
		String passWord = pwd.getText().toString();
			
		if (StringUtil.isEmpy(loginName)) {
			showToast("手机号码不能为空");
		}else if (!Other.isMobileNO(loginName)) {
			showToast("手机号码格式不正确");
		}else if (Other.phonec.equals(loginName)) {
			showToast("新手机号码与原手机号码相同");
		}else{
			if (StringUtil.isEmpy(checkCode)) {
				showToast("验证码不能为空");
			} else if (StringUtil.isEmpy(passWord)) {
				showToast("登录密码不能为空");
			} else if (passWord.length() < 6 || passWord.length() > 20) {
				showToast("登录密码的长度为6-20位");
			} else {					
				// A guid must exist for this exact number, which is only true after a successful
				// code request for it.
				if (maps.get(loginName) == null) {
					showToast("请发送短信验证码");
				} else {
					RequestParams params = new RequestParams();
				    // The system string is split on "|"; the first field is sent as terminalCode
				    // and the third as terminalVersion.
				    String[] versArray = Other.Get_the_system(getApplicationContext().getApplicationContext(), 2).split("\\|");
					String deviceToken = versArray[0];
					String deviceVersion = versArray[2];
					// token and userCode default to empty strings when they are absent from
					// preferences.
					String  token=preferences.getString("token", "");
					String  userCode=preferences.getString("userCode", "");
					params.put("terminalCode", deviceToken);
					params.put("terminalVersion", deviceVersion);
					params.put("terminalType", "Android");
					params.put("token", token);						
					params.put("memberCode", userCode);
					params.put("mobile",loginName); //新手机号码
					// oldMobile is whatever Other.phonec holds at submit time; handler replaces it
					// only after success.
					params.put("oldMobile",Other.phonec); //原手机号码
					params.put("checkCode", checkCode);//验证码
					params.put("password", passWord);//密码
					params.put("guid", maps.get(loginName));//验证码guid	
					Log.i("eprint", "https://api.printhub.example/atm-openapi/member/edit/mobile" + "?userCode="
								+ userCode);
					AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
					asyncHttpClient.post("https://api.printhub.example/atm-openapi/member/edit/mobile", params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							showLoadingDialog();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							hideLoadingDialog();
							// The toast shows the throwable's text followed by the response body.
							makeToast(error+content);
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							hideLoadingDialog();
							UpdatememberRes resp = JSONObject.parseObject(
									content, UpdatememberRes.class);
							// success is compared as the strings "true" and "false"; any other
							// value shows nothing and leaves the screen open.
							if (resp.getSuccess().equals("true")) {
								handler.sendEmptyMessage(1);
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
							} else if (resp.getSuccess().equals("false")) {
								Toast.makeText(getApplicationContext(), resp.getErrorMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}
	}  
}
