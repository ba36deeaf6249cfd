/*
 * Stand-in (replacement) for the xUtils library's request parameters; the app only reads the
 * query-string pairs (util.LogUtil).
 */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}
}
