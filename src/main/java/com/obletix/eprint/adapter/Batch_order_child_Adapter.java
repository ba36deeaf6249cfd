/*
 * Binds a list of ChildOrderList records to rows of item_batchorder_child, one row per record,
 * showing the member name, printed and total page counts, and the order and paid amounts, each
 * behind a fixed label. Row views are recycled through a ViewHodler kept in each view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.ChildOrderList;

import java.util.List;

public class Batch_order_child_Adapter extends BaseAdapter {
	Context context;
	List<ChildOrderList> list;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so changes to that list appear
	 * once notifyDataSetChanged is called.
	 */
	public Batch_order_child_Adapter(Context context,
			List<ChildOrderList> list2) {
		this.context = context;
		this.list = list2;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHodler vh;
		if (convertView == null) {
			// Inflating with a null parent means the item layout's root layout params are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_batchorder_child, null);
			vh = new ViewHodler();
			vh.memberName = (TextView) convertView.findViewById(R.id.memberName);
			vh.printedPage = (TextView) convertView.findViewById(R.id.printedPage);
			vh.printPage = (TextView) convertView.findViewById(R.id.printPage);
			vh.orderAmount = (TextView) convertView.findViewById(R.id.orderAmount);
			vh.paidAmount = (TextView) convertView.findViewById(R.id.paidAmount);
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		final ChildOrderList model = list.get(position);
		vh.memberName.setText( model.getMemberName());
		vh.printedPage.setText("已打印页数："+model.getPrintedPage()+"页");
		vh.printPage.setText("打印总页数："+model.getPrintPage()+"页");
		vh.orderAmount.setText("打印总金额： ¥"+model.getOrderAmount());
		vh.paidAmount.setText("已支付金额： ¥"+model.getPaidAmount());
		return convertView;
	}


	public static class ViewHodler {
		public TextView memberName;
		public TextView printedPage;
		public TextView printPage;
		public TextView orderAmount;
		public TextView paidAmount;

	}

}
