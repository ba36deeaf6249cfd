/*
 * Lets the signed-in user change their password. The submit button runs local checks in a fixed
 * order: old password given; new password given, 6–20 characters and different from the old one;
 * confirmation given; captcha given; confirmation equal to the new password; captcha equal to the
 * code held by BPUtil. The first check that fails shows a toast and focuses its field, and only
 * when all pass does updatePwd post the old and new passwords with the token and user code. The
 * parsed reply is passed to handler as message 1 (toast and close) or 2 (failure toast).
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.obletix.eprint.entity.ChangepwdRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.util.BPUtil;
import com.obletix.eprint.util.StringUtil;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;

public class ModifyPwdActivity extends BaseActivity {

	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.dl_btn)
	Button dl_btn;
	@BindView(id = R.id.back)
	ImageView back;
	// 验证码
	@BindView(id = R.id.random_image)
	ImageView random_image;
	@BindView(id = R.id.parent_layout)
	LinearLayout parent_layout;
	@BindView(id = R.id.old_pwd)
	EditText old_pwd;
	@BindView(id = R.id.pwd_1)
	EditText pwd_1;
	@BindView(id = R.id.pwd_2)
	EditText pwd_2;
	@BindView(id = R.id.code)
	EditText code;

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the activity pauses, using the currently focused view's
		// window token.
		InputMethodManager IMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		IMM.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_modifypwd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	private void initview() {
		title.setText("修改密码");
		// Draws a fresh captcha when the screen opens; BPUtil's shared instance keeps the matching
		// code, which the submit check compares against.
		random_image.setImageBitmap(BPUtil.getInstance().createBitmap());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ModifyPwdActivity.this.finish();
			}
		});

		dl_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only the first failing branch runs, so a user with several problems sees one
				// message at a time, in this order.
				if (StringUtil.isEmpy(old_pwd.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "请输入原密码", Toast.LENGTH_SHORT).show();
					old_pwd.requestFocus();
				} else if (StringUtil.isEmpy(pwd_1.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
					pwd_1.requestFocus();
				} else if (pwd_1.getText().toString().length() < 6
						|| pwd_1.getText().toString().length() > 20) {
					Toast.makeText(ModifyPwdActivity.this, "密码应该为6-20位字符", Toast.LENGTH_SHORT)
							.show();
					pwd_1.requestFocus();
				} else if (TextUtils.equals(pwd_1.getText(), old_pwd.getText())) {
					Toast.makeText(ModifyPwdActivity.this, "新密码不可与老密码相同,请重新输入！", Toast.LENGTH_SHORT).show();
					pwd_1.requestFocus();
				} else if (StringUtil.isEmpy(pwd_2.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT)
							.show();
					pwd_2.requestFocus();
				} else if (StringUtil.isEmpy(code.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					code.requestFocus();
				} else if (!TextUtils.equals(pwd_1.getText().toString(), pwd_2
						.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "两次新密码输入不相同,请重新输入！", Toast.LENGTH_SHORT).show();
					pwd_2.requestFocus();
				} else if (!BPUtil.getInstance().getCode()
						.equals(code.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
					code.requestFocus();
				} else {
					updatePwd();
				}

			}
		});
		random_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the image generates a new bitmap and code, so any code typed for the
				// previous image no longer matches.
				random_image.setImageBitmap(BPUtil.getInstance()
						.createBitmap());
			}
		});


		// 点击空白区域，收起键盘  
		parent_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {  
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Tapping empty space in the layout hides the keyboard for whichever view has
				// focus.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}  
		});

	}

	private void updatePwd(){
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(
				getApplicationContext().getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		// The server receives the old password as pwd and the new one as repwd; the confirmation
		// field is only compared locally and never sent.
		params.put("pwd", old_pwd.getText().toString());
		params.put("repwd", pwd_1.getText().toString());
		
		String url = "https://api.service.example/api/changePwd.htm?userCode="+userCode+"&terminalCode"+terminalCode;
		Log.i("eprint",url);

		AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		// No loading dialog is shown, so nothing stops the button from being pressed again while a
		// request is pending.
		asyncHttpClient.post("https://api.service.example/api/changePwd.htm",params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
			}

			//成功Success
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("eprint", "返回结果：" + content);
				resp = JSONObject.parseObject(content, ChangepwdRes.class);
				// Success is the result string "1". Both outcomes are queued to handler rather
				// than handled inside the callback.
				if(resp.getResult().equals("1")){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
					Toast.makeText(getApplicationContext(), resp.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
     /**
      * Holds the most recently parsed reply; only onSuccess reads it.
      */
     ChangepwdRes resp;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 1 closes the screen after the toast; code 2 leaves it open, after the server's
			// own error toast shown in onSuccess.
			case 1:
				Toast.makeText(ModifyPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(ModifyPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
