// Stand-in for the maker's base library HttpRequest: POST a JSON body to a list of addresses with fail-over.
package com.aora.base.net;

import com.aora.base.util.DLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class HttpRequest {
	private static final String TAG = "HttpRequest";
	private static HttpRequest defaultHttpRequest;
	private final ArrayList<String> addrs;

	public HttpRequest(ArrayList<String> addrs) {
		this.addrs = new ArrayList<String>(addrs);
	}

	/** Set by the Application at start with the market server addresses. */
	public static void setDefaultHttpRequest(HttpRequest request) {
		defaultHttpRequest = request;
	}

	public static HttpRequest getDefaultHttpRequest() {
		return defaultHttpRequest;
	}

	/** Tries each address in turn; returns the body of the first HTTP 200 reply, null when none answers. */
	public String startPost(String body) {
		for (String addr : addrs) {
			HttpURLConnection conn = null;
			try {
				byte[] data = body.getBytes("UTF-8");
				conn = (HttpURLConnection) new URL(addr).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					return new String(readAll(conn.getInputStream()), "UTF-8");
				}
				DLog.w(TAG, "startPost# " + addr + " answered " + code);
			} catch (Exception e) {
				DLog.e(TAG, "startPost# " + addr + " failed", e);
			} finally {
				if (conn != null) conn.disconnect();
			}
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
