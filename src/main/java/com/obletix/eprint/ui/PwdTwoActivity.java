/*
 * Second step of password recovery by phone: reads the mobile number, check code and guid from the
 * intent, checks the new password locally, then posts it with those values to the reset endpoint.
 * On result "1" it opens PwdEndActivity but stays open itself until that page broadcasts
 * Other.NOP, which the receiver registered in onCreate turns into finish(). The receiver is
 * unregistered in onDestroy.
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
import com.obletix.eprint.entity.FindbackpwdresetRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.util.StringUtil;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;

/**
 * 手机号找回密码：设置新密码
 */
public class PwdTwoActivity extends BaseActivity {
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.dl_btn)
	Button dl_btn;
	@BindView(id = R.id.parent_layout)
	LinearLayout parentLayout;
	@BindView(id = R.id.newpass)
	private EditText newpass;
	@BindView(id = R.id.newpassConfirm)
	private EditText newpassConfirm;
	
	private String loginName;
	private String checkcode;
	private String guid;

	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_pwdtwo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before the button can be used, since the reset request sends them.
		initDate();
		initview();
		// 注册关闭广播
		final IntentFilter filter = new IntentFilter(Other.NOP);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			final String action = intent.getAction();  
			// NOP is sent by PwdEndActivity when the user leaves for sign-in, closing this step
			// behind it.
			if (action.equals(Other.NOP)) {// 找回流程结束，关闭本页
			      finish();	   
			} 
		}  
	};  

	private void initDate() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// These three values are sent unchanged as loginName, checkCode and guid in the reset
		// request.
		loginName = bundle.getString("forget_mobile");
		checkcode = bundle.getString("forget_checkcode");
		guid = bundle.getString("forget_guid");
	}

	private void initview() {
		title.setText("忘记密码");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		dl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            findBackPwdReset();
			}
		});
		
	    parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			     // Tapping the background hides the soft keyboard from whichever view holds focus.
			     imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  		
			     }
	      });
	    
	} 
	
	@Override
	protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mBroadcastReceiver);  
	}
	
	private void findBackPwdReset() {
		RequestParams params = new RequestParams();
		// Despite the names, userNameString is the new password and passWordString its
		// confirmation.
		String userNameString = newpass.getText().toString();
		String passWordString = newpassConfirm.getText().toString();

		// Checks run in order and stop at the first failure: empty password, empty confirmation,
		// mismatch, then length; for example "abc" typed twice passes the first three and is
		// rejected as shorter than 6.
		if (StringUtil.isEmpy(userNameString)) {
			showToast("密码不能为空");
			return;
		}
		if (StringUtil.isEmpy(passWordString)) {
			showToast("确认密码不能为空");
			return;
		}
		if (!userNameString.equals(passWordString)) {
			showToast("2次输入的密码不一致");
			return;
		}
		if (userNameString.length() < 6 || userNameString.length() > 20) {
			showToast("密码应该为6-20位字符");
			return;
		}
		String terminalCode = Other.Get_the_system(context.getApplicationContext(), 2);
		params.put("checkCode", checkcode);
		params.put("terminalCode", terminalCode);
		params.put("loginName", loginName);
		params.put("guid", guid);
		// Only the first field is sent; the earlier equality check ensures it matches the
		// confirmation.
		params.put("pwd", userNameString);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.eprint.example/api/findBackPwdReset.htm", params,
			new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadingDialog();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					hideLoadingDialog();
					// The failure toast shows the error object's text followed by the response
					// body.
					makeToast(error + content);
				}
				
				@SuppressLint("NewApi")
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
				    hideLoadingDialog();
					
				    FindbackpwdresetRes resp = JSONObject.parseObject(content, FindbackpwdresetRes.class);
					// Result "1" moves on to the completion page; "0" shows the server message,
					// and any other result shows nothing.
					if (resp.getResult().equals("1")) {
				       startActivity(new Intent(PwdTwoActivity.this,PwdEndActivity.class));
					} else if (resp.getResult().equals("0")) {
				       makeToast(resp.getErrorMsg() + "");
					}

		}
	});
	}
}
