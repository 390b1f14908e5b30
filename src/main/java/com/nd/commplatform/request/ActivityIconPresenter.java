/*
 * Extends the description presenter to load an icon as well. bind first fills the title and
 * content, then shows a default icon and requests the real one from AccountManager using the
 * model's icon URL and id and the screen level. When the reply carries a bitmap, it replaces the
 * default icon and its checksum is stored back into the model.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.uap.widget.NdActivityDescriptionPlusImageView;

/**
 * 带Icon的动态item的Bind类
 */
public class ActivityIconPresenter extends ActivityDescriptionPresenter {

	public ActivityIconPresenter(NdActivityDescriptionPlusImageView view,
			ActivityIconModel<?> model) {
		super(view, model);
	}

	protected void loadIcon() {
		NdActivityDescriptionPlusImageView extView = (NdActivityDescriptionPlusImageView) view;
		extView.iconView.setImageResource(ResourceIds.DrawableIds.defaultIcon);
		AccountManager.getInstance()
  		.loadAppIcon(((ActivityIconModel)model).getIconUrl(), ((ActivityIconModel)model).getIconId(), ActivityUtils.getScreenLevel(view.getContext()), view.getContext(),
                       new NdCallbackListener<NdIcon>() {
                           @Override
                           public void callback(int code, NdIcon payload) {
                       		// The result code is not checked; a null payload or bitmap leaves the
                       		// default icon in place.
                       		if (payload != null) {
                    			Bitmap bitmap = payload.getImg();
                    			if (bitmap != null) {
                    				NdActivityDescriptionPlusImageView extView = (NdActivityDescriptionPlusImageView) view;
                    				extView.iconView.setImageBitmap(bitmap);
                    				((ActivityIconModel)model).setChecksum(payload.getCheckSum());
                    			}
                    		}
                           }
                       });
	}

	@Override
	public void bind() {
		super.bind();
		loadIcon();
	}
}
