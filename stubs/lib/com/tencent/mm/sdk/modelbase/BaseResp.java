/*
 * Stand-in (replacement) for the WeChat SDK's answer: errCode 0 is paid, anything else is not.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
}
