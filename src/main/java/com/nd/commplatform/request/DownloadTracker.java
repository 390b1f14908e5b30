/*
 * Downloads an APK through AppDownloader into ndcommplatform/downapp/ on external storage while a
 * DownloadProgressDialog shows progress through its listener. When the download finishes, an
 * install prompt appears. Results reach the caller as status codes DOWNLOAD_SUCCESS to
 * FORCED_QUIT, or as 2 or 3 when the progress dialog is cancelled. progressDialog and listener are
 * static, so a new download replaces the previous dialog, and each completion cancels whichever
 * dialog is current.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.nd.commplatform.NdCallbackListener;

import java.io.File;

public class DownloadTracker {
	
	/**
	 * 下载成功
	 */
	public static final int DOWNLOAD_SUCCESS = 7;
	
	/**
	 * 下载失败
	 */
	public static final int DOWNLOAD_FAILED = 8;
	
	/**
	 * 普通跳过更新
	 */
	public static final int SKIP_UPDATE = 9;
	
	/**
	 * apk安装错误
	 */
	public static final int INSTALL_ERROR = 10;
	
	/**
	 * 强制更新退出
	 */
	public static final int FORCED_QUIT = 11;
	
	/**
	 * Shared by every download; the completion callback reads this field at completion time, not
	 * the dialog it was created with.
	 */
	private static DownloadProgressDialog progressDialog;
	private static DownloadListener2 listener;
	
	public static void downloadAndInstallApp(final boolean forceQuit, final boolean needVerifyMd5, final String url, final Context context,
			String appName, final int appId, String filename, final NdCallbackListener<Integer> callback) {

		// A null or blank app name becomes an empty title for both dialogs.
		final String title = appName!=null && !appName.trim().equals("".trim())?appName:"".trim();
		final AppDownloader appDownloader = new AppDownloader();

		// download callback
		final NdCallbackListener downloadcallback = new NdCallbackListener() {
			public void handleResult(int ret, final String data) {
				// ret 0 is taken as success, with data holding the local path of the downloaded
				// package.
				if (ret == 0) {
					try {
						if (data != null && !data.trim().equals("".trim())) {
							// show install dialog
							String msg = String.format(context.getString(ResourceIds.StringIds.installPromptFormat), title);
							new AlertDialog.Builder(context).setTitle(ResourceIds.StringIds.installDialogTitle).
								setMessage(msg).
								setPositiveButton(ResourceIds.StringIds.installButton, new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											Uri apkPath = Uri.fromFile(new File(data));
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setDataAndType(apkPath,
													"application/vnd.android.package-archive");
											context.startActivity(intent);
										} catch (Exception e) {
											if (callback != null) 
												callback.callback(0, DownloadTracker.INSTALL_ERROR);
										}
									}
								}).
								setNegativeButton(ResourceIds.StringIds.cancelInstallButton, new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The package is deleted on cancel only when the caller
										// gave neither an app name nor a file name.
										if (appName == null && filename == null) { 
											// 未指定应用名和文件名时，删除下载的安装包
											File apkFile = new File(data);
											if (apkFile.exists()) 
												apkFile.delete();
										}
										// Declining the install reports FORCED_QUIT when forceQuit
										// is set, otherwise SKIP_UPDATE.
										if (callback != null) 
											if (forceQuit)
												callback.callback(0, DownloadTracker.FORCED_QUIT);
											else
												callback.callback(0, DownloadTracker.SKIP_UPDATE);
									}
								}).show();
						}
					} catch (Exception e2) {
					}
					// DOWNLOAD_SUCCESS is sent right after the install prompt is shown, before the
					// user chooses. The install or cancel choice then produces a second callback.
					if (callback != null) 
						callback.callback(0, DownloadTracker.DOWNLOAD_SUCCESS);
				} else if (callback != null) {
					callback.callback(0, DownloadTracker.DOWNLOAD_FAILED);
				}
				// The progress dialog is closed after any result, success or failure.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}

			@Override
			public void callback(int ret, Object data) {
				handleResult(ret, (String) data);
			}
		};
	
		// default local path.
		String dest = "";
		String localStorage = Environment.getExternalStorageDirectory().getPath();
		// An empty external storage path falls back to "/sdcard".
		if (localStorage == null || localStorage.equals("")) {
			localStorage = "/sdcard";
		}

		localStorage += "/ndcommplatform/downapp/";
		dest = localStorage;
		progressDialog = new DownloadProgressDialog(title, context);
		listener = progressDialog.getDownloadListener();
		int tmpRequestId = -1;
		// Without a file name only the directory is passed as the destination; otherwise the name
		// is appended to it.
		if (filename == null || filename.trim().equals("".trim())) {
			tmpRequestId = appDownloader.startDownload(appId, url, dest, context, downloadcallback, listener);
		} else {
			tmpRequestId = appDownloader.startDownload(appId, url, dest + filename, context, downloadcallback, listener);
		}
		
		// Copied into a final local so the cancel listener below can refer to the request id.
		final int requestId = tmpRequestId;
		progressDialog.setCancelListener(new DownloadProgressDialog.CancelListener() {
			@Override
			public void onCancel() {
				NetworkManager.getInstance().cancelRequest(requestId, new RequestCallbacks());
				if (callback != null) {
					// Cancelling reports 2 with forceQuit and 3 without, values outside the named
					// constants.
					if (forceQuit)
						callback.callback(0, 2);
					else 
						callback.callback(0, 3);
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * @return the listener
	 */
	public DownloadListener2 getListener() {
		return listener;
	}

	/**
	 * @param listener2 the listener to set
	 */
	public void setListener(DownloadListener2 listener2) {
		DownloadTracker.listener = listener2;
	}
	
	/**
	 * Receives status changes, byte progress and completion for a request id;
	 * downloadAndInstallApp takes its instance from the progress dialog.
	 */
	public interface DownloadListener2 {
		public void onStatusChanged(int requestId, int status);
		public void onProgress(int requestId, long readBytes, long totalBytes);
		public void onComplete(int requestId, int error);
	}
	
}
