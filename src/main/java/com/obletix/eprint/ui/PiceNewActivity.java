/*
 * Hosts PiceNewOneFragment and PiceNewTwoFragment in a ViewPager through ChatAdatper under the
 * title "我的充值". The labels chat_index and chat_message jump to pages 0 and 1 when tapped. Each
 * page change recolors the labels and slides the indicator line ivBottomLine between x positions
 * computed in InitWidth. InitWidth therefore runs before setData attaches the page listener.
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
import com.obletix.eprint.fragment.PiceNewOneFragment;
import com.obletix.eprint.fragment.PiceNewTwoFragment;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

/**
* <p>功能描述: 我的充值</p>
 */
public class PiceNewActivity extends BaseActivity{
	
	@BindView(id=R.id.back)
	ImageView back;//返回
	
	@BindView(id = R.id.title)
	TextView title;//标题
	
	
	private ViewPager viewpager;
	/**
	 * Last selected page; onPageSelected uses it as the start point of the indicator animation.
	 */
	private int currIndex=0;
	private ImageView ivBottomLine;
	private TextView chat_index;
	private TextView chat_message;
	



	private int bottomLineWidth;
	private int offset;
	/**
	 * x of the line under the second label, equal to half the screen width.
	 */
	private int position_one;
	private int position_two;
	@Override
	public int getLayoutResId() {
		return R.layout.cctivity_oderprint_two;
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		title.setText("我的充值");
			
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
		// Read before the layout params are replaced, so this is the width from the layout file,
		// not the new half-screen width.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		imagebtn_params.height = 5;//图像高度,可以根据的你图片高度自定义
		// For a 1080 px wide screen the line becomes 540 px wide and 5 px tall, position_one is
		// 540 and position_two is 1080; with a layout width of 100, offset is (540 − 100) / 2 =
		// 220.
		imagebtn_params.width = dm.widthPixels / 2;//图像宽度,可以根据的你图片高度自定义
		ivBottomLine.setLayoutParams(imagebtn_params);//给图片路径设定指定的宽高（如果在指定的布局下）
		offset = (int) ((screenW/2.0 - bottomLineWidth) / 2);
		position_one = (int) (screenW /2.0);
		position_two = position_one * 2;
	}
	private void setupView() {		
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		chat_index = (TextView) findViewById(R.id.chat_index);
		chat_message = (TextView) findViewById(R.id.chat_message);
		// The indexes match the order in which setData adds the fragments.
		chat_index.setOnClickListener(new MyOnClickListener(0));
		chat_message.setOnClickListener(new MyOnClickListener(1));
	}

	private void setData() {		
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		PiceNewOneFragment f1 = new PiceNewOneFragment();
		PiceNewTwoFragment f2 = new PiceNewTwoFragment();
		list.add(f1);
		list.add(f2);
        
		ChatAdatper adapter = new ChatAdatper(getSupportFragmentManager(), list);
		viewpager.setAdapter(adapter);
		// Page 0 is selected before the listener is attached, so onPageSelected is not called for
		// the initial page.
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	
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
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int position) {
			// Each case slides the line from the x of currIndex to the x of the new page; for
			// example, going from page 0 to page 1 translates from 0 to position_one. The newly
			// selected label is highlighted and the previous one reset to bg_black.
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,0.0f, 0.0f, 0.0f);
					chat_message.setTextColor(getResources().getColor(R.color.bg_black));
				}
				chat_index.setTextColor(Color.parseColor("#FF6400"));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0.0f,position_one, 0.0f, 0.0f);		
					chat_index.setTextColor(getResources().getColor(R.color.bg_black));
				}
				chat_message.setTextColor(Color.parseColor("#FF6400"));
				
				break;
			case 2:
				if(currIndex == 0){
						animation=new TranslateAnimation(0.0f, position_two, 0.0f, 0.0f);
						chat_index.setTextColor(getResources().getColor(R.color.bg_black));
				}else if (currIndex == 1) {
					animation=new TranslateAnimation(position_one,position_two,0F, 0F);	
					chat_message.setTextColor(getResources().getColor(R.color.bg_black));
				}
			    				
				break;	
			}
			// Updated before the animation starts, so the next selection animates from this page.
			currIndex = position;
			// fillAfter keeps the line at its end position once the 300 ms animation finishes.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}

}
