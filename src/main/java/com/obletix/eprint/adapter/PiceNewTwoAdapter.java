/*
 * Binds PiceNewM records into ListView rows built from pice_new_list_item. Each row shows the
 * three amounts followed by 元, the way, the time after a 充值时间： label, the card value and the
 * state. Rows are recycled: the found TextViews live in a ViewHodler set as the row's tag, so
 * findViewById runs only when a row is first inflated. The list passed to the constructor is kept
 * as is and read on every getCount and getView.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.PiceNewM;

import java.util.ArrayList;

public class PiceNewTwoAdapter extends BaseAdapter{
	Context context;
	ArrayList<PiceNewM>pm;
	public PiceNewTwoAdapter(Context context,ArrayList<PiceNewM>pm){
		this.context=context;
		this.pm=pm;
		
	}
	@Override
	public int getCount() {
		return pm.size();
	}

	@Override
	public Object getItem(int position) {
		return pm.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the item id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vh;
		// Inflate and cache views only for a brand new row; a recycled row already carries its
		// ViewHodler in its tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.pice_new_list_item, null);
			vh=new ViewHodler();
			vh.actaul=(TextView) convertView.findViewById(R.id.actaul);
			vh.give=(TextView) convertView.findViewById(R.id.give);
			vh.recharge=(TextView) convertView.findViewById(R.id.recharge);
			vh.theway=(TextView) convertView.findViewById(R.id.theway);
			vh.time=(TextView) convertView.findViewById(R.id.time);
			vh.vipcade=(TextView) convertView.findViewById(R.id.vipcade);
			vh.vipstate=(TextView) convertView.findViewById(R.id.vipstate);
			convertView.setTag(vh);
		}else{
			vh=(ViewHodler) convertView.getTag();
		}	
		vh.actaul.setText(pm.get(position).getActaul()+"元");
		vh.give.setText(pm.get(position).getGive()+"元");
		vh.recharge.setText(pm.get(position).getRecharge()+"元");
		vh.theway.setText(pm.get(position).getTheway());
		vh.time.setText("充值时间："+pm.get(position).getTime());
		vh.vipcade.setText(pm.get(position).getVipcade());
		vh.vipstate.setText(pm.get(position).getVipstate());
		// The state text picks the colour: 充值成功 gives red #CC0000, every other value dark grey
		// #3D3D3D. Setting it in both branches stops a recycled row from keeping a stale colour.
		if(pm.get(position).getVipstate().equals("充值成功")){
			vh.vipstate.setTextColor(Color.parseColor("#CC0000"));
		}else{
			vh.vipstate.setTextColor(Color.parseColor("#3D3D3D"));
		}
		return convertView;
	}
	public static class ViewHodler{
		public  TextView actaul,give,recharge,theway,time,vipcade,vipstate;
		
	}
}
