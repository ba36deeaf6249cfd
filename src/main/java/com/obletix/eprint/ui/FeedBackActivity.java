/*
 * Shows a feedback form where the user picks a feedback category, enters a phone number and text,
 * and posts it to the feedback endpoint. Taps on the back icon, the category row and the submit
 * button all go to this activity's onClick, which switches on the view id. The chosen category
 * lives in feedBackType and is set only by the picker dialog. sendfeedbackproblems checks every
 * field before it sends anything, and it closes the screen only when the server reports result
 * "1".
 */
package com.obletix.eprint.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.obletix.eprint.entity.SendfeedbackproblemsRes;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;

	@BindView(id = R.id.advice_type_btn)
	LinearLayout advice_type_btn;
	@BindView(id = R.id.advice_type)
	TextView advice_type;
	@BindView(id = R.id.advice_mobile)
	EditText advice_mobile;
	@BindView(id = R.id.advice_content)
	EditText advice_content;
	@BindView(id = R.id.tj_btn)
	Button tj_btn;

	@BindView(id = R.id.parent_layout)
	LinearLayout parentLayout;

	/**
	 * 0 means no category picked yet and blocks submission; a pick stores 1 to 3.
	 */
	int feedBackType = 0;

	/**
	 * The order here fixes the code that is sent: an item's array index plus one.
	 */
	protected String[] advice_type_list = { "打印问题", "充值问题", "其他问题" };

	@Override
	public int getLayoutResId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	private void initview() {
		title.setText("意见反馈");

		// Clears any earlier pick so the user must choose again before submitting.
		feedBackType = 0;
		advice_type.setText("意见反馈类型");

		back.setOnClickListener(this);
		tj_btn.setOnClickListener(this);
		advice_type_btn.setOnClickListener(this);

		// Tapping empty background space hides the soft keyboard.
		parentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.advice_type_btn:
			new AlertDialog.Builder(this)
					.setTitle("请选择意见反馈类型")
					.setItems(advice_type_list,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									advice_type
											.setText(advice_type_list[which]);
									// Shifts the index by one so 0 can keep meaning "none"; for
									// example, tapping "充值问题" (index 1) sends type 2.
									feedBackType = which + 1;
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.tj_btn:
			sendfeedbackproblems();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交意见反馈
	 */
	protected void sendfeedbackproblems() {
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext()
				.getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		String mobile = advice_mobile.getText().toString();
		String feedBackContent = advice_content.getText().toString();
		// The checks run in this order and stop at the first failure, which shows one toast and
		// skips the request. Content with 9 characters fails the minimum; with 501 it fails the
		// maximum. Length counts Java chars.
		if (StringUtils.isEmpty(mobile)) {
			makeToast("请输入手机号码");
		} else if (StringUtils.isEmpty(feedBackContent)) {
			makeToast("请输入意见内容");
		} else if (!Other.isMobileNO(mobile)) {
			makeToast("请输入正确的手机号码");
		} else if (feedBackType == 0) {
			makeToast("请选择意见反馈类型");
		}else if (feedBackContent.length() < 10) {
			Other.ToastShow("意见反馈最少十个字", this, 0, 1);
		}else if (feedBackContent.length() > 500) {
			Other.ToastShow("意见反馈最多500个字", this, 0, 1);
		} else {
			// 传入参数
			params.put("terminalCode", terminalCode);// 终端号
			params.put("token", token);
			params.put("userCode", userCode);// 用户编号
			params.put("feedBackContent", feedBackContent);
			params.put("feedBackType", feedBackType+"");//反馈类型：1打印问题；2充值问题；3其他问题
			params.put("mobile", mobile); // 用户手机号

			// Logs a GET-style form of the request for debugging; the actual call below is a POST
			// with these parameters as the body.
			Log.i("eprint","https://api.printservice.example/api/sendFeedbackProblems.htm"+
					"?userCode="+userCode+
					"&feedBackType="+feedBackType+
					"&terminalCode="+terminalCode+
					"&mobile="+mobile+
					"&feedBackContent="+feedBackContent);
			// 实例化请求类
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			// The request runs asynchronously, so this method returns at once and the result
			// arrives in the handler callbacks.
			asyncHttpClient.post(
					"https://api.printservice.example/api/sendFeedbackProblems.htm",params,new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// Any network or HTTP failure gives only a generic "busy" toast, and
							// the form keeps its input for a retry.
							Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							Log.i("eprint","返回结果：" + content);
							// Parses the body into the response entity with fastjson; only its
							// result field is read.
							SendfeedbackproblemsRes resp = JSONObject
									.parseObject(
											content,
											SendfeedbackproblemsRes.class);
							// Only "1" counts as success and closes the screen; any other value
							// shows a failure toast and leaves the form open.
							if (resp.getResult().equals("1")) {
								Toast.makeText(getApplicationContext(),
										"你的意见已经反馈成功,我们将最快给你反馈，谢谢你的宝贵建议！",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										"你的意见反馈失败，请稍后再试！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
}
