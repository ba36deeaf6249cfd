/*
 * Rebuilds the shared printer map in BaseActivity on a background thread and reports through a
 * Handler.
 */
package com.obletix.eprint.sprint.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.sprint.utils.SprintUtil;

import java.util.List;

/**
 * 获取打印机列表
 */
public class QueryPrinterTask extends AsyncTask<String, Integer, Integer> {
	private List<PrinterListOld> printerList;
	private Handler printerHandler;
	private Context context;
	
	public QueryPrinterTask(List<PrinterListOld> printerList) {
		this.printerList = printerList;
	}

	public QueryPrinterTask(Handler printerHandler, List<PrinterListOld> printerList) {
		this.printerList = printerList;
		this.printerHandler = printerHandler;
	}
	
	public QueryPrinterTask(Handler printerHandler,Context context, List<PrinterListOld> printerList) {
		this.context = context;
		this.printerList = printerList;
		this.printerHandler = printerHandler;
	}

	@Override
	protected Integer doInBackground(String... params) {

		// A null list sends message 0 to the handler and ends; the given list serves only this
		// check, while the printers themselves come from BaseActivity.mPrinterList.
		if (printerList == null) {
			Message msg = new Message();
			msg.what = 0;
			printerHandler.sendMessage(msg);
			return null;
		}

		List<PrinterListOld> mPrinterList = BaseActivity.mPrinterList;
		if (mPrinterList == null) {
			return null;
		}
		// Cleared first so printers absent from the current list do not remain; if two printers
		// share a code, the later one wins.
		BaseActivity.mPrinterMap.clear();
		for (PrinterListOld printerList : mPrinterList) {

			// Only printers that SprintUtil.addPrinterName accepts for their name and IP enter the
			// map.
			if (SprintUtil.addPrinterName(printerList.getPrinterName(),printerList.getPrinterIp())) {
				BaseActivity.mPrinterMap.put(printerList.getPrinterCode(), printerList);
			}
		}

		// Message 1 signals the rebuilt map; without a handler nothing is reported. The task's
		// result is always null.
		if (printerHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			printerHandler.sendMessage(msg);
		}
		


		return null;
	}

}
