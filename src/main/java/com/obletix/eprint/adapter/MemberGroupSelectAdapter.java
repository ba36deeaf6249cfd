/*
 * Lets the user pick members in an expandable list: each member group is a group row, and its
 * single child is a grid of that group's members. Group and member selection live in the static
 * memberGroupList and memberListMap, which all instances share until clear() sets them to null.
 * setGroupData rebuilds the groups as unselected, while memberListMap has to be filled by other
 * code, keyed by group code. Tapping a group's icon toggles the group and all its members, and
 * tapping a grid cell toggles one member, after which updateGourp brings the group flag back in
 * line. updateMember then collects the result.
 */
package com.obletix.eprint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.MemberGroup;
import com.obletix.eprint.entity.vo.MemberGroupVo;
import com.obletix.eprint.entity.vo.MemberVo;
import com.obletix.eprint.view.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberGroupSelectAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener{
	
	/**
	 * Static, so the selection survives across adapter instances until clear() is called.
	 */
	public static List<MemberGroupVo> memberGroupList;
	public static Map<String,List<MemberVo>> memberListMap;
	/**
	 * Maps a group position to the grid adapter last built for it, so that a group toggle can
	 * refresh that visible grid; setGroupData resets it because positions then refer to different
	 * groups.
	 */
	private Map<Integer, MemberSelectAdapter> childAdater;
	ViewGroupModel mViewGroup;
	private Context context;
	private CustomGridView gridview;
	private int currentGroup;
	public MemberGroupSelectAdapter(Context context){
		this.context = context;
		if(memberGroupList==null){
			memberGroupList = new ArrayList<MemberGroupVo>();
		}
		if(memberListMap==null){
			memberListMap = new HashMap<String, List<MemberVo>>();
		}
		childAdater = new HashMap<Integer, MemberSelectAdapter>();
	}
	/**
	 * Only the constructor recreates memberListMap, so after this a new adapter must be built
	 * before clicks or updateMember use the map.
	 */
	public static void clear(){
		memberGroupList = null;
		memberListMap = null;
	}
	public void setGroupData(List<MemberGroup> groupList){
		if(memberGroupList==null){
			memberGroupList = new ArrayList<MemberGroupVo>();
		}
		memberGroupList.clear();
		// Each group becomes a new unselected Vo, so earlier group selections are dropped; an
		// empty list leaves zero groups.
		for(MemberGroup group:groupList){
			MemberGroupVo vo = new MemberGroupVo();
			vo.setMemberGroupCode(group.getMemberGroupCode());
			vo.setMemberGroupName(group.getMemberGroupName());
			vo.setSelect(false);
			memberGroupList.add(vo);
		}
		childAdater = new HashMap<Integer, MemberSelectAdapter>();
		this.notifyDataSetChanged();
	}
	private List<MemberVo> memberList;
	
	/**
	 * Keeps a member only if both its own flag and its group's flag are set, and skips groups with
	 * no entry in the map. Example: group A selected with members a1 on and a2 off, group B
	 * unselected with b1 on → returns [a1].
	 */
	public List<MemberVo> updateMember(){
		memberList = new ArrayList<MemberVo>();
		for(MemberGroupVo vo:memberGroupList){
			if(vo.isSelect()){
				List<MemberVo> members = memberListMap.get(vo.getMemberGroupCode());
				if(members!=null){
					for(MemberVo v:members){
						 if(v.isSelect()){
							 memberList.add(v);
						 }
					}
				}
			}
		}
		return (memberList);
	}
	
	@Override
	public int getGroupCount() {
		return memberGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, which is the whole member grid.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return memberGroupList.get(groupPosition).getMemberGroupName();
	}

	@Override
	public MemberVo getChild(int groupPosition, int childPosition) {
		return memberListMap.get(memberGroupList.get(groupPosition).getMemberGroupCode()).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they stay stable only while the group list is not rebuilt.
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new layout is inflated on every call and convertView is ignored, so the holder is
		// local and never stored as a tag.
		ViewGroupModel mViewGroup = new ViewGroupModel();
		LinearLayout llGroup =(LinearLayout)LinearLayout.inflate(context, R.layout.item_gridview_group_layout, null);
		mViewGroup.group_title = (TextView) llGroup.findViewById(R.id.group_title);
		mViewGroup.select_all = (ImageView)llGroup.findViewById(R.id.select_all);
		// The arrow drawable shows whether the group is currently expanded.
		if (isExpanded) {
			mViewGroup.group_title.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.group_down, 0);
		} else {
			mViewGroup.group_title.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.group_up, 0);
		}
		MemberGroupVo vo = memberGroupList.get(groupPosition);
		mViewGroup.group_title.setText(vo.getMemberGroupName());
 		if(vo.isSelect()){
			mViewGroup.select_all.setImageResource(R.drawable.select_yes);
		}else{
			mViewGroup.select_all.setImageResource(R.drawable.select_no);
		}
 		// A new listener is bound on each redraw, carrying this row's position.
 		setOnClickListener(mViewGroup.select_all,groupPosition);
		return llGroup;
	}
	public void setOnClickListener(final ImageView imageView ,final int groupPosition){
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberGroupVo vo = memberGroupList.get(groupPosition);
				List<MemberVo> list = memberListMap.get(vo.getMemberGroupCode());
				// Taps are ignored for groups whose member list has not been put into
				// memberListMap yet.
				if(list!=null){
					if(vo.isSelect()){
						vo.setSelect(false);
						imageView.setImageResource(R.drawable.select_no);
					}else{
						vo.setSelect(true);
						imageView.setImageResource(R.drawable.select_yes);
					}
					if(list!=null){
						// Copies the new group flag to every member, so selecting a group selects
						// all its members and deselecting it clears them all.
						for(MemberVo memberVo:list){
							memberVo.setSelect(vo.isSelect());
						}
					}
					MemberSelectAdapter adapter = childAdater.get(groupPosition);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new grid and adapter are built on every call, replacing the earlier childAdater entry
		// for this group.
		RelativeLayout rlGroup = (RelativeLayout)RelativeLayout.inflate(context, R.layout.item_grid_child_layout, null);  
		gridview = (CustomGridView) rlGroup.findViewById(R.id.gridview);
		List<MemberVo> listMemberVo = memberListMap.get(memberGroupList.get(groupPosition).getMemberGroupCode());
		// onItemClick reads the group of the tapped grid from the grid's tag.
		currentGroup = groupPosition;
		// One listener (this adapter) serves every grid, so the grid's group position is stored
		// under its own id for onItemClick to read back.
		gridview.setTag(R.id.gridview, groupPosition);
		MemberSelectAdapter adapter = new MemberSelectAdapter(context, listMemberVo);
		adapter = new MemberSelectAdapter(context, listMemberVo);
		gridview.setAdapter(adapter);
		childAdater.put(groupPosition, adapter);
		gridview.setOnItemClickListener(this);
		return rlGroup;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	static class ViewGroupModel{
		TextView group_title;
		ImageView select_all;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag set in getChildView identifies the group of the grid that was tapped.
		currentGroup = (Integer) parent.getTag(R.id.gridview);
		MemberGroupVo memberGroupVo = memberGroupList.get(currentGroup);
		MemberVo memberVo = memberListMap.get(memberGroupVo.getMemberGroupCode()).get(position);
		MemberSelectAdapter adapter = childAdater.get(currentGroup);
		if(memberVo.isSelect()){
			memberVo.setSelect(false);
		}else{
			memberVo.setSelect(true);
		}
		// The member toggle comes first so that updateGourp sees the new member state.
		this.updateGourp(memberGroupVo);	
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Selects an unselected group once any of its members is selected, and deselects a selected
	 * group once none is. Example: group off, user taps member m on → ischange becomes true and
	 * the group flips to on; user taps m off with no other member on → ischange stays true and the
	 * group flips back to off. Does nothing for a null group or a group without a member list.
	 */
	public void updateGourp(MemberGroupVo vo){
		if(vo==null||memberListMap.get(vo.getMemberGroupCode())==null){
			return;
		}
		boolean ischange = false;
		if(vo.isSelect()){
			// a selected group is deselected only when none of its members is selected
			ischange = true;
			for(MemberVo memberVo:memberListMap.get(vo.getMemberGroupCode())){
				if(memberVo.isSelect()){
					ischange = false;
					break;
				}
			}
		}else{
			for(MemberVo memberVo:memberListMap.get(vo.getMemberGroupCode())){
				if(memberVo.isSelect()){
					ischange = true;
					vo.setSelect(false);
					break;
				}
			}
		}
		// The group is redrawn only when its flag actually flips, which updates its select icon.
		if(ischange){
			vo.setSelect(!vo.isSelect());
			this.notifyDataSetChanged();
		}
	}
}
