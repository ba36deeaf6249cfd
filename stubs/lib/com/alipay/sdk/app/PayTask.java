/*
 * Stand-in (replacement) for the Alipay SDK's payment call. There is no Alipay here, so every order
 * is answered as not paid (resultStatus 6001, cancelled by the user), in the SDK's result form.
 * Only a test's own call to setAnswerForTests can change the answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String NOT_PAID = "6001";

	private static volatile String answer = NOT_PAID;

	/** for tests only: the resultStatus the next payments are answered with (9000 = paid) */
	public static void setAnswerForTests(String resultStatus) {
		answer = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	/** blocks like the SDK does; returns "resultStatus={..};memo={..};result={..}" */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = answer;
		return "resultStatus={" + status + "};memo={" + (NOT_PAID.equals(status) ? "操作已经取消。" : "")
				+ "};result={" + (NOT_PAID.equals(status) ? "" : orderInfo + "&success=\"true\"") + "}";
	}
}
