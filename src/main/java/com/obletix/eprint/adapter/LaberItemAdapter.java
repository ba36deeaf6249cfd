/*
 * Shows one image per Laber entry in a list and opens BookClassActivity for an entry when its
 * image is tapped. Each image is loaded from the entry's image URL through the BitmapUtils passed
 * in. Row views are recycled through a ViewChild holder kept in the view's tag. setData only swaps
 * the backing list, so the caller must call notifyDataSetChanged for the list to redraw.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.Laber;
import com.obletix.eprint.ui.BookClassActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class LaberItemAdapter extends BaseAdapter {
	static class ViewChild {
		ImageView laber;
	}
	List<Laber> laberList = null;
	View mView = null;
	Context mContext = null;
	/**
	 * Shared holder field that every getView call reassigns, so it only points at the right row
	 * during the current call.
	 */
	ViewChild mViewChild;	 
	BitmapUtils bitmapUtils = null;
	public LaberItemAdapter(List<Laber> laberList,Context context,BitmapUtils bitmapUtils){
	 	this.laberList = laberList;
	 	this.mContext   = context;
	 	this.bitmapUtils  = bitmapUtils;
	}
	@Override
	public int getCount() {
		// Reads whichever list setData last stored; a null list here would throw.
		return laberList.size();
	}

	@Override
	public Object getItem(int position) {
		return laberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		 
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		
		if(view==null){
			mViewChild = new ViewChild();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_laber_item, null);
			mViewChild.laber = (ImageView)view.findViewById(R.id.laber);
			view.setTag(mViewChild);
		}else{
			mViewChild = (ViewChild)view.getTag();
		}
		
		
		Laber laber = laberList.get(position);
		
		bitmapUtils.display(mViewChild.laber, laber.getImgURL());
		
		// The listener is set again on every bind, so a recycled image opens the entry at its
		// current position rather than the one the view was first built for.
		mViewChild.laber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Laber laber  = laberList.get(position);
				Intent intent = new Intent();
				// putExtra accepts the entity directly, so Laber must be Serializable or
				// Parcelable for this overload to compile.
				intent.putExtra("laber", laber);
				intent.setClass(mContext, BookClassActivity.class);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
	
	public void setData(List<Laber> list){
		this.laberList = list;
	}

}
