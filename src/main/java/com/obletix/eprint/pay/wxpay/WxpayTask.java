/*
 * Runs a WeChat payment on a worker thread. It posts the server-supplied order XML to url, reads
 * the prepay reply into a flat map, builds and signs a PayReq from it, and hands the request to
 * the WeChat API on the UI thread. The outcome goes to handler as message 1 or 0, with the raw
 * reply as obj. activity and handler are fixed at construction and used from both threads.
 */
package com.obletix.eprint.pay.wxpay;

import android.app.Activity;
import android.os.Handler;
import android.util.Xml;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 微信支付: 把服务端下发的统一下单请求(entity)提交到 url 取得预支付单, 生成签名后的
 * PayReq 交给微信; 支付结果由微信回到 WXPayEntryActivity.
 * 发给 handler 的消息: what 为 1 已发起支付, 0 下单失败; obj 为统一下单的应答.
 */
public class WxpayTask {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/** 商户平台设置的API密钥, 用于给 PayReq 签名 */
	private static final String API_KEY = "YOUR_WECHAT_API_KEY";

	private Activity activity;
	private Handler handler;

	public WxpayTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void pay(final String url, final String entity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// reply stays null when post throws, so a failure message can carry a null obj.
				String reply = null;
				try {
					reply = post(url, entity);
					Map<String, String> prepay = parseXml(reply);
					// Both the transport-level and the business-level code must be SUCCESS. Any
					// other reply, including missing keys, falls through to the failure message.
					if ("SUCCESS".equals(prepay.get("return_code")) && "SUCCESS".equals(prepay.get("result_code"))) {
						final PayReq req = genPayReq(prepay);
						// The WeChat API calls are posted to the UI thread, and the worker
						// continues without waiting for them.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
								api.registerApp(req.appId);
								api.sendReq(req);
							}
						});
						// Message 1 is queued right after posting the UI work, so it may arrive
						// before sendReq has run. The return skips the failure message at the end.
						handler.obtainMessage(1, reply).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(0, reply).sendToTarget();
			}
		}).start();
	}

	static PayReq genPayReq(Map<String, String> prepay) {
		PayReq req = new PayReq();
		req.appId = prepay.get("appid");
		req.partnerId = prepay.get("mch_id");
		req.prepayId = prepay.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 of a random number from 0 to 9999. The timestamp is in whole
		// seconds. Both must be set before the signature string is built below.
		req.nonceStr = MD5Util.MD5Encode(String.valueOf(new Random().nextInt(10000)), "UTF-8");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 参数按名称字典序排列, 末尾加 key, MD5 后转大写
		String s = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + API_KEY;
		// The signature covers the six fields joined in name order with API_KEY appended. It is
		// the uppercase MD5 of that string, so changing any req field after this line invalidates
		// it.
		req.sign = MD5Util.MD5Encode(s, "UTF-8").toUpperCase();
		return req;
	}

	private static String post(String url, String entity) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(entity.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Reads until read returns -1 at end of stream. The whole body is buffered and then
			// decoded as UTF-8.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** 统一下单应答 <xml><return_code>..</return_code>...</xml> 的各项 */
	private static Map<String, String> parseXml(String xml) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Depth 2 means direct children of the root element. nextText reads each child's text
			// into the map under the tag name. Nested or repeated tags are not distinguished; a
			// repeated name keeps its last value.
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				map.put(parser.getName(), parser.nextText());
			}
		}
		return map;
	}
}
