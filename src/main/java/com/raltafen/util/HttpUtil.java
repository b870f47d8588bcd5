package com.raltafen.util;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 简单的HTTP请求工具
 */
public class HttpUtil {

	/**
	 * Sends params, encoded with enc, as the query string of a request with the given method
	 * (GPSUtil asks with GET) and returns the response text decoded with enc. Any failure, a status
	 * other than 200 included, gives "".
	 */
	public static String openUrl(String url, String method, Bundle params, String enc) {
		HttpURLConnection conn = null;
		try {
			String query = encodeParams(params, enc);
			if (query.length() > 0) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
			conn.setReadTimeout(Constant.SO_TIMEOUT);
			conn.setRequestMethod(method);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				return new String(bos.toByteArray(), enc);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encodeParams(Bundle params, String enc) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (String key : params.keySet()) {
			String value = params.getString(key);
			if (value == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(key, enc));
			sb.append('=');
			sb.append(URLEncoder.encode(value, enc));
		}
		return sb.toString();
	}
}
