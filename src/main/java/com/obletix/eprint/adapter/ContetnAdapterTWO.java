/*
 * Uses the same row fields as ContetnAdapter but inflates content_item, and passes the decoded
 * picture through BitmapCompression.comp before display. The minus and plus buttons update the
 * model's string count and then set only this row's count TextView instead of notifying the
 * adapter, so other rows are not redrawn.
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
import com.obletix.eprint.other.BitmapCompression;

import java.util.ArrayList;

public class ContetnAdapterTWO extends BaseAdapter{
	ArrayList<ContentMork>contents;
	Context context;
	ViewHodler vh = null;
	public ContetnAdapterTWO(Context context,ArrayList<ContentMork>contents) {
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
			 convertView=LayoutInflater.from(context).inflate(R.layout.content_item, null);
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
		// Any value other than the sentinel "无" is read as a file path. The sentinel clears the
		// image so a recycled row shows none.
		if (!contents.get(position).getImage().equals("无")) {
			Bitmap bm = BitmapFactory.decodeFile(contents.get(position).getImage().toString().trim());
			vh.imaged.setImageBitmap(BitmapCompression.comp(bm));
		} else {
			vh.imaged.setImageBitmap(null);
		}
		vh.apice.setText("单价："+contents.get(position).getApice()+"元");
		vh.codes.setText("规格："+contents.get(position).getCodes());
		vh.count.setText(contents.get(position).getCount());
		vh.money.setText("¥ "+contents.get(position).getMoney());
		// The listeners capture this final local copy because the vh field is replaced on every
		// getView call; reading the field would update whichever row was bound last.
		final ViewHodler holder = vh;
		vh.addfs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.valueOf(contents.get(position).getCount());
				i--;
				// The decrement stops at 1: "2" becomes "1", and "1" stays "1". The count must
				// parse as an integer.
				if (i <= 1) {
					i  = 1;
				}
				contents.get(position).setCount(i+"");
				holder.count.setText(contents.get(position).getCount());
			}
		});
		vh.adds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.valueOf(contents.get(position).getCount());
				i++;
				contents.get(position).setCount(i+"");
				// Only the count text is refreshed here; the money label is not recomputed and
				// keeps its earlier value.
				holder.count.setText(contents.get(position).getCount());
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
