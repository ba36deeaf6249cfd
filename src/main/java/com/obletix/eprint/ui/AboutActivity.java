/*
 * Shows the about screen: the installed version name, a server check for a newer version, and a
 * full-screen popup for calling the service line. The version check runs on every resume. When the
 * server answers with result "1" and a version status other than the value of
 * VersionStatusEnum.NO, it shows the new version and reveals the update button, which opens the
 * address from that reply. The last parsed reply is kept in resp for that button, and the popup is
 * kept in popucall so onDestroy can dismiss it.
 */
package com.obletix.eprint.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.EprintAppliction;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.QueryversionRes;
import com.obletix.eprint.entity.enums.VersionStatusEnum;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;

public class AboutActivity extends BaseActivity {
	@BindView(id = R.id.title)
	TextView title;

	@BindView(id = R.id.back)
	ImageView back;

	@BindView(id = R.id.cur_version)
	TextView curVersion;

	@BindView(id = R.id.version_tip)
	TextView versionTip;

	@BindView(id = R.id.service_tel)
	TextView service_tel;

	@BindView(id = R.id.update_version)
	Button updateBtn;

	/**
	 * Last parsed version-check reply, replaced on each successful request and read later by the
	 * update button's click handler.
	 */
	private QueryversionRes resp;

	/**
	 * Version name taken from the application object in initview and sent as the "version"
	 * parameter, so initview has to run before the first check in onResume.
	 */
	private String version;

	PopupWindow popucall;

	View view;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_about;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}
	
	@Override
	public void onDestroy() {
		// Dismissing a popup that is still showing keeps its window from outliving the activity.
		if (popucall != null && popucall.isShowing()) {
			popucall.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check is re-run on every resume, including the first one after onCreate, so
		// returning to this screen queries again.
		asynPost();
	}

	private void initview() {
		version = ((EprintAppliction) getApplicationContext()).VERSION_NAME;
		title.setText("关于我们");
		curVersion.setText("当前版本   V" + version);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		updateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the new version's address from the latest reply in whichever app handles
				// ACTION_VIEW for that URI.
				Uri uri = Uri.parse(resp.getNewVersionUrlAddress());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		
		service_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popu();
				
			}
		});
	}

	public void popu() {
		view = LayoutInflater.from(context).inflate(R.layout.call_popu, null);
		// MATCH_PARENT in both directions and a fully transparent background make the popup a
		// transparent overlay over the whole screen.
		popucall = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popucall.setFocusable(true);

		PaintDrawable dw = new PaintDrawable(Color.parseColor("#00000000"));
		popucall.setBackgroundDrawable(dw);

		// The popup is shown in the activity's window via the phone number view. With MATCH_PARENT
		// in both directions it covers the screen.
		popucall.showAtLocation(service_tel, Gravity.NO_GRAVITY, 0, 0);
		popucall.setFocusable(true);
		popucall.setOutsideTouchable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		// The root view is made focusable just above so that this listener receives key events.
		// Returning false leaves the back key unconsumed after the popup is dismissed.
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popucall.dismiss();
				}
				return false;
			}
		});
		LinearLayout ca1 = (LinearLayout) view.findViewById(R.id.call_one);
		final TextView phonecode = (TextView) view
				.findViewById(R.id.phonecode);
		final TextView titled = (TextView) view.findViewById(R.id.titled);
		// The empty listener makes taps on the title consume the click, so they do not reach the
		// root's dismiss listener below.
		titled.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

			}
		});

		TextView view = (TextView) this.view.findViewById(R.id.call_two);

		// The toast shows the number from the popup's text, but the URI dials the fixed number.
		// ACTION_CALL starts the call directly instead of opening the dialer, and the popup is
		// dismissed afterwards.
		ca1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				makeToast("拨打电话:" + phonecode.getText().toString());
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ "4000000000"));
				startActivity(intent);
				popucall.dismiss();

			}
		});

		// this.view is the inflated root, because the local TextView named view shadows the field
		// from here on. Any tap on the root that no child consumes dismisses the popup.
		this.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popucall.dismiss();
			}
		});

	}

	private void asynPost() {
		RequestParams params = new RequestParams();
		String terminalCode = null;
		terminalCode = Other.Get_the_system(getApplicationContext(),
				2);
		params.put("version", version);
		params.put("versionType", "2");
		params.put("terminalCode", terminalCode);

		Log.i(tagName, "https://api.docshop.example/api/queryVersion.htm?version="
				+ version
				+ "&versionType="
				+ 2
				+ "&terminalCode"
				+ terminalCode);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(
				"https://api.docshop.example/api/queryVersion.htm", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// The loading dialog shown here is hidden again in both onFailure and
						// onSuccess.
						showLoadingDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideLoadingDialog();
						makeToast("网络请求异常,请稍后再试");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideLoadingDialog();
						Log.i(tagName, "返回结果：" + content);
						resp = JSONObject.parseObject(content, QueryversionRes.class);
						// Only a result of "1" counts as success. Any other result, or a status
						// equal to NO's value, leaves the tip text and the button as they were.
						if (resp.getResult().equals("1")) {
							if (!VersionStatusEnum.NO.getNo().equals(resp.getVersionStatus())) {
								versionTip.setText("发现新版本   V"
										+ resp.getNewVersion());
								updateBtn.setVisibility(View.VISIBLE);
							}
						}
					}
				});

	}
}
