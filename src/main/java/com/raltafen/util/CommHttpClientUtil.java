package com.raltafen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求工具类: 以POST表单方式提交参数, 在返回前把响应流交给监听器处理.
 * 系统属性api.host(如 http://127.0.0.1:8080)设置后替换每个地址的scheme://host[:port], 路径和参数不变.
 */
public class CommHttpClientUtil {

	public static final String API_HOST_PROPERTY = "api.host";

	/**
	 * Gets the response body while makeHTTPRequest is still running; the stream is closed once
	 * this returns.
	 */
	public interface OnResponseReceivedListener {
		void onResponseReceived(InputStream response, int requestID);
	}

	/**
	 * Copies the parameters into a new HashMap, leaving out null keys and null values, so the
	 * request sends only parameters that have a value.
	 */
	public static Map<String, String> ParserParams(Map<String, String> params) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (params == null) {
			return result;
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * With the api.host property set, swaps the scheme://host[:port] of url for its value and
	 * keeps the path and query. Unset, or for a url without a scheme, url is returned as is.
	 */
	public static String replaceApiHost(String url) {
		String apiHost = System.getProperty(API_HOST_PROPERTY);
		if (url == null || StringUtils.isBlank(apiHost)) {
			return url;
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int pathStart = url.length();
		for (int i = schemeEnd + 3; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				pathStart = i;
				break;
			}
		}
		String base = apiHost.trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + url.substring(pathStart);
	}

	/**
	 * POSTs params (application/x-www-form-urlencoded, UTF-8; null values are left out) and hands
	 * the response body to listener before returning. No connection or a status other than 200
	 * throws IOException, and the listener is then not called.
	 */
	public void makeHTTPRequest(String url, Map<String, String> params,
			Map<String, String> headers, OnResponseReceivedListener listener,
			int requestId) throws IOException {
		String requestUrl = replaceApiHost(url);
		byte[] body = encodeParams(params).getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
		try {
			conn.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
			conn.setReadTimeout(Constant.SO_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					if (entry.getKey() != null && entry.getValue() != null) {
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + requestUrl);
			}
			InputStream in = conn.getInputStream();
			try {
				if (listener != null) {
					listener.onResponseReceived(in, requestId);
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
