/*
 * Applies an image-load outcome to its ImageUrlLoader on the handler's thread. Message 0 sets the
 * loader's state to 0 and shows the Drawable in obj when it is not null. Any other message logs
 * the loader's url, when set, as a failed load.
 */
package com.nd.commplatform.request;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ImageLoadHandler extends Handler {
    final ThirdPartyUserPresenter.ImageUrlLoader owner;

    ImageLoadHandler(ThirdPartyUserPresenter.ImageUrlLoader imageUrlLoader) {
        owner = imageUrlLoader;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                owner.state = 0;
                Drawable drawable = (Drawable) message.obj;
                if (drawable != null) {
                    owner.imageView.setImageDrawable(drawable);
                }
                break;

            default:
                if (owner.url != null) {
                    Log.d("LoadImageUrlHelper", (new StringBuilder()).append("Load Fail:").append(owner.url).toString());
                }
                break;
        }
    }
}
