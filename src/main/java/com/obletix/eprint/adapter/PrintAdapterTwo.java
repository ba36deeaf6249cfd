/*
 * Shows PrintFra records as printfra_item rows with address, name, formatted distance, code and
 * price. Found views are cached in a ViewHodler held as the row's tag, so recycled rows skip
 * findViewById. refresh just calls notifyDataSetChanged after the caller has changed the shared
 * list. A tap on the address starts PointDetailMapActivity with the row's PrintFra under the
 * printFra extra.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.PrintFra;
import com.obletix.eprint.ui.PointDetailMapActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PrintAdapterTwo extends BaseAdapter {
	Context context;
	ArrayList<PrintFra> p;

	public PrintAdapterTwo(Context context, ArrayList<PrintFra> p) {
		this.context = context;
		this.p = p;
	}

	/**
	 * Call after mutating the list handed to the constructor; the ListView then re-queries
	 * getCount and rebinds visible rows.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {

		return p.size();
	}

	@Override
	public Object getItem(int position) {

		return p.get(position);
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
					R.layout.printfra_item, null);
			vh = new ViewHodler();
			vh.Adr = (TextView) convertView.findViewById(R.id.Adr);
			vh.Name1 = (TextView) convertView.findViewById(R.id.Name1);
			vh.Mc = (TextView) convertView.findViewById(R.id.Mc);
			vh.Code = (TextView) convertView.findViewById(R.id.Code);
			vh.pice = (TextView) convertView.findViewById(R.id.pice);
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		vh.Adr.setText(p.get(position).getAdr());
		vh.Name1.setText(p.get(position).getName1());
		
		// Half-up rounding to two decimals with a unit chosen by size. For example, 1234.567 is at
		// least 1000, so it is divided down to 1.234567 and shown as 1.23km. A value of 320.005
		// shows as 320.01m, and 12 shows as <50m.
		BigDecimal distance = new BigDecimal(p.get(position).getMc());
		String distance_des = distance.setScale(2,BigDecimal.ROUND_HALF_UP).toString() + "m";
		if (distance.compareTo(new BigDecimal(1000)) >= 0){
			distance_des = distance.divide(
					new BigDecimal(1000)).setScale(2,BigDecimal.ROUND_HALF_UP).toString() + "km";
		} else if(distance.compareTo(new BigDecimal(50)) < 0) {
			distance_des = "<50m";
		}
		
		vh.Mc.setText(distance_des);
		vh.Code.setText(p.get(position).getCode());
		vh.pice.setText(p.get(position).getPice());
		// Each bind rewrites the tag with the current position, since this view may have shown
		// another row before being recycled.
		vh.Adr.setTag(position);

		vh.Adr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// The position comes from the tag rather than the outer parameter, turning the
				// stored Integer back into an int index into p.
				int position = Integer.parseInt(v.getTag().toString());
				intent.putExtra("printFra", p.get(position));
				intent.setClass(context, PointDetailMapActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHodler {
		public TextView Adr, Name1, Mc, Type, Code, pice;

	}
}
