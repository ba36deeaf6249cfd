/*
 * Shows a paged list of books for one class passed in the launching Intent, fetching pages from a
 * remote query endpoint and appending them to a shared list. initview reads the class, wires the
 * list and starts the first query, while onRefresh and onLoadMore adjust pageNum and call
 * queryBookByClass again. Every response, success or failure, ends by posting to mHandler, which
 * stops the pull indicators, rebuilds the adapter over books and restores the saved scroll
 * position. The scroll listener keeps position and top current so that a rebuild does not jump
 * back to the top.
 */
package com.obletix.eprint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.BookListAdapter;
import com.obletix.eprint.entity.Book;
import com.obletix.eprint.entity.ClassInfo;
import com.obletix.eprint.entity.QueryBooksByClassRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.utils.ImageLoaderUtil;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class BookListActivity extends BaseActivity implements View.OnClickListener,
        IXListViewListener {
    @BindView(id = R.id.book_list)
    XListView book_list;
    ClassInfo classInfo;
    @BindView(id = R.id.back)
    ImageView back;
    @BindView(id = R.id.title)
    TextView title;
    BookListAdapter bookAdapter;
    /**
     * Holds every page fetched so far and is cleared only on refresh; each adapter is built over
     * this same list.
     */
    List<Book> books = new ArrayList<Book>();
    @BindView(id = R.id.logod_text)
    TextView logod_text;
    /**
     * totalPage comes from the last successful response and pageNum is the page most recently
     * requested; the load-more footer is shown only while totalPage is greater than pageNum.
     */
    long totalPage = 1;
    int pageNum = 1;
    int pageSize = 10;
    /**
     * Each message builds a new adapter instead of notifying the old one, so setSelectionFromTop
     * is needed to put the user back where they were. For example, with totalPage 3 after page 1
     * loads, 3 > 1 shows the footer; after page 3 loads, 3 > 3 fails and this step does not show
     * it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The empty-state text appears whenever no book has been loaded, including after a
            // failed first page.
            if (books.size() <= 0) {
                logod_text.setVisibility(View.VISIBLE);
            } else {
                logod_text.setVisibility(View.GONE);
            }
            book_list.stopLoadMore();
            book_list.stopRefresh();
            bookAdapter = new BookListAdapter(context, books, ImageLoaderUtil
                    .getInstance().getBookBitmapUtil(context));
            book_list.setAdapter(bookAdapter);
            book_list.setSelectionFromTop(position, top);
            if (totalPage > pageNum) {
                book_list.loadMoreShow();
            }
        };
    };
    QueryBooksByClassRes res;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_booklist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();
    }

    private void initview() {
        Intent intent = getIntent();
        // The launching Intent must carry a serializable ClassInfo under "class"; its class code
        // is sent with every query.
        classInfo = (ClassInfo) intent.getExtras().getSerializable("class");
        title.setText(classInfo.getClassName());
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        book_list.setPullLoadEnable(true);
        book_list.setPullRefreshEnable(true);
        book_list.setXListViewListener(this, 1);
        bookAdapter = new BookListAdapter(context, books, ImageLoaderUtil
                .getInstance().getBookBitmapUtil(context));
        book_list.setAdapter(bookAdapter);
        // The footer starts hidden until a response reports more pages than the current one.
        book_list.loadMoreHide();
        book_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // remember the scroll position so it can be restored after reloading
                switch (scrollState) {
                    // Records only when scrolling stops: position is the index of the first
                    // visible row and top is that row's pixel offset, or 0 when no child is laid
                    // out.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        position = book_list.getFirstVisiblePosition();
                        View v = book_list.getChildAt(0);
                        top = (v == null) ? 0 : v.getTop();
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
        // Both counters restart at page 1 before the first request.
        totalPage = 1;
        pageNum = 1;
        queryBookByClass();
    }

    private void queryBookByClass() {
        RequestParams params = Other.getRequestParams(context);
        params.put("classCode", classInfo.getClassCode());
        // Page number and size are sent as strings, and page numbering starts at 1.
        params.put("pageNo", pageNum + "");
        params.put("pageSize", pageSize + "");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        Log.i(tagName,
                "https://api.printshop.example/atm-openapi/library/queryBookByClass,参数：");
        asyncHttpClient.post(
                "https://api.printshop.example/atm-openapi/library/queryBookByClass",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        hideLoadingDialog();
                        // A failed load-more rolls pageNum back so the next attempt requests the
                        // same page again; page 1 is never decremented.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        Toast.makeText(getApplicationContext(), "服务忙",
                                Toast.LENGTH_SHORT).show();
                        // Still posts to the handler so the spinners stop and the list is rebuilt
                        // from whatever books already holds.
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        hideLoadingDialog();
                        Log.i("eprint", "返回结果：" + content);
                        res = JSONObject.parseObject(content,
                                QueryBooksByClassRes.class);
                        // On success the page is appended and totalPage is updated; on an error
                        // result both books and totalPage stay unchanged.
                        if (res.isSuccess()) {
                            books.addAll(res.getBookList());
                            totalPage = res.getTotalPages();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    res.getErrorMsg(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        mHandler.sendEmptyMessage(0);
                    }

                });
    }

    private int position;
    private int top;

    @Override
    public void onRefresh(int id) {
        // Clearing the list and notifying the current adapter before the request empties the
        // visible list at once; pageNum returns to 1 so the next append starts fresh.
        books.clear();
        bookAdapter.notifyDataSetChanged();
        pageNum = 1;
        queryBookByClass();
    }

    @Override
    public void onLoadMore(int id) {
        // Increments before the request, and onFailure undoes it if that page fails.
        pageNum++;
        queryBookByClass();
    }
}
