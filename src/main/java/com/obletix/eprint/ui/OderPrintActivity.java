/*
 * Shows two order pages in a ViewPager under two tab labels, with an underline bar that slides
 * under the selected tab. InitWidth sizes the bar to half the screen and derives the slide
 * positions. setupView finds the pager and labels, and setData fills the pager, so setupView must
 * run first. Tapping a label selects its page, and every page change reaches onPageSelected, which
 * recolours the labels and animates the bar from the position recorded in currIndex.
 */
package com.obletix.eprint.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.fragment.ChatAdatper;
import com.obletix.eprint.fragment.OderOneFragmentActivity;
import com.obletix.eprint.fragment.OderTwoFragmentActivity;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

/**
 * 打印订单
 *
 */
public class OderPrintActivity extends BaseActivity {

	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	private TextView chat_index;
	private TextView chat_message;
	private ImageView ivBottomLine;
	private ViewPager viewpager;
	/**
	 * Horizontal margin that would centre the bar's layout width inside one half-screen tab.
	 */
	private int offset;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bottomLineWidth;// 动画图片宽度
	/**
	 * position_one is half the screen width, the bar's x offset under the second tab; position_two
	 * is twice that, the offset for a third position.
	 */
	private int position_one;
	private int position_two;

	@Override
	public int getLayoutResId() {
		return R.layout.cctivity_oderprint;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("打印订单");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		InitWidth();
		setupView();
		setData();
	}

	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// Read before the layout params are replaced below, so it holds the width from the layout,
		// not the half-screen width.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bar becomes 5 px tall and half the screen wide, so it spans exactly one of the two
		// tabs.
		imagebtn_params.height = 5;
		imagebtn_params.width = dm.widthPixels / 2;
		ivBottomLine.setLayoutParams(imagebtn_params);
		// Example: screenW 1080 and bottomLineWidth 200 give offset (540 - 200) / 2 = 170,
		// position_one 540 and position_two 1080.
		offset = (int) ((screenW / 2.0 - bottomLineWidth) / 2);
		position_one = (int) (screenW / 2.0);
		position_two = position_one * 2;
	}

	private void setupView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		chat_index = (TextView) findViewById(R.id.chat_index);
		chat_message = (TextView) findViewById(R.id.chat_message);
		// 点击标签切换到对应页面
		chat_index.setOnClickListener(new MyOnClickListener(0));
		chat_message.setOnClickListener(new MyOnClickListener(1));
	}

	private void setData() {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		OderOneFragmentActivity fragment1 = new OderOneFragmentActivity();
		OderTwoFragmentActivity fragment2 = new OderTwoFragmentActivity();
		list.add(fragment1);
		list.add(fragment2);
		ChatAdatper adapter = new ChatAdatper(getSupportFragmentManager(), list);
		viewpager.setAdapter(adapter);
		// Page 0 is selected before the listener is attached, so no onPageSelected fires for it;
		// the bar stays at x 0 and the labels keep their layout colours.
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Each label gets its own instance holding its page index; the pager then reports the change
	 * to MyOnPageChangeListener.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			switch (index) {
			case 0:
				// Going from page 1 back to page 0 slides the bar from position_one to 0 and
				// resets the other label to black before the selected label turns orange.
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					chat_message.setTextColor(getResources().getColor(R.color.bg_black));
				}
				chat_index.setTextColor(Color.parseColor("#FF6400"));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					chat_index.setTextColor(getResources().getColor(R.color.bg_black));
				} 
				chat_message.setTextColor(Color.parseColor("#FF6400"));
				break;
			case 2:
				if (currIndex == 0) {
					// A third index moves the bar to position_two from whichever tab was current.
					animation = new TranslateAnimation(0, position_two, 0, 0);
					chat_index.setTextColor(getResources().getColor(R.color.bg_black));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
					chat_message.setTextColor(getResources().getColor(R.color.bg_black));
				} 
				break;
			}
			// Recorded before the animation starts, so the next selection knows where the bar
			// begins.
			currIndex = index;
			// setFillAfter keeps the bar at its end offset after the 300 ms slide; the offsets are
			// measured from the bar's layout position at x 0.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	};
	
}
