/*
 * Lists the printers of one group, each row showing the printer name, an optional mobile number
 * and a nested MyListView of paper types through Print_Adapter_three. How many rows appear is set
 * from outside with Setcount, which Print_Adapter uses to collapse a group to one printer or
 * expand it to all. getCount never exceeds the list size.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.PrinterList;
import com.obletix.eprint.other.MyListView;
import com.obletix.eprint.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 绘图仪
 */
public class Print_Adapter_two extends BaseAdapter {
	Context context;
	List<PrinterList> pl;
	Print_Adapter_three pare;
	/**
	 * Rows requested through Setcount; it starts at 0, so a new adapter shows nothing until
	 * Setcount is called.
	 */
	int size = 0;

	public Print_Adapter_two(Context context, List<PrinterList> pl) {
		this.context = context;
		// A null list becomes an empty one so getCount and getItem need no null checks.
		this.pl = (pl == null ? new ArrayList<PrinterList>() : pl);
	}

	public void Setcount(int count) {
		this.size = count;
	}

	@Override
	public int getCount() {
		// Minimum of the requested size and the list size. With 3 printers, Setcount(1) gives 1
		// row and Setcount(5) gives 3; with no printers it is 0.
		return size > pl.size() ? pl.size() : size;
	}

	@Override
	public Object getItem(int position) {

		return pl.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoudler vh;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_print_two, null);
			vh = new ViewHoudler();
			vh.Code = (TextView) convertView.findViewById(R.id.Code);
			vh.type_list = (MyListView) convertView.findViewById(R.id.type_list);
			vh.mobile_layout = (LinearLayout)convertView.findViewById(R.id.mobile_layout);
			vh.Type = (TextView) convertView.findViewById(R.id.Type);
			vh.Mobile = (TextView) convertView.findViewById(R.id.Mobile);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoudler) convertView.getTag();
		}

		vh.Type.setText(pl.get(position).getPrinterName());
		
		String mobile = pl.get(position).getMobile();
		// When StringUtil.isEmpy reports the mobile, its whole layout is hidden. The other branch
		// sets VISIBLE explicitly because a recycled row may have been hidden before.
		if(StringUtil.isEmpy(mobile)){
			vh.mobile_layout.setVisibility(View.GONE);
		}else{
			vh.Mobile.setText(mobile);
			vh.mobile_layout.setVisibility(View.VISIBLE);
		}
		
		// A new price adapter is built on every bind because a recycled row may now show a
		// different printer's price list.
		pare = new Print_Adapter_three(context, pl.get(position)
				.getPriceList());
		vh.type_list.setAdapter(pare);
		return convertView;
	}

	public static class ViewHoudler {
		TextView Code, Type, Mobile;
		MyListView type_list;
		LinearLayout mobile_layout;
	}
}
