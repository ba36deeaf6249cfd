/*
 * Shows batch print orders as rows of bindprint_oder_item, one row per BatchPrintOrder: the order
 * number, both page counts with a page unit, a status text, a success count and two currency
 * amounts. getView inflates a row once and caches its seven TextViews in a ViewHodler held in the
 * view tag. On every call it refills those fields from the model at the requested position.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.BatchPrintOrder;
import com.obletix.eprint.entity.enums.BatchOrderStatusEnum;
import com.obletix.eprint.util.StringUtil;

import java.util.ArrayList;

public class BindPrinterOderListAdapter extends BaseAdapter {
	Context context;
	ArrayList<BatchPrintOrder> list;

	public BindPrinterOderListAdapter(Context context,
			ArrayList<BatchPrintOrder> list) {

		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bindprint_oder_item, null);
			vh = new ViewHodler();
			vh.orderno = (TextView) convertView.findViewById(R.id.orderno);
			vh.printedPage = (TextView) convertView
					.findViewById(R.id.printedPage);
			vh.printPage = (TextView) convertView.findViewById(R.id.printPage);
			vh.status = (TextView) convertView.findViewById(R.id.status);
			vh.batchSuccessCount = (TextView) convertView
					.findViewById(R.id.batchSuccessCount);
			vh.totalAmount = (TextView) convertView
					.findViewById(R.id.totalAmount);
			vh.paidAmount = (TextView) convertView.findViewById(R.id.paidAmount);

			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		BatchPrintOrder model = list.get(position);
		vh.orderno.setText(model.getBatchPrintOrderNo());
		vh.printedPage.setText(model.getPrintedPage() + "页");
		vh.printPage.setText(model.getPrintPage() + "页");
		// The stored status number becomes display text by looking it up with
		// BatchOrderStatusEnum.getByNo and reading its description.
		vh.status.setText(BatchOrderStatusEnum.getByNo(model.getStatus())
				.getDes());
		vh.batchSuccessCount.setText(model.getBatchSuccessCount() + "个");
		// When StringUtil.isEmpy reports the amount as empty, a fixed zero amount is shown.
		// Otherwise the raw value is wrapped without reformatting, so "12.5" becomes "¥ 12.5元".
		vh.totalAmount.setText(StringUtil.isEmpy(model.getTotalAmount()) ? "¥ 0.00元"
				: ("¥ " + model.getTotalAmount() + "元"));
		vh.paidAmount.setText(StringUtil.isEmpy(model.getPaidAmount()) ? "¥ 0.00元"
				: ("¥ " + model.getPaidAmount() + "元"));

		return convertView;
	}

	public static class ViewHodler {
		public TextView orderno;
		public TextView printedPage;
		public TextView printPage;
		public TextView status;
		public TextView totalAmount;
		public TextView paidAmount;
		public TextView batchSuccessCount;

	}
}
