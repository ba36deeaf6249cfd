/*
 * Holds POST fields and files in insertion order and turns them into a body. contentType and body
 * both choose by whether any file was added: urlencoded text without files, multipart with them.
 * Both use the same per-instance boundary, so the header and the body agree. toString gives the
 * key=value form.
 */
package com.welvotec.util.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 请求参数：只有文字时按表单编码（UTF-8）发送，带文件时按 multipart/form-data 发送
 */
public class RequestParams {

	/**
	 * LinkedHashMap keeps insertion order; putting a key again replaces its value but keeps its
	 * first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	/**
	 * A random boundary for each instance; the same value appears in contentType and in every part
	 * of body.
	 */
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

	public void put(String key, String value) {
		// A null key or value is ignored without error.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/**
	 * 上传文件
	 */
	public void put(String key, File file) throws FileNotFoundException {
		// A missing file or a directory throws even when key is null; a null key with a real file
		// is dropped.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		if (key != null) {
			files.put(key, file);
		}
	}

	String contentType() {
		if (files.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}
		return "multipart/form-data; boundary=" + boundary;
	}

	byte[] body() throws IOException {
		if (files.isEmpty()) {
			// Without files the body is the urlencoded toString, e.g. put("a","x y") gives
			// "a=x+y".
			return toString().getBytes("UTF-8");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// All text parts are written before any file part, whatever order put was called in.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + entry.getValue() + "\r\n")
					.getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// Each file is copied into memory in full, so the body holds every file at once.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter has a trailing "--" and ends the multipart body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/**
	 * key1=value1&key2=value2 形式（文件只写名字）
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this only turns the checked exception into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// File entries carry only the file name, not URL-encoded; body uses toString only when
			// there are no files.
			sb.append(entry.getKey()).append('=').append(entry.getValue().getName());
		}
		return sb.toString();
	}
}
