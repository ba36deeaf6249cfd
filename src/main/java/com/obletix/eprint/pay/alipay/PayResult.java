/*
 * Parses an Alipay result string with one regex pass into resultStatus and result. The memo item
 * is matched but discarded. A null input leaves both fields null.
 */
package com.obletix.eprint.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果, 解析 "resultStatus={9000};memo={...};result={...}" 形式的字符串.
 */
public class PayResult {

	// 每项的值到下一项的 "};名称={" 或字符串末尾为止, 值中可含 ';' 与 '}'
	private static final Pattern ITEM = Pattern
			.compile("(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		// Each value runs lazily up to the first "}" that is followed by ";resultStatus={",
		// ";memo={", ";result={" or the end of input. In "memo={a};b};result={x}", memo is
		// therefore "a};b". If a name appears twice, the later match overwrites the earlier one.
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
