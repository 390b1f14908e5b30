/*
 * Base for icon loaders that differ only in the icon type sent with each request. loadIcon starts
 * an IconRequest whose IconCallback remembers the requested id and size. When the reply arrives,
 * the callback builds a cache key, updates the cache and passes the result to deliverIcon, which
 * hands it to storeIcon.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

public abstract class IconLoader extends BaseIconCache {

	  protected IconLoader()
	  {
	  }

	  @Override
	  void notifyListener(int code, NdIcon icon, NdCallbackListener<NdIcon> listener)
	  {
	    // Listeners that report isDestroy() get no result.
	    if ((listener != null) && (!listener.isDestroy()))
	      listener.callback(code, icon);
	  }

	  @Override
	  void deliverIcon(BaseIconCache.IconCacheKey key, int code, NdIcon icon)
	  {
	    storeIcon(key, code, icon);
	  }

	  @Override
	  protected void loadIcon(String iconId, int dimension, Context context)
	  {
	    IconRequest request = new IconRequest();
	    IconCallback iconCallback = new IconCallback(iconId, dimension);
	    request.fetchIcon(getIconType(), iconId, null, dimension, context, iconCallback);
	  }

	  @Override
	  String getDefaultIconName()
	  {
	    return "nd2_app_icon_default.png";
	  }

	  abstract int getIconType();

	  class IconCallback extends NdCallbackListener
	  {
	    private String iconId;
	    private int dimension;

	    public IconCallback(String iconId, int dimension)
	    {
	      this.iconId = iconId;
	      this.dimension = dimension;
	    }

	    public void onResult(int code, NdIcon icon)
	    {
	      BaseIconCache.IconCacheKey key;
	      // When the reply has no icon, the key falls back to the requested id and size; otherwise
	      // it is taken from the returned icon.
	      if (icon == null)
	      {
	        key = new BaseIconCache.IconCacheKey();
	        key.setId(this.iconId);
	        key.setDimension(this.dimension);
	        IconLoader.this.deliverIcon(key, code, icon);
	      }
	      else
	      {
	        icon.setCached(false);
	        key = new BaseIconCache.IconCacheKey();
	        key.setId(icon.getId());
	        key.setDimension(icon.getDimension());
	        // A checksum equal to this fixed marker clears the cached entry and drops the image
	        // instead of caching it. In both cases the icon is still delivered.
	        if ("ffffffffffffffffffffffffffffffff".equals(icon.getCheckSum())){
	        	IconLoader.this.clearIcon(key);
	            icon.setImg(null);
	          }
	          else{
	        	  IconLoader.this.cacheIcon(key, icon);
	          }
	        IconLoader.this.deliverIcon(key, code, icon);
	      }
	    }

	    @Override
	    public void callback(int code, Object result) {
	      onResult(code, (NdIcon)result);
	    }
	  }

}
