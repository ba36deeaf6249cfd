/*
 * Lets the user pick members from groups shown in an expandable list and hands the selection back
 * to the calling activity. The group list and per-group member lists live in static fields of
 * MemberGroupSelectAdapter, so they outlive this activity instance: onCreate requests groups only
 * when none are held, and a group's members are fetched only the first time it is opened, after
 * which the response re-enters expandGroup. At most one group is open at a time, tracked by sign.
 * Confirming copies the adapter's selection into Other.memberList before finishing with RESULT_OK.
 */
package com.obletix.eprint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.MemberGroupSelectAdapter;
import com.obletix.eprint.entity.GroupQueryMemberRes;
import com.obletix.eprint.entity.GroupQueryRes;
import com.obletix.eprint.entity.Member;
import com.obletix.eprint.entity.Model;
import com.obletix.eprint.entity.vo.MemberGroupVo;
import com.obletix.eprint.entity.vo.MemberVo;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class MemberGroupSelectActivity extends BaseActivity {

    private static String TGA = "MemberGroupSelectActivity";

    @BindView(id = R.id.back)
    ImageView back;

    @BindView(id = R.id.title)
    TextView title;

    @BindView(id = R.id.right)
    TextView right;

    private ExpandableListView expandableGridView;

    private List<Map<String, Object>> list;

    MemberGroupSelectAdapter adapter;

    List<MemberVo> memberList = new ArrayList<MemberVo>();

    /**
     * Holds the position of the open group, or -1 when none is open; only the group click handler
     * and expandGroup change it.
     */
    private int sign = -1;// 记录上一次展开的组对象

    @Override
    public int getLayoutResId() {
        return R.layout.activity_expandable_gridview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache check runs before initModle builds the adapter, so the decision to request
        // groups rests only on what earlier instances left in the static field.
        boolean isQuery = false;
        if(MemberGroupSelectAdapter.memberGroupList==null){
            isQuery = true;
        }
        init();
        initModle();
        setListener();
        if(isQuery){
            groupQuery();
        }
    }

    private void init() {
        expandableGridView = (ExpandableListView) findViewById(R.id.list);
    }

    private void setListener() {

        expandableGridView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true below marks the click as handled, so the list does not toggle the
                // group by itself and sign stays in step with what is shown. Example: sign is 2
                // and group 5 is tapped, so group 2 collapses, sign becomes -1, and sign becomes 5
                // only once group 5's members are available.
                if (sign == -1) {
                    // 展开被选的group
                    expandGroup(groupPosition);
                } else if (sign == groupPosition) {
                    // 收起展开的group
                    expandableGridView.collapseGroup(sign);
                    sign = -1;
                } else {
                    // 收起已展开的group，展开选中的group
                    expandableGridView.collapseGroup(sign);
                    sign = -1;
                    expandGroup(groupPosition);
                }
                return true;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is passed through the static Other.memberList rather than the
                // intent; the bundle put in the result is empty.
                memberList = adapter.updateMember();
                Other.memberList = memberList;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtra("bundle", bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void initModle() {

        // Builds one map per entry of Model.EXPANDABLE_GRIDVIEW_TXT, each under the key "txt".
        list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < Model.EXPANDABLE_GRIDVIEW_TXT.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("txt", Model.EXPANDABLE_GRIDVIEW_TXT[i]);
            list.add(map);
        }

        // The adapter must exist before setListener runs, because the confirm handler calls it.
        adapter = new MemberGroupSelectAdapter(this);
        expandableGridView.setAdapter(adapter);

    }

    /**
     * 展开某个组
     * 
     * @param groupPosition
     */
    private void expandGroup(int groupPosition) {
        // Members are cached by group code, not by position; a missing entry means that group has
        // not been fetched yet. This assumes the group list is already loaded and groupPosition is
        // within it.
        List<MemberGroupVo> memberGroupList = MemberGroupSelectAdapter.memberGroupList;
        Map<String,List<MemberVo>> menberMap = MemberGroupSelectAdapter.memberListMap;
        if(menberMap.get(memberGroupList.get(groupPosition).getMemberGroupCode())==null){
            // sign is left unchanged here, so if the request fails no group is open and sign stays
            // -1.
            groupQueryMember(groupPosition);
        }else{
            // Reached either straight from a click when members are cached, or a second time from
            // groupQueryMember's success callback after it filled the cache.
            sign = groupPosition;
            expandableGridView.expandGroup(groupPosition);
            expandableGridView.setSelectedGroup(groupPosition);
        }
    }
    
    private void groupQuery(){
        
        // Common request parameters come from Other.getReqParams; token and user code come from
        // preferences and fall back to empty strings if missing.
        Map<String, String> params = Other.getReqParams(this);
        String userCode = preferences.getString("userCode", "");
        String token = preferences.getString("token", "");
        params.put("token", token);
        params.put("memberCode", userCode);
        
        AsyncHttpClient client = new AsyncHttpClient(); 
        Log.i(TGA, "https://api.print.example/atm-openapi/group/query"+",参数：");
        client.post("https://api.print.example/atm-openapi/group/query", Other.handleMap(params), new AsyncHttpResponseHandler(){

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideLoadingDialog(50);
                makeToast("网络请求异常,请稍后再试");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                hideLoadingDialog(50);
                Log.i(tagName, "返回结果："+content);
                GroupQueryRes groupQueryRes = JSONObject.parseObject(content,GroupQueryRes.class);
                // Only a successful response replaces the adapter's group data; a failed one is
                // just logged, leaving the list as it was.
                if(groupQueryRes.isSuccess()){
                    
                    adapter.setGroupData(groupQueryRes.getMemberGroupList());
                }else{
                    Log.w(tagName, "查询分类异常！");
                }
                
                
            }
            
        });
    }
    
    private void groupQueryMember(int groupPosition){
        
        // Reads the static group list when the request is sent; the success callback uses this
        // same reference to look up the group code for the cache key.
        List<MemberGroupVo> memberGroupList = MemberGroupSelectAdapter.memberGroupList;
        
        Map<String, String> params = Other.getReqParams(this);
        String token = preferences.getString("token", "");
        String userCode = preferences.getString("userCode", "");
        // The group is identified to the server by its code at groupPosition, the same code later
        // used as the cache key.
        params.put("memberGroupCode", memberGroupList.get(groupPosition).getMemberGroupCode());
        params.put("memberCode", userCode);
        params.put("token", token);
        
        AsyncHttpClient client = new AsyncHttpClient();
        Log.i(TGA, "https://api.print.example/atm-openapi/group/query/member"+",参数：");
        client.post("https://api.print.example/atm-openapi/group/query/member", Other.handleMap(params), new AsyncHttpResponseHandler(){

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideLoadingDialog(50);
                makeToast("网络请求异常,请稍后再试");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                hideLoadingDialog(50);
                Log.i(tagName, "返回结果："+content);
                GroupQueryMemberRes groupQueryMemberRes = JSONObject.parseObject(content, GroupQueryMemberRes.class);
                if(groupQueryMemberRes.isSuccess()){
                    Map<String,List<MemberVo>> menberMap = MemberGroupSelectAdapter.memberListMap;
                    // A fresh list is built for each response, so members from different groups
                    // never share a list.
                    List<MemberVo> memberList = new ArrayList<MemberVo>();
                    // When the response has no member list, an empty list is still cached below,
                    // so the later expandGroup call finds a non-null entry and opens the group
                    // instead of sending the request again.
                    if(groupQueryMemberRes.getMemberList()!=null){
                        for(Member member :groupQueryMemberRes.getMemberList()){
                            MemberVo memberVo = new MemberVo();
                            memberVo.setBalance(member.getBalance());
                            memberVo.setMemberCode(member.getMemberCode());
                            memberVo.setMemberName(member.getMemberName());
                            // Every fetched member starts unselected; selection state is then kept
                            // on the cached MemberVo objects.
                            memberVo.setSelect(false);
                            memberList.add(memberVo);
                        }
                        
                        
                    }
                    menberMap.put(memberGroupList.get(groupPosition).getMemberGroupCode(), memberList);
                    // Calling expandGroup again now takes the cached branch, which sets sign and
                    // opens the group.
                    expandGroup(groupPosition);
                }else{
                    // On an unsuccessful response nothing is cached, so the next tap on this group
                    // sends the request again.
                    makeToast(groupQueryMemberRes.getErrorMsg());
                }
            }
            
        });
        
    }

}
