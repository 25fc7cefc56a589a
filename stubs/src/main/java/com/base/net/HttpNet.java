// Stand-in for the maker's older base library HttpNet: one HTTP request on a background thread.
package com.base.net;

import android.content.Context;

import com.aora.base.util.NetUtil;
import com.base.log.BaseLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class HttpNet implements INet {
	private static final String TAG = "HttpNet";
	private static final AtomicLong ids = new AtomicLong();
	private final long id = ids.incrementAndGet();
	private final Context context;
	private String url, keyWord, method = "GET";
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private OutputStream out;
	private final ArrayList<NetListenerAdapter> listeners = new ArrayList<NetListenerAdapter>();

	public HttpNet(Context context) {
		this.context = context;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/** The request body; null sends none. */
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setOutputBuffer(OutputStream out) {
		this.out = out;
	}

	public void addListenser(NetListenerAdapter listener) {
		listeners.add(listener);
	}

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				int code = run0();
				for (NetListenerAdapter l : listeners) {
					if (code == HttpURLConnection.HTTP_OK) l.ConnectFinish(HttpNet.this);
					else l.ConnectFaild(id, code);
				}
			}
		}, TAG + id).start();
	}

	/** Performs the request; returns the HTTP status, -1 when no answer came. */
	private int run0() {
		if (!NetUtil.isNetworkAvailable(context)) return -1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (keyWord != null) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(keyWord.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			BaseLog.i(TAG, method + " " + url + " -> " + code);
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					if (out != null) out.write(buf, 0, n);
				}
				in.close();
			}
			return code;
		} catch (Exception e) {
			BaseLog.e(TAG, method + " " + url + " failed", e);
			return -1;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
