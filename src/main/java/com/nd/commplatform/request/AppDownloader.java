package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads an app's package file through NetworkManager, so the returned request id cancels it.
 * A dest ending in "/" is a folder and the file takes the last part of the url as its name. The
 * callback gets 0 and the file's path once it is saved, or -1 and null.
 */
public class AppDownloader {

	public int startDownload(final int appId, String url, String dest, Context context,
			final NdCallbackListener callback, final DownloadTracker.DownloadListener2 listener) {
		final String path = dest.endsWith("/") ? dest + url.substring(url.lastIndexOf('/') + 1) : dest;
		final ResponseData data = new ResponseData();
		RequestCallbacks callbacks = new RequestCallbacks();
		callbacks.setSuccessListener(new RequestCallbacks.SuccessListener() {
			public void onSuccess(int requestId, int status) {
				if (listener != null) {
					listener.onStatusChanged(appId, status);
				}
				boolean saved = save(data.getData(), path);
				if (listener != null && saved) {
					listener.onProgress(appId, data.getData().length, data.getData().length);
					listener.onComplete(appId, 0);
				}
				finish(callback, saved ? 0 : -1, saved ? path : null);
			}
		});
		callbacks.setErrorListener(new RequestCallbacks.ErrorListener() {
			public void onError(int requestId, int status) {
				if (listener != null) {
					listener.onStatusChanged(appId, status);
				}
				finish(callback, -1, null);
			}
		});
		callbacks.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			public void onException(int requestId, int errorCode, Exception e) {
				finish(callback, -1, null);
			}
		});
		return NetworkManager.getInstance().fetch(url, data, null, callbacks, context);
	}

	@SuppressWarnings("unchecked")
	private static void finish(NdCallbackListener callback, int result, String path) {
		if (callback != null) {
			callback.callback(result, path);
		}
	}

	private static boolean save(byte[] bytes, String path) {
		if (bytes == null) {
			return false;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
			return true;
		} catch (IOException e) {
			file.delete();
			return false;
		}
	}
}
