package com.welvotec.util.http;

/**
 * 请求回调，全部在主线程上调用
 */
public class AsyncHttpResponseHandler {

	/**
	 * 请求开始前
	 */
	public void onStart() {
	}

	/**
	 * 服务器返回2xx，content为返回内容
	 */
	public void onSuccess(String content) {
	}

	/**
	 * 连接失败或服务器返回错误码，content为返回内容（可能为null）
	 */
	public void onFailure(Throwable error, String content) {
	}
}
