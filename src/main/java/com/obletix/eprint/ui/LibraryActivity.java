/*
 * Shows a library screen with a grid of labels and an expandable list of classes, each filled from
 * its own POST request. onCreate calls initview, which creates the empty backing lists and
 * adapters, wires the listeners, shows the loading dialog and then starts both requests together.
 * Each success callback parses the response into its result type, replaces its list's contents in
 * place and notifies the matching adapter. The dialog is hidden by whichever callback fires, on
 * failure as well as success.
 */
package com.obletix.eprint.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;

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
import com.obletix.eprint.sprint.utils.ImageLoaderUtil;
import com.lidroid.xutils.BitmapUtils;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class LibraryActivity extends BaseActivity {
	@BindView(id = R.id.expandableListView)
	ExpandableListView mExpandableListView;
	@BindView(id = R.id.laber_list_grid)
	GridView laber_list_grid;

	@BindView(id = R.id.back)
	ImageView back;
	
	/**
	 * Label image loader from ImageLoaderUtil, created in setUpData and handed to the label
	 * adapter.
	 */
	BitmapUtils bitmapUtils = null;
	
	

	ExpandableListViewAdapter mExpandableListViewAdapter;
	LaberItemAdapter laberItemAdapter;
	QueryLaberRes queryLaberRes;
	QueryClassesRes queryClassesRes;
	
	/**
	 * The same list instances are given to the adapters and later refilled in place, so the
	 * adapters never need a new list reference.
	 */
	List<Laber> laberList;
	List<ClassInfo> classInfo;
	
	Laber head;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_library;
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
	
	
	private void initview() {
		// setUpData must run before queryData, because the response callbacks call clear and
		// addAll on laberList and classInfo, which exist only after setUpData.
		setUpData();
		setListener();
		showLoadingDialog(0);
		queryData();
	}
	
	private void queryData(){
		// The two requests run concurrently and their responses can arrive in either order, so
		// neither callback relies on the other.
		queryLaber();
		queryClass();
	}

	

	/**
	 * 初始化数据
	 */
	private void setUpData() {
		laberList = new ArrayList<Laber>();
		bitmapUtils = ImageLoaderUtil.getInstance().getLaberBitmapUtil(context);
		laberItemAdapter = new LaberItemAdapter(laberList, this, bitmapUtils);
		laber_list_grid.setAdapter(laberItemAdapter);

		classInfo = new ArrayList<ClassInfo>();
		mExpandableListViewAdapter = new ExpandableListViewAdapter(this, classInfo);
		mExpandableListView.setAdapter(mExpandableListViewAdapter);
		
	}

	/**
	 * 添加监听器
	 */
	private void setListener() {

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning false leaves the click unhandled, so ExpandableListView still expands
				// or collapses the group itself.
				return false;
			}
		});

		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {

				// Returning false reports the child click as not consumed; no extra action is
				// taken.
				return false;
			}
		});

	}

	private void queryLaber() {
		RequestParams params = Other.getRequestParams(context);
		// Asks the server for a page of 4 labels.
		params.put("pageSize", "4");
		// Coordinates are sent only when the base class has a location; otherwise the request goes
		// without them. Appending "" turns the doubles into strings.
		if (bdLocation != null) {
			params.put("longitude", bdLocation.getLongitude() + "");
			params.put("latitude", bdLocation.getLatitude() + "");
		}
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		Log.i(tagName, "https://api.service.example/atm-openapi/library/queryLaber,参数：");
		asyncHttpClient.post("https://api.service.example/atm-openapi/library/queryLaber", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Hiding the dialog here too keeps a failed request from leaving it on screen.
				hideLoadingDialog(50);
				makeToast("网络请求异常,请稍后再试");
			};

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideLoadingDialog(50);
				Log.i(tagName, "返回结果：" + content);
				com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(content);
				queryLaberRes = JSONObject.parseObject(content, QueryLaberRes.class);
				// On success the grid is replaced even if the server sent no list: a null
				// laberList clears the grid rather than keeping the old items.
				if (queryLaberRes.isSuccess()) {
					laberList.clear();
					if(queryLaberRes.getLaberList() != null){
						laberList.addAll(queryLaberRes.getLaberList());
					}
					// Re-setting the same list and notifying makes the grid redraw with the new
					// items.
					laberItemAdapter.setData(laberList);
					laberItemAdapter.notifyDataSetChanged();
				} else {
					// On a non-success result the previous grid contents stay as they were.
					Log.w(tagName, " 查询异常！");
				}
			}
		});

	}

	private void queryClass() {
		// Only the common request parameters from Other.getRequestParams are sent, with no paging
		// or location.
		RequestParams params = Other.getRequestParams(context);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		Log.i(tagName, "https://api.service.example/atm-openapi/library/queryClasses,参数：");
		asyncHttpClient.post("https://api.service.example/atm-openapi/library/queryClasses", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideLoadingDialog(50);
				makeToast("网络请求异常,请稍后再试");
			};

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideLoadingDialog(50);
				Log.i(tagName, "返回结果：" + content);
				queryClassesRes = JSONObject.parseObject(content, QueryClassesRes.class);
				if (queryClassesRes.isSuccess()) {
					// Same in-place replacement as the label list: a null class list leaves the
					// expandable list empty.
					classInfo.clear();
					if(queryClassesRes.getClassList() != null){
						classInfo.addAll(queryClassesRes.getClassList());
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
