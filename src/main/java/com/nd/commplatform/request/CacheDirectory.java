package com.nd.commplatform.request;

import android.os.Environment;

import java.io.File;

/**
 * One cache folder of the platform on external storage ("ndcommplatform/icon/<name>"), where the
 * icon caches keep their files (PlatformFacade.getCachedIconPath reads the portraits there).
 */
public class CacheDirectory {
	private String name;

	public CacheDirectory(String name) {
		this.name = name;
	}

	public String getPath() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "ndcommplatform" + File.separator + "icon" + File.separator + name;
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
