/*
 * Shows an order-detail screen with a fixed title, filling its list with two locally built
 * ContentMork rows that carry identical values; no request is made, and the back button closes the
 * screen.
 */
package com.obletix.eprint.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.ContetnAdapter;
import com.obletix.eprint.entity.ContentMork;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

public class DetailsActivity extends BaseActivity {
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.content_list)
	ListView content_list;
	ArrayList<ContentMork> cap;
	ContetnAdapter contentAdapter;

	@Override
	public int getLayoutResId() {

		return R.layout.activity_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		listview();
	}

	/**
	 * Builds a fresh list on each call and hands it to a new ContetnAdapter; every field of the
	 * rows is set as a string.
	 */
	private void listview() {
		cap = new ArrayList<ContentMork>();
		ContentMork c = new ContentMork();
		c.setApice("1");
		c.setCodes("152mm*102mm");
		c.setCount("1");
		c.setImage("无");
		c.setMoney("1");
		cap.add(c);
		ContentMork c1 = new ContentMork();
		c1.setApice("1");
		c1.setCodes("152mm*102mm");
		c1.setCount("1");
		c1.setImage("无");
		c1.setMoney("1");
		cap.add(c1);
		contentAdapter = new ContetnAdapter(DetailsActivity.this, cap);
		content_list.setAdapter(contentAdapter);
	}

	private void initview() {
		title.setText("订单详情");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

}
