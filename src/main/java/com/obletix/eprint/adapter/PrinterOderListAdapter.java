/*
 * Fills printer_oder_item rows for OrderExt orders with the order number, the surfaces to print,
 * the surfaces already printed, the paid amount and a status label. Rows are recycled through a
 * ViewHodler kept in each row's tag. A missing printed count or paid amount gets a fallback value
 * instead of blank text. A status that OrderStatusEnum does not map hides the status view.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.OrderExt;
import com.obletix.eprint.entity.enums.OrderStatusEnum;
import com.obletix.eprint.util.StringUtil;

import java.util.ArrayList;

public class PrinterOderListAdapter extends BaseAdapter {
	Context context;
	ArrayList<OrderExt> oder;

	public PrinterOderListAdapter(Context context, ArrayList<OrderExt> oder) {
		this.oder = oder;
		this.context = context;
	}

	@Override
	public int getCount() {

		return oder.size();
	}

	@Override
	public Object getItem(int position) {

		return oder.get(position);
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
					R.layout.printer_oder_item, null);
			vh = new ViewHodler();
			vh.coude = (TextView) convertView.findViewById(R.id.coude);
			vh.dos = (TextView) convertView.findViewById(R.id.dos);
			vh.pice = (TextView) convertView.findViewById(R.id.pice);
			vh.state = (TextView) convertView.findViewById(R.id.state);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			vh.truefalse = (TextView) convertView.findViewById(R.id.truefalse);
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		OrderExt o = oder.get(position);
		vh.coude.setText(o.getOrderNo());
		// A null printed count becomes an empty string, which the check below turns into 0, so a
		// new order reads 0 rather than blank.
		String printFinishedCount = o.getPrintedSurface() == null ? "" : o.getPrintedSurface().toString();
		int printCount = o.getPrintSurface();
		if(StringUtil.isEmpy(printFinishedCount)){
			printFinishedCount = "0";
		}
		// The dos view gets the surfaces to print and the time view gets the surfaces printed,
		// whatever the ids suggest.
		vh.dos.setText(String.valueOf(printCount));
		// An empty paid amount shows ¥ 0.00元; any other value is shown as is with 元 appended, for
		// example 3.50 gives 3.50元.
		vh.pice.setText(StringUtil.isEmpy(o.getPaidAmount()) ? "¥ 0.00元" : o.getPaidAmount() + "元");
		vh.time.setText(printFinishedCount);
		// getByNo returning null means the status code has no enum entry, and the view is hidden.
		// The other branch makes it visible again because rows are recycled.
		if(OrderStatusEnum.getByNo(o.getOrderStatus()) != null) {
			vh.truefalse.setText(OrderStatusEnum.getByNo(o.getOrderStatus()).getDes());
			vh.truefalse.setVisibility(View.VISIBLE);
		} else {
			vh.truefalse.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public static class ViewHodler {
		public TextView coude, dos, pice, state, time, truefalse;

	}
}
