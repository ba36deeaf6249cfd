/*
 * Downloads a URL to a local path with FinalHttp and turns each callback event into a DOWNLOAD_*
 * what code on the given Handler. It calls handleMessage directly instead of sending the message,
 * so handling runs synchronously on the callback's thread rather than through the Handler's queue.
 * The last computed percentage is kept in progress, which getProgress and toggle read.
 */
package com.obletix.eprint.sprint.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadFielTask {
	
	FinalHttp http = new FinalHttp();
	private String localPath;
	Context context;
	private String url;
	private long progress;
	public static final int DOWNLOAD_START = 0;
	public static final int DOWNLOAD_DO = 1;
	public static final int DOWNLOAD_SUCCESS = 2;
	public static final int DOWNLOAD_FAIL = 3;
	
	public Handler mHandler;
	public DownloadFielTask(String lPath ,Context ctx ,String mUrl ,Handler mHandler){
		this.localPath = lPath;
		this.context = ctx;
		this.url = mUrl;
		this.mHandler = mHandler;
	}
	
	
	private AjaxCallBack<File> callBack = new AjaxCallBack<File>(){

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			try {
				Message msg = new Message();
				msg.what = DOWNLOAD_FAIL;
				mHandler.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		public void onStart() {
			super.onStart();
			try {
				Message msg = new Message();
				msg.what = DOWNLOAD_START;
				mHandler.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		public void onSuccess(File t) {
			super.onSuccess(t);
			try {
				
				Message msg = new Message();
				msg.what = DOWNLOAD_SUCCESS;
				mHandler.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
			try {
				// Percent of count; e.g. 512 of 2048 gives 25. A finished download reports 100.
				if(current != count){
					progress = (int)(((float)current/count)*100);
				}
				else{
					progress = 100;
				}
				Message msg = new Message();
				Bundle mbundle = new Bundle();
				mbundle.putLong("progress", progress);
				msg.setData(mbundle);
				msg.what = DOWNLOAD_DO;
				mHandler.handleMessage(msg);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	
	public long getProgress() {
		return progress;
	}


	/**
	 * Passes the current percentage, cast to int, with false when paused and true otherwise.
	 */
	public void toggle(boolean isPaused) {
        if(isPaused) {
            callBack.progress(false,(int)progress);
        } else {
            callBack.progress(true,(int)progress);
        }
    }

	/**
	 * Exceptions thrown at once by download are only printed; no DOWNLOAD_FAIL message follows
	 * them.
	 */
	public void startDownload(){
		try {
			http.download(url, localPath, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
