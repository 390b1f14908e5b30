package com.nd.commplatform.request;

import java.net.URLDecoder;

import android.content.Context;

import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * A pay page's DownApp link: the app's address, name, package and id are read from the link and
 * the app is downloaded and offered for install. The link is always taken as handled.
 */
public class DownloadAppHandler {
	public boolean handle(NdFrameInnerContent content, Context context, String url) {
		String appUrl = null;
		String appName = null;
		String packageName = null;
		int appId = -1;
		for (String param : url.split("&")) {
			if (param.indexOf("name=") != -1) {
				appName = URLDecoder.decode(param.split("name=", -1)[1]);
			} else if (param.indexOf("url=") != -1) {
				appUrl = URLDecoder.decode(param.split("url=", -1)[1]);
			} else if (param.indexOf("package=") != -1) {
				packageName = param.split("package=", -1)[1];
			} else if (param.indexOf("appID=") != -1) {
				try {
					appId = Integer.parseInt(param.split("appID=", -1)[1]);
				} catch (NumberFormatException e) {
					// A link without a usable id downloads without the download notice.
				}
			}
		}
		if (appUrl != null) {
			DownloadTracker.downloadAndInstallApp(false, false, appUrl, context, appName, appId, packageName, null);
		}
		return true;
	}
}
