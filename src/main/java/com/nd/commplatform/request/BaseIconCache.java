package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Icons kept as PNG files in a cache folder ("ndcommplatform/icon/<name>"), one file per id,
 * dimension and checksum, named as PlatformFacade.getCachedIconPath looks them up. A fetch answers
 * from the file of that checksum when there is one; otherwise it loads the icon once and tells
 * every listener that waits for it.
 */
public abstract class BaseIconCache {
	private String dirName = "icon";
	private HashMap<IconCacheKey, List<NdCallbackListener<NdIcon>>> waiting = new HashMap<IconCacheKey, List<NdCallbackListener<NdIcon>>>();

	static class IconCacheKey {
		private String id;
		private int dimension;

		public void setId(String id) {
			this.id = id;
		}

		public void setDimension(int dimension) {
			this.dimension = dimension;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof IconCacheKey && String.valueOf(id).equals(String.valueOf(((IconCacheKey) o).id))
					&& dimension == ((IconCacheKey) o).dimension;
		}

		@Override
		public int hashCode() {
			return String.valueOf(id).hashCode() * 31 + dimension;
		}
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	/**
	 * Answers from the cache file at once (returns true), or loads the icon and answers later
	 * (returns false).
	 */
	public boolean fetchIcon(String iconKey, int dimension, String checkSum, Context context, NdCallbackListener<NdIcon> listener) {
		IconCacheKey key = new IconCacheKey();
		key.setId(iconKey);
		key.setDimension(dimension);
		File file = getFile(key, checkSum);
		Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null) {
			NdIcon icon = new NdIcon();
			icon.setCached(true);
			icon.setId(iconKey);
			icon.setDimension(dimension);
			icon.setCheckSum(checkSum);
			icon.setImg(bitmap);
			notifyListener(0, icon, listener);
			return true;
		}
		List<NdCallbackListener<NdIcon>> listeners = waiting.get(key);
		if (listeners == null) {
			listeners = new ArrayList<NdCallbackListener<NdIcon>>();
			waiting.put(key, listeners);
			listeners.add(listener);
			loadIcon(iconKey, dimension, context);
		} else {
			listeners.add(listener);
		}
		return false;
	}

	/**
	 * Tells the listeners that wait for this icon.
	 */
	void storeIcon(IconCacheKey key, int error, NdIcon icon) {
		List<NdCallbackListener<NdIcon>> listeners = waiting.remove(key);
		if (listeners != null) {
			for (NdCallbackListener<NdIcon> listener : listeners) {
				notifyListener(error, icon, listener);
			}
		}
	}

	void cacheIcon(IconCacheKey key, NdIcon icon) {
		if (icon.getImg() == null) {
			return;
		}
		try {
			clearIcon(key);
			File file = getFile(key, icon.getCheckSum());
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			icon.getImg().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the files of this id and dimension, whatever their checksum.
	 */
	void clearIcon(IconCacheKey key) {
		File[] files = getFile(key, "").getParentFile().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().startsWith(getFile(key, "").getName())) {
				files[i].delete();
			}
		}
	}

	private File getFile(IconCacheKey key, String checkSum) {
		return new File(new CacheDirectory(dirName).getPath(), key.id + "_" + key.dimension + "_" + (checkSum == null ? "" : checkSum));
	}

	abstract void notifyListener(int error, NdIcon icon, NdCallbackListener<NdIcon> listener);

	abstract void deliverIcon(IconCacheKey key, int error, NdIcon icon);

	protected abstract void loadIcon(String iconKey, int dimension, Context context);

	abstract String getDefaultIconName();
}
