package com.nd.commplatform.request;

import java.io.File;

/**
 * Clears the platform's general cache folder (SdkSettings.cacheDir).
 */
public class CacheCleaner {
	public static void clean() {
		if (SdkSettings.cacheDir == null) {
			return;
		}
		File[] files = new File(SdkSettings.cacheDir).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
