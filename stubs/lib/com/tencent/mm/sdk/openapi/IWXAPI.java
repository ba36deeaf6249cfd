/*
 * Stand-in (replacement) for the WeChat SDK's API.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** asks for the payment; the answer comes to the app's .wxapi.WXPayEntryActivity */
	boolean sendReq(BaseReq req);

	/** hands the answer carried by the intent to the handler; false when it carries none */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
