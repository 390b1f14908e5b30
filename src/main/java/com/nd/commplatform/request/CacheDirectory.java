package com.nd.commplatform.request;

import android.os.Environment;

import java.io.File;

/**
 * One cache folder of the platform on external storage ("ndcommplatform/<name>"), as the icon
 * caches keep their files.
 */
public class CacheDirectory {
	private String name;

	public CacheDirectory(String name) {
		this.name = name;
	}

	public String getPath() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "ndcommplatform" + File.separator + name;
	}

	/**
	 * Deletes every file in the folder.
	 */
	public void clear() {
		File[] files = new File(getPath()).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
