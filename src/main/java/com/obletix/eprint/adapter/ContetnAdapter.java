/*
 * Shows rows of ContentMork items with a picture, unit price, spec, count and money, plus minus
 * and plus buttons that change the item's count in place. The count is held as a string in the
 * model. Each click parses it, adjusts it, writes it back and calls notifyDataSetChanged, so the
 * list redraws every visible row.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.ContentMork;

import java.util.ArrayList;

public class ContetnAdapter extends BaseAdapter{
	ArrayList<ContentMork>contents;
	Context context;
	/**
	 * Holds the holder of the row being bound; it is overwritten on every getView call. The click
	 * listeners read the list, not this field.
	 */
	ViewHodler vh = null;
	public ContetnAdapter(Context context,ArrayList<ContentMork>contents) {
		this.context = context;
		this.contents=contents;
	}
	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView==null) {
			 convertView=LayoutInflater.from(context).inflate(R.layout.content_item_to, null);
			 vh=new ViewHodler();
			 vh.imaged=(ImageView) convertView.findViewById(R.id.imaged);
			 vh.apice=(TextView) convertView.findViewById(R.id.apice);
			 vh.codes=(TextView) convertView.findViewById(R.id.codes);
			 vh.count=(TextView) convertView.findViewById(R.id.count);
			 vh.money=(TextView) convertView.findViewById(R.id.money);
			 vh.addfs=(ImageView) convertView.findViewById(R.id.addfs);
			 vh.adds=(ImageView) convertView.findViewById(R.id.adds);
			 convertView.setTag(vh);
		}else {
			vh=(ViewHodler) convertView.getTag();
		}
		// An item whose image equals the sentinel "无" gets its picture cleared, so a recycled row
		// does not keep the previous one. Any other value is trimmed and decoded as a file path.
		if (!contents.get(position).getImage().equals("无")) {
			Bitmap bm = BitmapFactory.decodeFile(contents.get(position).getImage().toString().trim());
			vh.imaged.setImageBitmap(bm);
		} else {
			vh.imaged.setImageDrawable(null);
		}
		vh.apice.setText("单价："+contents.get(position).getApice()+"元");
		vh.codes.setText("规格："+contents.get(position).getCodes());
		vh.count.setText(contents.get(position).getCount());
		vh.money.setText("¥ "+contents.get(position).getMoney());
		vh.addfs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.valueOf(contents.get(position).getCount());
				i--;
				// The count never drops below 1: "3" becomes "2", while "1" would reach 0 and is
				// held at 1. The stored count must parse as an integer.
				if (i <= 1) {
					i  = 1;
				}
				contents.get(position).setCount(i+"");
				notifyDataSetChanged();
			}
		});
		vh.adds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.valueOf(contents.get(position).getCount());
				i++;
				contents.get(position).setCount(i+"");
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	public static class ViewHodler {
		public ImageView imaged;
		public TextView apice;
		public TextView codes;
		public TextView money;
		public TextView count;
		public ImageView addfs;
		public ImageView adds;
		
	}
	
}
