/*
 * Posts two asynchronous requests to a library service, one for a book's view info and one for its
 * download info, both keyed by a product code. Each starts from Other.getRequestParams(c), adds
 * productCode, and reports to a required Handler using the QUERY_* codes and the bundle keys
 * serviceName, resp and errorMsg. Successful replies are parsed by fastjson into BookViewResVo or
 * BookDownloadResVo, and the response's isSuccess flag decides between QUERY_SUC and QUERY_ERROR.
 * Both methods return silently when a precondition fails.
 */
package com.obletix.eprint.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.entity.BookDownloadResVo;
import com.obletix.eprint.entity.BookViewResVo;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

public class HttpUtil {
	static final String TAG = "HttpUtil";

	/**
	 * 启动
	 */
	public static final int QUERY_START = -1;
	/**
	 * 查询出错
	 */
	public static final int QUERY_FAIL = 0;
	/**
	 * 查询成功
	 */
	public static final int QUERY_SUC = 1;
	/**
	 * 查询错误
	 */
	public static final int QUERY_ERROR = 2;

    /**
     * 查看图书 productCode:书码
     *
     * @param productCode
     * @param mHandler
     */
    public static void bookView(final String productCode, Context c,
                                final Handler mHandler) {
        // Unlike the exception report, the handler is required here; if any check fails nothing is
        // posted and no QUERY_START ever arrives, so a caller waiting on messages just sees
        // silence.
        if (mHandler == null || c == null || StringUtil.isEmpy(productCode)) {
            return;
        }
        RequestParams params = Other.getRequestParams(c);
        final String serviceName = "bookView";
        params.put("productCode", productCode);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        String url = "https://api.printhub.example/atm-openapi/xiaomaLibrary/bookView";
        Log.i(TAG, url + ",参数：");
        // The call returns immediately, and the handler hears back later through the callbacks.
        httpClient.post(url, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("serviceName", serviceName);
                        msg.setData(b);
                        msg.what = QUERY_START;
                        // Calling handleMessage directly runs the handler code synchronously on
                        // the callback's thread instead of queuing it.
                        mHandler.handleMessage(msg);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("serviceName", serviceName);
                        msg.setData(b);
                        // Network or HTTP failure: the bundle has no resp, which is how a receiver
                        // can tell it apart from a rejection by the server.
                        msg.what = QUERY_ERROR;
                        mHandler.handleMessage(msg);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.i(TAG, "返回结果：" + content);
                        // The reply is mapped straight onto BookViewResVo, and its success flag
                        // decides which message code is sent.
                        BookViewResVo resp = JSONObject.parseObject(content,
                                BookViewResVo.class);
                        if (resp.isSuccess()) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("serviceName", serviceName);
                            b.putSerializable("resp", resp);
                            msg.setData(b);
                            msg.what = QUERY_SUC;
                            mHandler.handleMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("serviceName", serviceName);
                            b.putSerializable("resp", resp);
                            // errorMsg is copied out beside resp so a receiver can read it without
                            // casting the response.
                            b.putString("errorMsg", resp.getErrorMsg());
                            msg.setData(b);
                            msg.what = QUERY_ERROR;
                            mHandler.handleMessage(msg);
                        }
                    }
                });
    }

	/**
	 * 下载图书信息服务
	 * 
	 * @param productCode
	 * @param mHandler
	 */
	public static void bookDownload(String tag, final String productCode,
			Context c, final Handler mHandler) {
		if (mHandler == null || c == null || StringUtil.isEmpy(productCode)) {
			return;
		}
		// A null tag falls back to TAG; the tag only affects the request log line below.
		if (tag == null) {
			tag = TAG;
		}
		RequestParams params = Other.getRequestParams(c);
		final String serviceName = "bookDownload";
		params.put("productCode", productCode);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = "https://api.printhub.example/atm-openapi/xiaomaLibrary/bookDownload";
		Log.i(tag, url + ",参数：");
		httpClient.post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("serviceName", serviceName);
						msg.setData(b);
						msg.what = QUERY_START;
						mHandler.handleMessage(msg);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("serviceName", serviceName);
						msg.setData(b);
						msg.what = QUERY_ERROR;
						mHandler.handleMessage(msg);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The response is logged under TAG whatever tag the caller passed.
						Log.i(TAG, "返回结果：" + content);
						BookDownloadResVo resp = JSONObject.parseObject(content,
								BookDownloadResVo.class);
						if (resp.isSuccess()) {
							Message msg = new Message();
							Bundle b = new Bundle();
							// A String is Serializable, so this stores the same value under the
							// same key as the other branches.
							b.putSerializable("serviceName", serviceName);
							b.putSerializable("resp", resp);
							msg.setData(b);
							msg.what = QUERY_SUC;
							mHandler.handleMessage(msg);
						} else {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("serviceName", serviceName);
							b.putSerializable("resp", resp);
							// As in bookView, a rejected request sends QUERY_ERROR with both the
							// response and its error message.
							b.putString("errorMsg", resp.getErrorMsg());
							msg.setData(b);
							msg.what = QUERY_ERROR;
							mHandler.handleMessage(msg);
						}
					}
				});
	}

}
