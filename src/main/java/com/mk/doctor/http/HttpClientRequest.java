/*
 * Sends an HTTP GET to a URL with the given parameters appended as an encoded query string. It
 * returns the body as UTF-8 text, or null on any non-200 status or error.
 */
package com.mk.doctor.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpClientRequest {

	/**
	 * GET 请求, 参数编码后加在地址的查询串后.
	 * @return 返回的内容, 失败时为 null
	 */
	public String request(String url, HashMap<String, Object> params) {
		try {
			StringBuilder sb = new StringBuilder(url);
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// A '?' goes before the first parameter unless the URL already has one, then '&'
				// before each later one. For example, base "a" with k=1 and q="x y" gives
				// "a?k=1&q=x+y", in the map's iteration order.
				sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			// Both the connect timeout and the read timeout are 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				// Runs on every path, including the early null return for a non-200 status.
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any exception, such as a bad URL, a timeout or a null params map, becomes a null
			// result.
			return null;
		}
	}

}
