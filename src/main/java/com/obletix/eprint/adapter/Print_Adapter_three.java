/*
 * Binds a printer's PriceList entries into item_print_three rows. Each row shows the description
 * that PaperTypeEnum.getByNo returns for the entry's paperType number. A row of Print_Adapter_two
 * creates one of these for each printer and attaches it to a nested list. A null list counts as
 * empty, so no rows are requested.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.PriceList;
import com.obletix.eprint.entity.enums.PaperTypeEnum;

import java.util.List;

/**
 * Description: 项目--绘图仪--支持的打印类型的adapter
 */
public class Print_Adapter_three extends BaseAdapter {
	Context context;
	List<PriceList>pt;

	public Print_Adapter_three(Context context, List<PriceList>pt) {
		this.context = context;
		this.pt = pt;
	}

	@Override
	public int getCount() {

		// Returning 0 for a null list means getItem and getView are never called on it.
		return pt == null ? 0 : pt.size();
	}

	@Override
	public Object getItem(int position) {

		return pt.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is made only when a row is first inflated; a recycled row returns its holder
		// through getTag.
		ViewHoudler vh;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_print_three, null);
			vh = new ViewHoudler();
			vh.type_stauck = (TextView) convertView
					.findViewById(R.id.type_stauck);
			vh.pice = (TextView) convertView.findViewById(R.id.pice);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHoudler) convertView.getTag();
		}
		
		// The paperType number is looked up in PaperTypeEnum and the matching entry's getDes text
		// goes into the pice view; this is the only value bound per row.
		vh.pice.setText(PaperTypeEnum.getByNo(pt.get(position).getPaperType()).getDes());
		
	
		return convertView;
	}

	public static class ViewHoudler {
		TextView pice, type_stauck;

	}
}
