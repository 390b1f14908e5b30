/*
 * Fetches application icons through AppIconRequest and feeds the replies into the BaseIconCache
 * machinery, as a singleton created lazily. loadIcon starts a request with an IconCallback that
 * remembers the requested key and dimension. On reply the icon is cached or cleared under an
 * IconCacheKey and then handed to storeIcon. notifyListener calls back only listeners that are not
 * null and not destroyed.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

public class AppIconLoader extends BaseIconCache {
	class IconCallback extends NdCallbackListener<NdIcon> {
		private String iconKey;
		private int dimension;
		
		public IconCallback(String iconKey, int dimension) {
			this.iconKey = iconKey;
			this.dimension = dimension;
		}

		@Override
		public void callback(int ret, NdIcon data) {
			onIconLoaded(ret, data);
		}

		/**
		 * The app icon comes in one size (the request names none), so the cache key is the
		 * requested iconKey and dimension, as the listeners wait under it.
		 */
		public void onIconLoaded(int ret, NdIcon icon) {
			if (icon == null) {
				// icon下载失败的情况
				IconCacheKey iconCacheKey = new IconCacheKey();
				iconCacheKey.setId(iconKey);
				iconCacheKey.setDimension(dimension);
				deliverIcon(iconCacheKey, ret, icon);
			} else {
				// icon成功下载的情况
				icon.setCached(false);
				// On success the cache key uses the id reported by the returned icon, not the
				// requested iconKey; on failure only the requested iconKey is available.
				IconCacheKey iconCacheKey = new IconCacheKey();
				iconCacheKey.setId(icon.getId());
				iconCacheKey.setDimension(dimension);
				icon.setDimension(dimension);
				// When the checksum equals this fixed 32-character value, the icon is removed from
				// the cache and its image set to null before delivery, instead of being stored.
				if (!"ffffffffffffffffffffffffffffffff".equals(icon.getCheckSum())) {
					cacheIcon(iconCacheKey, icon);
				} else {
					clearIcon(iconCacheKey);
					icon.setImg(null);
				}
				deliverIcon(iconCacheKey, ret, icon);
			}
		}
	}

	private static AppIconLoader instance = null;

	protected AppIconLoader() {}

	/**
	 * Created on the first call and reused for every later call.
	 */
	public static AppIconLoader getInstance() {
		if (instance == null) {
			instance = new AppIconLoader();
		}
		return instance;
	}

	@Override
	String getDefaultIconName() {
		return "nd2_app_icon_default.png";
	}

	@Override
	void deliverIcon(IconCacheKey iconCacheKey, int ret, NdIcon icon) {
		storeIcon(iconCacheKey, ret, icon);
	}

	@Override
	void notifyListener(int ret, NdIcon icon,
			NdCallbackListener<NdIcon> listener) {
		if (listener != null && listener.isDestroy() == false) {
			listener.callback(ret, icon);
		}
	}

	@Override
	protected void loadIcon(String iconKey, int dimension, Context context) {
		AppIconRequest iconRequest = new AppIconRequest();
		NdCallbackListener<NdIcon> callback = new IconCallback(iconKey, dimension);
		iconRequest.requestIcon(iconKey, null, context, callback);
	}
}
