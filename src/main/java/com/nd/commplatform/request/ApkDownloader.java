package com.nd.commplatform.request;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

/**
 * Hands a new version's download to the version-update service, with the extras it reads.
 */
public class ApkDownloader {
	public static void download(String url, String appName, String version, int size, Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.nd.commplatform.versionupdate.ND2VersionUpdateService");
		intent.putExtra("url", url);
		intent.putExtra("sdCardPath", Environment.getExternalStorageDirectory().getPath() + "/" + appName + "_" + version + ".apk");
		intent.putExtra("name", appName);
		intent.putExtra("size", size);
		intent.putExtra("notifyId", url == null ? 0 : url.hashCode());
		context.startService(intent);
	}
}
