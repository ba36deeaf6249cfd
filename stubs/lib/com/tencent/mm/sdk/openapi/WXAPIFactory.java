/*
 * Stand-in (replacement) for the WeChat SDK's factory, with a payment stand-in that never pays:
 * there is no WeChat here, so every payment asked with sendReq is answered as not paid
 * (errCode -2, cancelled), delivered like the real app does, by starting the app's
 * <package>.wxapi.WXPayEntryActivity with the answer in the intent. Only a test's own call to
 * setAnswerForTests can change the answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "standin_wx_errCode";
	private static final int NOT_PAID = -2;

	private static volatile int answer = NOT_PAID;

	private WXAPIFactory() {
	}

	/** for tests only: the errCode the next payments are answered with (0 = paid) */
	public static void setAnswerForTests(int errCode) {
		answer = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity"));
				intent.putExtra(EXTRA_ERR_CODE, answer);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, NOT_PAID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
