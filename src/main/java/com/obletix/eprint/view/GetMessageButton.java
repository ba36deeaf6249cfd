/*
 * Shows a button that, once started, disables itself and counts down from 60 to 0, one step per
 * second, then restores its original label. startCountdown bumps a generation counter and starts a
 * worker thread that posts COUNTING and TIMES_UP messages to a Handler, which sets text and
 * enabled state. stopCountdown clears running, so the worker exits after its current sleep.
 */
package com.obletix.eprint.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("HandlerLeak")
public class GetMessageButton extends Button {
	
	private int countdown;
	private final int COUNTING = 1245843;
	private final int TIMES_UP = 160579;
	private Handler handler;
	private Runnable countdownTask;
	private Thread thread;
	private String text;
	private boolean running = true;
	/**
	 * Each start bumps generation, and a worker that sees a newer value exits without sending
	 * TIMES_UP, so an older thread cannot re-enable a restarted button.
	 */
	private volatile int generation;
	
	public GetMessageButton(Context context) {
		super(context);
		init();
	}

	public GetMessageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GetMessageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		countdown = 60;
		text = (String) getText();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == COUNTING) {
					setEnabled(false);
					setSelected(true);
					setText(countdown + "");
				} else if (msg.what == TIMES_UP) {
					setEnabled(true);
					setSelected(false);
					setText(text);
					// a finished thread cannot be restarted, so prepare a fresh one
					thread = new Thread(countdownTask);
				}
			}
		};
		
		countdownTask = new Runnable() {
			@Override
			public void run() {
				final int gen = generation;
				while (running && gen == generation) {
					try {
						handler.sendEmptyMessage(COUNTING);
						Thread.sleep(1000);
						// Starting at 60, the value 0 is still shown, and the next decrement to -1
						// ends the loop, giving 61 ticks.
						if (gen != generation || --countdown < 0) {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(TIMES_UP);
					}
				}
				if (gen == generation) {
					handler.sendEmptyMessage(TIMES_UP);
				}
			}
		};
		
		thread = new Thread(countdownTask);
	}
	
	public void startCountdown() {
		running = true;
		countdown = 60;
		setEnabled(false);
		generation++;
		thread = new Thread(countdownTask);
		thread.start();
	}
	
	public void stopCountdown() {
		running = false;
		setEnabled(true);
	}
}
