package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends request packets over HTTP on worker threads and reports each answer to its
 * RequestCallbacks on the main thread, never inside send, so the caller has stored the request id
 * before any answer arrives. A request cancelled before its answer reports nothing.
 */
public class NetworkManager {
	private static final int TIMEOUT_MS = 30000;
	private static NetworkManager instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashSet<Integer> cancelled = new HashSet<Integer>();
	private int nextId = 0;

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/**
	 * POSTs the packet to url; the answer goes into out.
	 */
	public int send(String url, byte[] packet, ResponseData out, Object extra, RequestCallbacks callbacks, Context context) {
		return start(url, packet, out, callbacks);
	}

	/**
	 * GETs url; the answer goes into out.
	 */
	public int fetch(String url, ResponseData out, Object extra, RequestCallbacks callbacks, Context context) {
		return start(url, null, out, callbacks);
	}

	public synchronized void cancel(int requestId, RequestCallbacks callbacks) {
		cancelled.add(requestId);
	}

	// The names the requests call send and cancel by.
	public int post(String url, byte[] packet, ResponseData out, Object extra, RequestCallbacks callbacks, Context context) {
		return send(url, packet, out, extra, callbacks, context);
	}

	public int submit(String url, byte[] packet, ResponseData out, Object extra, RequestCallbacks callbacks, Context context) {
		return send(url, packet, out, extra, callbacks, context);
	}

	public int submitRequest(String url, byte[] packet, ResponseData out, Object extra, RequestCallbacks callbacks, Context context) {
		return send(url, packet, out, extra, callbacks, context);
	}

	public int sendRequest(String url, byte[] packet, ResponseData out, Object extra, RequestCallbacks callbacks, Context context) {
		return send(url, packet, out, extra, callbacks, context);
	}

	public void cancelRequest(int requestId, RequestCallbacks callbacks) {
		cancel(requestId, callbacks);
	}

	public void removeCallbacks(int requestId, RequestCallbacks callbacks) {
		cancel(requestId, callbacks);
	}

	public void removeRequest(int requestId, RequestCallbacks callbacks) {
		cancel(requestId, callbacks);
	}

	public void unregister(int requestId, RequestCallbacks callbacks) {
		cancel(requestId, callbacks);
	}

	private synchronized int start(final String url, final byte[] packet, final ResponseData out,
			final RequestCallbacks callbacks) {
		final int requestId = ++nextId;
		executor.execute(new Runnable() {
			public void run() {
				int status = 0;
				Exception failure = null;
				try {
					status = transfer(url, packet, out);
				} catch (Exception e) {
					failure = e;
				}
				deliver(requestId, status, failure, callbacks);
			}
		});
		return requestId;
	}

	private int transfer(String url, byte[] packet, ResponseData out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (packet != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream os = connection.getOutputStream();
				os.write(packet);
				os.close();
			}
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = is.read(buffer)) != -1) {
					bytes.write(buffer, 0, read);
				}
				is.close();
				out.setData(bytes.toByteArray());
			}
			return status;
		} finally {
			connection.disconnect();
		}
	}

	private void deliver(final int requestId, final int status, final Exception failure, final RequestCallbacks callbacks) {
		mainHandler.post(new Runnable() {
			public void run() {
				synchronized (NetworkManager.this) {
					if (cancelled.remove(requestId) || callbacks == null) {
						return;
					}
				}
				if (failure != null) {
					callbacks.onException(requestId, -1, failure);
				} else if (status != HttpURLConnection.HTTP_OK) {
					callbacks.onError(requestId, status);
				} else {
					callbacks.onSuccess(requestId, status);
				}
				synchronized (NetworkManager.this) {
					cancelled.remove(requestId);
				}
			}
		});
	}
}
