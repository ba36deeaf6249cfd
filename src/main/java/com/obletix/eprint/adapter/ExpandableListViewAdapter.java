/*
 * Adapts a list of ClassInfo to an ExpandableListView where every group has exactly one child row,
 * and that row holds a GridView built anew on each getChildView call. The grid's cells come from
 * getChild, and a cell tap starts BookListActivity with the tapped ClassInfo as the "class" extra.
 * A null list is treated as zero groups.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.ClassInfo;
import com.obletix.eprint.ui.BookListActivity;

import java.util.Collections;
import java.util.List;

/**
 * 图书分类：每个分类一组，组里唯一的子项是它的子分类网格（没有子分类时网格里是它自己）；
 * 点网格里的分类打开它的书单。
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<ClassInfo> classInfo;

	public ExpandableListViewAdapter(Context context, List<ClassInfo> classInfo) {
		this.context = context;
		this.classInfo = classInfo;
	}

	/**
	 * 只换列表，调用 notifyDataSetChanged 后才刷新
	 */
	public void setData(List<ClassInfo> classInfo) {
		this.classInfo = classInfo;
	}

	@Override
	public int getGroupCount() {
		return classInfo == null ? 0 : classInfo.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every valid group reports exactly one child, the grid row; an out-of-range position
		// reports zero.
		return groupPosition < getGroupCount() ? 1 : 0;
	}

	@Override
	public ClassInfo getGroup(int groupPosition) {
		return classInfo.get(groupPosition);
	}

	@Override
	public List<ClassInfo> getChild(int groupPosition, int childPosition) {
		ClassInfo group = classInfo.get(groupPosition);
		// A null or empty child list is wrapped as a one-element list of the group itself, e.g. a
		// category with no subcategories yields a grid with a single cell that opens its own
		// books.
		if (group.getChildList() == null || group.getChildList().isEmpty()) {
			return Collections.singletonList(group);
		}
		return group.getChildList();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Always 0 in practice, since each group has only child position 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_classes_item, null);
		((TextView) view.findViewById(R.id.channel_group_name)).setText(getGroup(groupPosition).getClassName());
		((ImageView) view.findViewById(R.id.channel_imageview_orientation))
				.setImageResource(isExpanded ? R.drawable.group_down : R.drawable.group_up);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_class_child_list, null);
		// Final so the click listener below indexes the same list the grid adapter was built from.
		final List<ClassInfo> children = getChild(groupPosition, childPosition);
		GridView grid = (GridView) view.findViewById(R.id.channel_item_child_gridView);
		grid.setAdapter(new ArrayAdapter<ClassInfo>(context, R.layout.adapter_class_child,
				R.id.channel_gridview_item, children) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates adapter_class_child and fills the text from
				// ClassInfo.toString; the text is then replaced with the class name.
				View cell = super.getView(position, convertView, parent);
				((TextView) cell.findViewById(R.id.channel_gridview_item))
						.setText(getItem(position).getClassName());
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(context, BookListActivity.class);
				// ClassInfo is Serializable, which is what lets it be put into the Intent as an
				// extra.
				intent.putExtra("class", children.get(position));
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
