// Stands in for com.exploresoftware.restful's Http: a small REST client, requests over HttpURLConnection on a worker thread.
package com.exploresoftware.restful;

import android.os.Handler;
import android.os.Looper;

import com.exploresoftware.restful.serializers.JsonHttpSerializer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class Http {
	private final JsonHttpSerializer serializer = new JsonHttpSerializer();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String method;
	private String url;
	private Object data;
	private ResponseHandler<Object> handler;

	public Http get(String url) {
		return request("GET", url);
	}

	public Http post(String url) {
		return request("POST", url);
	}

	public Http put(String url) {
		return request("PUT", url);
	}

	public Http delete(String url) {
		return request("DELETE", url);
	}

	private Http request(String method, String url) {
		this.method = method;
		this.url = url;
		return this;
	}

	public Http header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/** The body, sent as JSON. */
	public Http data(Object data) {
		this.data = data;
		return this;
	}

	@SuppressWarnings("unchecked")
	public Http handler(ResponseHandler<?> handler) {
		this.handler = (ResponseHandler<Object>) handler;
		return this;
	}

	/**
	 * Sends the request on a worker thread. The answer is parsed into the handler's type argument; the handler
	 * hears success (status below 400), error (the body text) or failure (an exception), then complete, on the main
	 * thread.
	 */
	public void send() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable answer;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					if (data != null) {
						// a GET with a body goes out as a POST, as HttpURLConnection does
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(serializer.serialize(data).getBytes("UTF-8"));
						out.close();
					}
					final int status = conn.getResponseCode();
					final String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
					final HttpResponse response = new HttpResponse(status, body);
					if (status < 400) {
						Type type = ((ParameterizedType) handler.getClass().getGenericSuperclass())
								.getActualTypeArguments()[0];
						final Object value = serializer.deserialize(body, type);
						answer = new Runnable() {
							public void run() {
								handler.success(value, response);
							}
						};
					} else {
						answer = new Runnable() {
							public void run() {
								handler.error(body, response);
							}
						};
					}
				} catch (final Exception e) {
					answer = new Runnable() {
						public void run() {
							handler.failure(new NetworkError(e));
						}
					};
				}
				final Runnable result = answer;
				main.post(new Runnable() {
					public void run() {
						result.run();
						handler.complete();
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				text.write(buffer, 0, n);
			}
			in.close();
		}
		return text.toString("UTF-8");
	}
}
