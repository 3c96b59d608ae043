package com.raltafen.surattextile.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a form request to a web service and returns the response body, as a String or parsed
 * as a JSONObject. "POST" sends the params as a form-encoded body, anything else is a GET with
 * the params in the query string. Every failure returns null.
 */
public class JSONParser {

	private static final int TIMEOUT = 15000;

	public JSONObject makeHttpRequestReturnJsonObject(String url, String method, List<NameValuePair> params) {
		String body = makeHttpRequestReturnString(url, method, params);
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(body.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String makeHttpRequestReturnString(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			boolean post = "POST".equalsIgnoreCase(method);
			String query = encode(params);
			if (!post && query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				byte[] data = query.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(data);
				} finally {
					os.close();
				}
			}
			// getInputStream throws for an error status (4xx/5xx), which returns null below.
			InputStream is = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = is.read(buffer)) != -1) {
					bytes.write(buffer, 0, count);
				}
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** name=value pairs, each URL-encoded as UTF-8, joined with "&". A null value is sent empty. */
	private static String encode(List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (pair == null || pair.getName() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
