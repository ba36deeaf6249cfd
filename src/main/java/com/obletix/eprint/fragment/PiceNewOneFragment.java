/*
 * Shows a paged list of records fetched from queryRecord.htm with orderProperty 1, in an XListView
 * that supports pull-to-refresh and load-more. initview sets up the list and sends the first
 * request. onRefresh clears pm and restarts at page 1, onLoadMore advances pageNum, and both then
 * call queryPrintOrder. The HTTP callbacks add mapped PiceNewM rows to pm, estimate totalPage and
 * post to mHandler. mHandler rebuilds the adapter, restores the scroll position saved when
 * scrolling last stopped, and hides the load-more footer once no further page is expected.
 */
package com.obletix.eprint.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.PiceNewOneAdapter;
import com.obletix.eprint.entity.PiceNewM;
import com.obletix.eprint.entity.QueryrecordRes;
import com.obletix.eprint.entity.RecordList;
import com.obletix.eprint.other.Other;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.ArrayList;

/**
 * @类名： PiceNewOneFragment
 */
public class PiceNewOneFragment extends Fragment implements IXListViewListener{
    //列表最后查看的位置
    private int  position;
    /**
     * Pixel offset of the first visible row from the list top; it is saved together with position
     * when scrolling stops so handleMessage can restore the view after replacing the adapter.
     */
    private int top;
    View rootView;
    private SharedPreferences preferences;
    TextView logod_text;
    XListView pice_new;
    PiceNewOneAdapter pno;
    /**
     * The server does not supply this value; onSuccess estimates it, treating a full page as a
     * sign that one more page may exist.
     */
    int totalPage=1;//总页数
    int pageNum=1;//开始页数
    int pageSize=10;//每页数量
    /**
     * Rows collected across all loaded pages; only onRefresh empties it, so each page is appended
     * to the ones before it.
     */
    ArrayList<PiceNewM> pm=new ArrayList<PiceNewM>();

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. Every request outcome, and stata, ends by posting message 0 here, which also stops
     * the refresh and load-more indicators.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pm.size() <= 0) {
                logod_text.setVisibility(View.VISIBLE);
            } else {
                logod_text.setVisibility(View.GONE);
            }
            pice_new.stopLoadMore();
            pice_new.stopRefresh();
            // A fresh adapter is built on every message, and setting it resets the scroll
            // position, so the saved position and top are reapplied straight afterwards.
            pno = new PiceNewOneAdapter(getActivity(), pm);
            pice_new.setAdapter(pno);
            pice_new.setSelectionFromTop(position, top);
            // Example: page 1 returns 10 rows, so totalPage is 2 and pageNum is 1, and the footer
            // stays; page 2 returns 4 rows, so totalPage is 2 and pageNum is 2, and the footer is
            // hidden. It is also hidden whenever fewer than 5 rows exist in total.
            if (pm.size() < 5
                    || totalPage <= pageNum) {
                pice_new.loadMoreHide();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // queryPrintOrder reads this later; onActivityCreated runs after this method, so it is set
        // before the first request.
        preferences = getActivity().getSharedPreferences(
                "User_preservation", Activity.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.pice_new_one_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initview depends on rootView, which onCreateView has already inflated.
        initview();
    }
    private void initview()
    {
        logod_text=(TextView) rootView.findViewById(R.id.logod_text);
        pice_new=(XListView) rootView.findViewById(R.id.pice_new);
        pice_new.setPullLoadEnable(true);
        pice_new.setPullRefreshEnable(true);
        pice_new.setXListViewListener(this, 1);
        pno=new PiceNewOneAdapter(getActivity(),pm);

        pice_new.setAdapter(pno);
        pice_new.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // 获取第一个可见条目的索引
                    position =pice_new.getFirstVisiblePosition();
                    // 获取第一条可见条目距离顶部的距离
                    View v = pice_new.getChildAt(0);
                    // getChildAt(0) returns null when the list has no rows yet; top then falls
                    // back to 0.
                    top = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        pageNum=1;
        queryPrintOrder();
    }
    /**
     * Adds one fixed sample row and redraws through mHandler without contacting the server.
     */
    public void stata()
    {
        PiceNewM p=new PiceNewM();
        p.setActaul("100元");
        p.setGive("100元");
        p.setRecharge("100元");
        p.setTheway("线上充值");
        p.setTime("2015-04-19   12:29:23");
        p.setVipcade("1000000012");
        p.setVipstate("充值成功");

        pm.add(p);
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 查询记录
     * */
    private void queryPrintOrder(){

        RequestParams params = new RequestParams();
        String terminalCode = Other.Get_the_system(getActivity()
                .getApplicationContext(), 2);

        // A missing key is sent as an empty string rather than leaving the parameter out.
        String token = preferences.getString("token", "");
        String userCode = preferences.getString("userCode", "");

        params.put("terminalCode", terminalCode);
        params.put("token", token);
        params.put("userCode", userCode);
        // This list sends orderProperty 1, and PiceNewTwoFragment sends 2; the rest of the request
        // is the same in both.
        params.put("orderProperty", "1");
        params.put("orderDirection", "1");
        // onLoadMore and onRefresh set pageNum before calling, so this field decides which page is
        // requested.
        params.put("pageNumber", pageNum+"");
        params.put("pageSize", pageSize+"");
        Log.i("eprint", "https://api.service.example/api/queryRecord.htm?userCode="+userCode+"&token=***"+"&terminalCode"+terminalCode);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://api.service.example/api/queryRecord.htm",params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Reverses the increment from onLoadMore so the next pull asks for the same page
                // again; e.g. a failed request for page 3 leaves pageNum at 2. Page 1 is never
                // decremented.
                if (pageNum > 1) {
                    pageNum--;
                }
                // getActivity returns null if the fragment was detached before the response
                // arrived, and the toast is skipped in that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "服务忙",
                            Toast.LENGTH_SHORT).show();
                }
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("eprint", "返回结果：" + content);
                QueryrecordRes resp = JSONObject.parseObject(content, QueryrecordRes.class);
                // Only result "1" is treated as success; any other value shows the server's
                // errorMsg and leaves pm unchanged.
                if (resp.getResult().equals("1")) {
                    if (resp.getRecordList() != null && !resp.getRecordList().isEmpty()) {
                        for(RecordList order : resp.getRecordList()){
                            PiceNewM p=new PiceNewM();
                            p.setActaul(order.getTotalAmount());
                            p.setGive(order.getPresentAmount());
                            p.setRecharge(order.getInpourAmount());
                            p.setTheway(order.getInpourType());
                            p.setTime(order.getInpourDate());
                            p.setVipcade(order.getInpourOrderNo());
                            p.setTheway(order.getInpourType());
                            p.setVipstate(order.getInpourStatus());
                            pm.add(p);
                        }
                        // Example with pageSize 10: 10 rows on page 2 give totalPage 3, so loading
                        // more stays possible; 6 rows give totalPage 2, so the footer is hidden.
                        // An empty list leaves totalPage unchanged.
                        totalPage = resp.getRecordList().size() >= pageSize ? pageNum + 1 : pageNum;
                    }
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), resp.getErrorMsg(),
                            Toast.LENGTH_SHORT).show();
                }

                // Posted on every success path, including an error result or an empty list, so the
                // indicators always stop.
                mHandler.sendEmptyMessage(0);
            }
        });

    }

    /**
     * Pull-to-refresh: discards the loaded rows and reloads from page 1.
     */
    @Override
    public void onRefresh(int id) {
        // 下拉刷新调用
        pm.clear();
        // The adapter is notified at once so the list does not keep showing rows that were just
        // removed while the request is in flight.
        pno.notifyDataSetChanged();
        pageNum = 1;
        queryPrintOrder();
    }

    /**
     * Load-more: requests the next page; onFailure decrements pageNum again if this request fails.
     */
    @Override
    public void onLoadMore(int id) {
        // 上拉加载更多
        pageNum++;
        queryPrintOrder();
    }

}
