/*
 * Shows a list of messages as rows of title, content and time. Row views are recycled through a
 * ViewHodler kept in each view's tag, so the three findViewById lookups run only when a row is
 * first inflated. The list passed in is read on every call, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.MyMessage;

import java.util.ArrayList;

public class MyMessageAdapter extends BaseAdapter {
	Context context;
	ArrayList<MyMessage> messageList;

	public MyMessageAdapter(Context context, ArrayList<MyMessage> messageList) {
		super();
		this.context = context;
		this.messageList = messageList;

	}

	@Override
	public int getCount() {
		// A null list passed to the constructor would throw here.
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {

		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHodler vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mymessage_item, null);
			vh = new ViewHodler();

			vh.contetn = (TextView) convertView.findViewById(R.id.content);
			vh.timed = (TextView) convertView.findViewById(R.id.time);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(vh);
		} else {

			vh = (ViewHodler) convertView.getTag();

		}
		// All three fields are rewritten on every bind, so a recycled row never keeps text from
		// its earlier message.
		vh.title.setText(messageList.get(position).getTitle());
		vh.contetn.setText(messageList.get(position).getContent());
		vh.timed.setText(messageList.get(position).getTimed());
		return convertView;
	}

	public static class ViewHodler {
		public TextView title;
		public TextView contetn;
		public TextView timed;
	}

}
