/*
 * Shows an activity's icon: loadIcon first puts the default drawable in the view's icon, then asks
 * AccountManager to load the model's icon by its URL and id. The callback replaces the default
 * only when an NdIcon with a non-null bitmap arrives. It then records that icon's checksum in the
 * model; otherwise the default stays in place.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.uap.widget.NdActivityDescriptionPlusImageView;

public class ActivityDescriptionIconTask extends ActivityIconPresenter {

    public ActivityDescriptionIconTask(NdActivityDescriptionPlusImageView view, ActivityIconModel<?> model) {
        super(view, model);
    }

    @Override
    protected void loadIcon() {
        ((NdActivityDescriptionPlusImageView)view).iconView.setImageResource(ResourceIds.drawable.defaultIcon);
        AccountManager manager = AccountManager.getInstance();
        NdCallbackListener<NdIcon> resultCallbackListener = new NdCallbackListener<NdIcon>() {
            @Override
            public void callback(int resultCode, NdIcon obj) { 
                onIconLoaded(resultCode, obj);
            }

            public void onIconLoaded(int resultCode, NdIcon ndIcon) {
                if (ndIcon != null) {
                    Bitmap bitmap = ndIcon.getImg();
                    if (bitmap != null) {            
                        ((NdActivityDescriptionPlusImageView)view).iconView.setImageBitmap(bitmap);            
                        ((ActivityIconModel) model).setChecksum(ndIcon.getCheckSum());
                    }
                }
            }
        };
        manager.loadAppIcon(((ActivityIconModel) model).getIconUrl(), ((ActivityIconModel) model).getIconId(), 1, view.getContext(), resultCallbackListener);
    }
}
