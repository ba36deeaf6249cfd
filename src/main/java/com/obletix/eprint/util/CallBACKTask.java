/*
 * An AsyncTask that runs CallBackFn.exec() on a worker thread and then callback() on the UI
 * thread; without a function both steps do nothing.
 */
package com.obletix.eprint.util;

import android.os.AsyncTask;

public class CallBACKTask extends AsyncTask<String, Integer, String> {
	private CallBackFn mCallBackFn;
 
	
	public CallBACKTask() {
		super();
	}

	public CallBACKTask(CallBackFn fn) {
		super();
		this.mCallBackFn = fn;

	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			if (mCallBackFn != null) {
				mCallBackFn.exec();
			}
		} catch (Exception e) {
			// The work failed: onCancelled runs instead of callback().
			cancel(false);
		}
 
		// The String params are ignored and the result is always null, so onPostExecute gets
		// nothing from it.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

	@Override
	protected void onPostExecute(String result) {
		if (mCallBackFn != null) {
			mCallBackFn.callback();
		}
	}

	@Override
	protected void onCancelled() {
		
	}
}
