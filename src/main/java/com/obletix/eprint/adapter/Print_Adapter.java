/*
 * Shows printer groups as expandable rows. Each row displays a group's address, formatted distance
 * and name, and hosts a nested MyListView whose Print_Adapter_two lists that group's printers. The
 * group's createtype flag decides whether the nested list shows every printer or at most one.
 * Tapping the row's all_linear container flips the flag and calls notifyDataSetChanged, so the row
 * is rebuilt with the new count and drawable. Tapping the address opens PointDetailMapActivity
 * with a PrintFra built from the group's name and coordinates.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.PrintFra;
import com.obletix.eprint.entity.PrinterGroup;
import com.obletix.eprint.other.MyListView;
import com.obletix.eprint.ui.PointDetailMapActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Print_Adapter extends BaseAdapter {
	Context context;
	ArrayList<PrinterGroup> list;
	/**
	 * Replaced on every getView, so it refers to the nested adapter of whichever row was bound
	 * last.
	 */
	Print_Adapter_two pat;

	public Print_Adapter(Context context, ArrayList<PrinterGroup> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {

		// A null list is treated as empty, so the ListView asks for no rows.
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudler vh;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_print_one, null);
			vh = new ViewHoudler();
			vh.Adr = (TextView) convertView.findViewById(R.id.Adr);
			vh.Mc = (TextView) convertView.findViewById(R.id.Mc);
			vh.Name1 = (TextView) convertView.findViewById(R.id.Name1);
			vh.test_list = (MyListView) convertView
					.findViewById(R.id.test_list);
			vh.textView1 = (TextView) convertView.findViewById(R.id.more_text);
			vh.pointLayount = (LinearLayout) convertView
					.findViewById(R.id.point_layount);
			vh.all_linear = (LinearLayout) convertView
					.findViewById(R.id.all_linear);
			vh.lio = (ImageView) convertView.findViewById(R.id.lio);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoudler) convertView.getTag();
		}

		vh.Adr.setText(list.get(position).getAddress());
		PrinterGroup printerGroup = list.get(position);
		
		// Rounded half-up to two decimals. Values of 1000 or more switch to km, for example 2500
		// gives 2.50km. Values under 50 show <50m, for example 30 gives <50m, and the rest stay in
		// metres, for example 75.456 gives 75.46m.
		BigDecimal distance = new BigDecimal(printerGroup.getDistance());
		String distance_des = distance.setScale(2,BigDecimal.ROUND_HALF_UP).toString() + "m";
		if (distance.compareTo(new BigDecimal(1000)) >= 0){
			distance_des = distance.divide(
					new BigDecimal(1000)).setScale(2,BigDecimal.ROUND_HALF_UP).toString() + "km";
		} else if(distance.compareTo(new BigDecimal(50)) < 0) {
			distance_des = "<50m";
		}
		
		vh.Mc.setText(distance_des);
		vh.Name1.setText(printerGroup.getGroupName());

		// A fresh nested adapter is made per bind from this group's printer list; it shows no rows
		// until Setcount is called below.
		pat = new Print_Adapter_two(context, printerGroup.getPrinterList());
		// count stays 0 for a null or empty printer list, which hides the lio image.
		int count = 0;
		if (printerGroup.getPrinterList() != null) {
			count = printerGroup.getPrinterList().size();
		}
		if (count > 0) {
			vh.lio.setVisibility(View.VISIBLE);
		} else {
			vh.lio.setVisibility(View.GONE);
		}
		// With the flag true the nested list gets the full count and the b_bottom drawable. With
		// it false it gets 1 and j_bottom. Print_Adapter_two caps this at its list size, so a
		// group without printers shows no rows either way.
		if (list.get(position).isCreatetype()) {
			pat.Setcount(count);
			vh.textView1.setText("  ");
			vh.lio.setBackgroundResource(R.drawable.b_bottom);
		} else {
			pat.Setcount(1);
			vh.textView1.setText("  ");
			vh.lio.setBackgroundResource(R.drawable.j_bottom);
		}
		vh.Adr.setTag(position);
		vh.test_list.setAdapter(pat);
		vh.all_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is this bind's final parameter, so the toggle hits the group shown when
				// the listener was set; every bind replaces the listener, keeping it in step with
				// recycled rows.
				list.get(position).setCreatetype(!list.get(position).isCreatetype());
				notifyDataSetChanged();
			}
		});
		vh.Adr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int position = Integer.parseInt(v.getTag().toString());
				PrinterGroup printerGroup = list.get(position);
				// Only name, latitude and longitude are filled in on the PrintFra sent to the
				// detail screen.
				PrintFra printfra = new PrintFra();
				printfra.setName1(printerGroup.getGroupName());
				printfra.setLat(printerGroup.getLatitude());
				printfra.setLon(printerGroup.getLongitude());
				intent.putExtra("printFra", printfra);
				intent.setClass(context, PointDetailMapActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHoudler {
		TextView Adr, Mc, Name1, textView1;
		MyListView test_list;
		LinearLayout pointLayount, all_linear;
		ImageView lio;
	}
}
