/*
 * Backs a grid of MemberVo items, showing each member's name with a leading select_yes or
 * select_no drawable chosen by isSelect. Cells are recycled through convertView, so getView must
 * reset both the text and the drawable on every call, as it does.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.vo.MemberVo;

import java.util.List;

/**
 * 一个分组里的成员网格：每格显示成员名和是否选中。
 */
public class MemberSelectAdapter extends BaseAdapter {
	private Context context;
	private List<MemberVo> memberList;

	public MemberSelectAdapter(Context context, List<MemberVo> memberList) {
		this.context = context;
		this.memberList = memberList;
	}

	@Override
	public int getCount() {
		// 分组的成员还没查到时列表为null，网格为空
		return memberList == null ? 0 : memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_txt, null);
		}
		MemberVo vo = memberList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_item_Layout);
		name.setText(vo.getMemberName());
		// Drawable goes on the left; passing 0 for the other three sides clears them.
		name.setCompoundDrawablesWithIntrinsicBounds(
				vo.isSelect() ? R.drawable.select_yes : R.drawable.select_no, 0, 0, 0);
		return convertView;
	}
}
