/*
 * Turns a string into an MD5 digest written as 32 lowercase hex digits. WxpayTask uses it for the
 * nonce and the PayReq signature.
 */
package com.obletix.eprint.pay.wxpay;

import java.security.MessageDigest;

/**
 * MD5签名工具
 */
public class MD5Util {

	/**
	 * 返回 origin 按 charsetname 编码(为空时用默认编码)后的 MD5, 小写十六进制.
	 */
	public static String MD5Encode(String origin, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = charsetname == null || "".equals(charsetname) ? origin.getBytes()
					: origin.getBytes(charsetname);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(bytes)) {
				// Each byte becomes two hex digits, high nibble first. For example, byte 0xA3
				// gives 'a' then '3'. Character.forDigit returns lowercase letters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
