/*
 * Singleton cache of user head icons. loadIcon sends a UserPhotoRequest, and its HeadIconCallback
 * caches or clears the returned icon under its id and dimension, then passes it on through
 * deliverIcon to storeIcon. Listeners are notified only while they are not destroyed.
 * cacheIconSizes seeds the cache from one bitmap at four sizes.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

/** 
 * 缓存头像 
 */ 
public class HeadIconCache extends BaseIconCache {  
    private static HeadIconCache instance = null;
    
    public static HeadIconCache getInstance() {
		// Created lazily on the first call and reused afterwards.
		if (instance == null) {
			instance = new HeadIconCache();
		}
		
		return instance;
	}
    
    protected HeadIconCache(){ 
    } 
  
    @Override
    void notifyListener(int error, NdIcon result, NdCallbackListener<NdIcon> listener) {
    	if (listener != null && !listener.isDestroy()) {
    		listener.callback(error, result);
    	}
    }
    
    @Override
    void deliverIcon(IconCacheKey key, int error, NdIcon result) {
    	storeIcon(key, error, result);
    }
    
    @Override
    protected void loadIcon(String id, int dimension, Context context) {
    	UserPhotoRequest request = new UserPhotoRequest();
    	HeadIconCallback callback = new HeadIconCallback(id, dimension);
		request.requestPhoto(id, String.valueOf(dimension),
				null, context, callback);
    }
   
    class HeadIconCallback extends NdCallbackListener {
    	
    	private String id;
    	private int dimension;
    	
    	public HeadIconCallback(String id, int dimension) {
    		this.id = id;
    		this.dimension = dimension;
    	}
    	
        public void onIconResult(int error, NdIcon result){
        	// With no result, the key comes from the id and dimension that were requested, so the
        	// failure still reaches that slot.
        	if (result == null) {
        		IconCacheKey cacheKey = new IconCacheKey();
        		cacheKey.setId(id);
        		cacheKey.setDimension(dimension);
        		deliverIcon(cacheKey, error, result);
        		return;
        	}
        	// Marked as not coming from the cache, and keyed by the id and dimension the result
        	// itself carries.
        	result.setCached(false);
        	IconCacheKey cacheKey = new IconCacheKey();
        	cacheKey.setId(result.getId());
        	cacheKey.setDimension(result.getDimension());
        	// When the checksum equals the fixed string compared here, the cached entry is removed
        	// and the image dropped instead of cached; the result is still delivered either way.
        	if (!"ffffffffffffffffffffffffffffffff".equals(result.getCheckSum())) {
        		cacheIcon(cacheKey, result);
        	} else {
        		clearIcon(cacheKey);
        		result.setImg(null);
        	}
        	
        	deliverIcon(cacheKey, error, result);
        }

		@Override
		public void callback(int ret, Object data) {
			this.onIconResult(ret, (NdIcon)data);	
		}
    } 

	@Override
	String getDefaultIconName() {
		return "nd2_head.png";
	}
    
	// 按四种尺寸等比缩放并缓存头像
	public String cacheIconSizes(String id_, String checkSum, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		// The loop index 0 to 3, not the pixel size, is stored as the dimension in the key and
		// icon.
		int[] sizes = { 16, 48, 120, 160 };

		for (int i = 0; i < 4; i++) {
			int scaledWidth = sizes[i], scaledHeight = sizes[i];
			// Keeps the aspect ratio with the longer side at the target size: 200x100 at 120 gives
			// 120x60, and 100x200 at 48 gives 24x48.
			if (w > h) {
				scaledHeight = sizes[i] * h / w;
			} else {
				scaledWidth = sizes[i] * w / h;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, scaledWidth,
					scaledHeight, false);
			IconCacheKey key = new IconCacheKey();
			key.setId(id_);
			key.setDimension(i);
			NdIcon r = new NdIcon();

			r.setId(id_);
			r.setDimension(i);
			r.setImg(scaled);
			r.setCheckSum(checkSum);
			cacheIcon(key, r);
		}
		return checkSum;
	}
}
