/*
 * Turns a server-supplied JSON order into an Alipay order string and runs the payment on a
 * background thread. getOrderInfo builds the string on the caller's thread, so malformed JSON
 * fails there; PayTask.pay then runs on a new thread, and its raw result string reaches the
 * handler as Message.obj.
 */
package com.obletix.eprint.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付宝支付: 由服务端下发的订单(JSON, 各字段按顺序, 含服务端生成的 sign 与 sign_type)
 * 拼成订单串交给支付宝, 支付结果串以 Message.obj 发给 handler.
 */
public class AlipayTask {

	private Activity activity;
	private Handler handler;

	public AlipayTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void pay(String order) {
		final String orderInfo = getOrderInfo(order);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay screen returns, which is why it runs off the
				// caller's thread.
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单串: key="value" 以 & 连接, sign 的值经 URL 编码, 如
	 * partner="2088..."&out_trade_no="A01"&total_fee="10.00"&sign="a%2Bb%3D"&sign_type="RSA"
	 */
	static String getOrderInfo(String order) {
		// OrderedField keeps the keys in JSON order, so {"b":"2","a":"1"} gives b="2"&a="1" rather
		// than sorted keys.
		JSONObject json = JSONObject.parseObject(order, Feature.OrderedField);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : json.entrySet()) {
			// A null value becomes the text "null".
			String value = String.valueOf(e.getValue());
			if ("sign".equals(e.getKey())) {
				try {
					// Only sign is URL-encoded, so "x/y=" becomes "x%2Fy%3D"; all other values go
					// in unchanged.
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					// UTF-8 is always supported, so in practice this is never reached.
					throw new RuntimeException(ex);
				}
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append("=\"").append(value).append('"');
		}
		return sb.toString();
	}
}
