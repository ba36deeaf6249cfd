/*
 * Shows the classes under the label passed in the launching intent as an expandable list.
 * setUpData reads the serializable "laber" extra and binds the adapter to classInfo. queryData
 * then shows the loading dialog and requests the classes by merchant code when the label is a
 * merchant, or by label code otherwise, sending the label's code in both cases. Both callbacks
 * parse the same QueryClassesRes shape, hide the dialog, refill classInfo in place and refresh the
 * adapter. The empty text is hidden only when the reply contains classes.
 */
package com.obletix.eprint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.ExpandableListViewAdapter;
import com.obletix.eprint.adapter.LaberItemAdapter;
import com.obletix.eprint.entity.ClassInfo;
import com.obletix.eprint.entity.Laber;
import com.obletix.eprint.entity.QueryClassesRes;
import com.obletix.eprint.entity.QueryLaberRes;
import com.obletix.eprint.other.Other;
import com.lidroid.xutils.BitmapUtils;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class BookClassActivity extends BaseActivity {

	@BindView(id = R.id.back)
	ImageView back;

	@BindView(id = R.id.logod_text)
	TextView logod_text;

	@BindView(id = R.id.expandableListView)
	ExpandableListView mExpandableListView;
	// 声明自定义的适配器
	ExpandableListViewAdapter mExpandableListViewAdapter;
	/**
	 * Label from the launching intent. Its isMerchant flag decides which query runs, and its code
	 * is sent either way.
	 */
	Laber laber;
	Laber head;
	/**
	 * The one list shared with mExpandableListViewAdapter. The callbacks clear and refill it in
	 * place instead of replacing it.
	 */
	List<ClassInfo> classInfo;
	/**
	 * Last parsed reply from whichever class query ran.
	 */
	QueryClassesRes queryClassesRes;
	LaberItemAdapter laberItemAdapter;
	QueryLaberRes queryLaberRes;

	BitmapUtils bitmapUtils = null;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_book_class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 具体操作函数
	 */
	private void initview() {
		// setUpData has to run first, because queryData reads laber, which setUpData sets.
		setUpData();
		setListener();
		queryData();
	}

	private void queryData() {
		// The dialog is shown only here, since both handlers leave onStart empty. Either callback
		// hides it.
		showLoadingDialog();
		// Without a label, no request is sent.
		if (laber != null) {
			if (laber.isMerchant()) {
				queryClass();
			} else {
				queryClassesByLaber();
			}
		}

	}

	private void setUpData() {
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras returns null when there are
		// none, and dereferencing it here would throw.
		laber = (Laber) intent.getExtras().getSerializable("laber");
		classInfo = new ArrayList<ClassInfo>();
		mExpandableListViewAdapter = new ExpandableListViewAdapter(this,
				classInfo);
		mExpandableListView.setAdapter(mExpandableListViewAdapter);
		mExpandableListView.expandGroup(0);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookClassActivity.this.finish();

			}
		});
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning false leaves the list's default expand and collapse behaviour
						// in place.
						return false;
					}
				});
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Log.e("devlog", "ExpandableListView ChildClickListener groupPosition="
						+ groupPosition + "||childPosition=" + childPosition);
				// The click is only logged. Returning false leaves it unconsumed.
				return false;
			}
		});
	}

	private void queryClassesByLaber() {
		RequestParams params = Other.getRequestParams(context);
		// For a non-merchant label, the label's code is sent as laberCode.
		params.put("laberCode", laber.getLaberCode());
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		Log.i(tagName, "https://api.docshop.example"
				+ "/atm-openapi/library/queryClassesByLaber"
				+ ",参数：");

		asyncHttpClient.post("https://api.docshop.example"
						+ "/atm-openapi/library/queryClassesByLaber", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						hideLoadingDialog();
						makeToast("网络请求异常,请稍后再试");

					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideLoadingDialog();
						Log.i(tagName, "返回结果：" + content);

						queryClassesRes = JSONObject.parseObject(content,
								QueryClassesRes.class);
						if (queryClassesRes.isSuccess()) {
							// The list is cleared even when the reply has no classes, so an empty
							// reply empties it. logod_text is only ever hidden in this class and
							// never shown again.
							classInfo.clear();
							if (queryClassesRes.getClassList()
									!= null
									&& queryClassesRes.getClassList().size() > 0) {
								classInfo.addAll(queryClassesRes
										.getClassList());
								logod_text.setVisibility(View.GONE);
							}
							mExpandableListViewAdapter.setData(classInfo);
							mExpandableListViewAdapter.notifyDataSetChanged();

						} else {
							// A reply that does not report success leaves the list and the empty
							// text unchanged and is only logged.
							Log.w(tagName, "查询分类异常！");

						}
					}
				});
	}

	private void queryClass() {
		RequestParams params = Other.getRequestParams(context);
		// For a merchant label, the label's code is sent as merchantCode.
		params.put("merchantCode", laber.getLaberCode());
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		Log.i(tagName, "https://api.docshop.example"
				+ "/atm-openapi/library/queryClasses"
				+ ",参数：");

		asyncHttpClient.post("https://api.docshop.example"
						+ "/atm-openapi/library/queryClasses", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable error,	String content) {
						super.onFailure(error, content);
						// Unlike queryClassesByLaber, this handler hides the dialog through the
						// overload that takes an argument, in both callbacks.
						hideLoadingDialog(50);
						makeToast("网络请求异常,请稍后再试");

					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						hideLoadingDialog(50);
						Log.i(tagName, "返回结果：" + content);

						queryClassesRes = JSONObject.parseObject(content,
								QueryClassesRes.class);
						if (queryClassesRes.isSuccess()) {
							classInfo.clear();
							if (queryClassesRes.getClassList()
									!= null
									&& queryClassesRes.getClassList().size() > 0) {
								classInfo.addAll(queryClassesRes
										.getClassList());
								logod_text.setVisibility(View.GONE);
							}
							mExpandableListViewAdapter.setData(classInfo);
							mExpandableListViewAdapter.notifyDataSetChanged();

						} else {
							Log.w(tagName, "查询分类异常！");

						}
					}
				});
	}
}
