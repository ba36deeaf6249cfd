/*
 * Lets the user edit their nickname: the field is prefilled from Other.Name, and the button checks
 * the trimmed length against the 2–15 character range before updateMember posts the new name with
 * terminal and login details. A successful response sends message 1 to handler, which hides the
 * keyboard, stores the trimmed text in Other.Name, broadcasts the MEMB and VIPSTATE actions and
 * closes the screen. Any other result shows the server's error message and leaves the screen open.
 */
package com.obletix.eprint.ui;

import android.content.Context;
import android.content.Intent;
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
import com.obletix.eprint.entity.UpdatememberRes;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;

public class CousNameActivity extends BaseActivity {
	@BindView(id = R.id.parent_layout)
	LinearLayout parentLayout;
	@BindView(id = R.id.ed_text)
	EditText ed_text;
	@BindView(id = R.id.dl_btn)
	Button dl_btn;
	// 顶部回退
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.remark)
	TextView remark;
	private UpdatememberRes resp;
	/**
	 * Only what 1 has a case, so message 2 from a rejected update passes through without any
	 * effect.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				diskey();
				// Set before the two broadcasts go out, so Other.Name already holds the new name
				// when they are sent.
				Other.Name = ed_text.getText().toString().trim() + "";
				sendBroadcast(new Intent(Other.MEMB));
				sendBroadcast(new Intent(Other.VIPSTATE));
				finish();
				break;
			}
		}

	};

	@Override
	public int getLayoutResId() {
		return R.layout.activity_cousname;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	private void initview() {

		title.setText("昵称");
		remark.setVisibility(View.VISIBLE);
		ed_text.setText(Other.Name);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		dl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lengths are measured after trimming: "  a " becomes "a" (length 1) and is
				// rejected, 16 characters are rejected, and 2 through 15 inclusive go on to
				// updateMember.
				if (ed_text.getText().toString().trim().length() < 2) {
					makeToast("您的昵称太短，长度为2-15位！");
				} else if (ed_text.getText().toString().trim().length() > 15) {
					makeToast("您的昵称超过字数限制,长度为2-15位！");
				} else {
					updateMember();
				}
			}
		});

		// Tapping the background hides the soft keyboard.
		parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	/*
	 * 隐藏软键盘
	 */
	public void diskey() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void updateMember() {
		RequestParams params = new RequestParams();

		String sytemCode = Other.Get_the_system(getApplicationContext()
				.getApplicationContext(), 2);
		// The system string is split on a literal "|", escaped because split takes a regex;
		// element 0 is sent as terminalCode and element 2 as terminalVersion, so the string needs
		// at least three parts.
		String[] split = sytemCode.split("\\|");
		String terminalCode = split[0];

		String terminalVersion = split[2];
		// Token and user code come from stored preferences and are empty when absent; the user
		// code is sent as memberCode.
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("name", ed_text.getText().toString().trim());
		params.put("terminalCode", terminalCode);
		params.put("terminalVersion", terminalVersion);
		params.put("terminalType", "Android");
		params.put("token", token);
		params.put("memberCode", userCode);

		Log.i("eprint", "https://api.printshop.example/atm-openapi/member/edit/info" + "?userCode=" + userCode);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.printshop.example/atm-openapi/member/edit/info", params,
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
						resp = JSONObject.parseObject(content,
								UpdatememberRes.class);

						// Success is judged by comparing the response field with the string
						// "true", not by reading a boolean.
						if (resp.getSuccess().equals("true")) {
							handler.sendEmptyMessage(1);
							Toast.makeText(getApplicationContext(), "修改成功",
									Toast.LENGTH_SHORT).show();
						} else {
							handler.sendEmptyMessage(2);
							Toast.makeText(getApplicationContext(),
									resp.getErrorMsg(), Toast.LENGTH_SHORT)
									.show();
						}

					}
				});

	}
}
