/*
 * Counts timer ticks and, once the count passes Constants.indicatorNum, posts a message with what
 * 3 to the given Handler on every later tick.
 */
package com.obletix.eprint.sprint.runable;

import android.os.Handler;
import android.os.Message;

import com.obletix.eprint.sprint.common.Constants;

import java.util.TimerTask;

/**
 * 进度条动画效果
 */
public class IndicatorTimer extends TimerTask{
	int indicatorNum = 0;
	private Handler mHandler;
	public IndicatorTimer(Handler mHandler){
		this.mHandler = mHandler;
	}
	@Override
	public void run() {
		indicatorNum ++;
		if(Constants.indicatorNum < indicatorNum){
			Message msg = Message.obtain();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
	}
	
	
}
