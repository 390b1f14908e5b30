package com.nd.commplatform.request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.net.Uri;

import com.nd.commplatform.NdCallbackListener;

/**
 * Downloads an app's package into a file. The listener hears the HTTP status, the bytes and the
 * end, each with the app id; the callback gets 0 and the file's path, or the failure's code.
 */
public class AppDownloader {
	public int startDownload(final int appId, String url, String dest, Context context,
			final NdCallbackListener callback, final DownloadTracker.DownloadListener2 listener) {
		String name = Uri.parse(url).getLastPathSegment();
		final File file = new File(dest.endsWith("/") ? dest + (name == null ? appId + ".apk" : name) : dest);
		final ResponseData data = new ResponseData();
		RequestCallbacks callbacks = new RequestCallbacks();
		callbacks.setSuccessListener(new RequestCallbacks.SuccessListener() {
			public void onSuccess(int requestId, int status) {
				listener.onStatusChanged(appId, status);
				byte[] bytes = data.getData();
				listener.onProgress(appId, bytes.length, bytes.length);
				try {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(bytes);
					out.close();
				} catch (IOException e) {
					listener.onComplete(appId, -1);
					callback.callback(-1, null);
					return;
				}
				listener.onComplete(appId, 0);
				callback.callback(0, file.getPath());
			}
		});
		callbacks.setErrorListener(new RequestCallbacks.ErrorListener() {
			public void onError(int requestId, int errorCode) {
				listener.onStatusChanged(appId, errorCode);
				callback.callback(errorCode, null);
			}
		});
		callbacks.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			public void onException(int requestId, int errorCode, Exception e) {
				callback.callback(errorCode, null);
			}
		});
		return NetworkManager.getInstance().fetch(url, data, null, callbacks, context);
	}
}
