/*
 * Narrows the rows of a CSV list file on external storage to those whose first column names an
 * installed package. The installed packages are fetched once from PackageManager and their names
 * cached in static lists. Packages installed after that first fetch are seen only after clearCache
 * empties the cache.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppFilter {
	private static final String listFileName = "ndsoft.txt";
	private static List<PackageInfo> installedPackages = null;
	private static List<String> installedPackageNames = new ArrayList<String>();
	

	public static List<String[]> getInstalledEntries(Context context) {
		List<String[]> allEntries = ActivityUtils
				.readCsvLines(getListFilePath());
		List<String[]> installedEntries = new ArrayList<String[]>();
		for (int i = 0; i < allEntries.size(); i++) {
			String[] entry = allEntries.get(i);
			// Rows that are null or do not have exactly three columns are skipped silently.
			if (entry == null || entry.length != 3) {
				continue;
			}
			if (!isPackageInstalled(entry[0], context)) {
				continue;
			}
			installedEntries.add(entry);
		}
		return installedEntries;
	}
	
	public static void clearCache() {
		if (null != installedPackages) {
			installedPackages.clear();
			installedPackages = null;
		}
		if (null != installedPackageNames) {
			installedPackageNames.clear();
		}
	}

	private static boolean isPackageInstalled(String packageId, Context context) {
		// installedPackages acts as the "already loaded" marker: clearCache sets it to null so the
		// next call reloads, while installedPackageNames is only emptied, never replaced.
		if (null == installedPackages) {
			installedPackages = context.getPackageManager()
					.getInstalledPackages(0);
			if (null != installedPackages) {
				for (int index = 0; index < installedPackages.size(); index++) {
					String pkgName = installedPackages.get(index).packageName;
					installedPackageNames.add(pkgName);
				}
			}
		}
		return installedPackageNames.contains(packageId);
	}

	private static String getListFilePath() {
		String rootPath = Environment.getExternalStorageDirectory()
				.getPath();
		if (rootPath == null || rootPath.equals("")) {
			rootPath = "/sdcard";
		}
		StringBuilder builder = new StringBuilder(rootPath);
		builder.append(File.separator).append("ndcommplatform")
				.append(File.separator).append(listFileName);
		return builder.toString();
	}
}
