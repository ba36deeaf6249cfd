/*
 * Shows orders as rows of code, state, time, price and a fixed service label. Row views are
 * recycled through a ViewHodler stored in the view's tag, and every field is rewritten on each
 * bind. The list passed to the constructor is read directly on every call.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.MorKeOder;
import com.obletix.eprint.util.StringUtil;

import java.util.ArrayList;

public class OderListAdapter extends BaseAdapter {
    Context context;
	ArrayList<MorKeOder> oder;
	public OderListAdapter(Context context,ArrayList<MorKeOder> oder){
		this.oder=oder;
		
		this.context=context;
			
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		ViewHodler vh=null;
		// The six views are looked up once per inflated row and reused afterwards through the tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.oder_one_item, null);
		    vh=new ViewHodler();
		
		vh.coude=(TextView) convertView.findViewById(R.id.coude);
		vh.dos=(TextView) convertView.findViewById(R.id.dos);
		vh.pice=(TextView) convertView.findViewById(R.id.pice);
		vh.state=(TextView) convertView.findViewById(R.id.state);
		vh.time=(TextView) convertView.findViewById(R.id.time);
		vh.truefalse=(TextView) convertView.findViewById(R.id.truefalse);
		convertView.setTag(vh);
		}else  {
			
			vh=(ViewHodler) convertView.getTag();
			
		}
		vh.coude.setText(oder.get(position).getCoude());
		// The same label is shown for every order, whatever the order's data.
		vh.dos.setText("自助打印");
		// An empty price (as StringUtil.isEmpy judges it) shows a zero-amount placeholder; any
		// other price string is shown as is, without formatting.
		vh.pice.setText(StringUtil.isEmpy(oder.get(position).getPice())?"¥ 0.00元":oder.get(position).getPice());
		vh.state.setText(oder.get(position).getState());
		vh.time.setText(oder.get(position).getTime());
		// INVISIBLE hides this view on every row but keeps its space in the layout.
		vh.truefalse.setVisibility(View.INVISIBLE);
		return convertView;
	}
	public static class ViewHodler
	{
		public TextView state;
		public TextView pice;
		public TextView coude;
		public TextView time;
		public TextView dos;
		public TextView truefalse;
		
	}
}
