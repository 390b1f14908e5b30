/*
 * Tag action that sends a reply request using the tag's cache key. When the server reports error
 * code 0, it replaces the message text with a reply-done note and closes the view the reply
 * started from.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgTagResp;
import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

/**
 * 静默回复动作
 * 
 */
public class ReplyAction extends ActionTag {

	public ReplyAction(TagPanel panel, NdTag tag) {
		super(panel, tag);
	}

	@Override
	public void onClick(final NdFrameInnerContent content) {

		buildCacheKey();

		// A second click while a request is pending is ignored until the callback clears busy.
		if (cacheKey == null || isBusy()) {
			return;
		}

		setBusy(true);

		// Captured now so the popped view is the one that started the reply, even if another view
		// is current by then.
		final int curViewId = ControlCenterManager.getCurrentView();
		AccountManager manager = AccountManager.getInstance();
		final NdCallbackListener callback = new NdCallbackListener() {

			@Override
			public void callback(int code, Object response) {
				onResult(code, (NdMsgTagResp) response);
			}

			public void onResult(int code, NdMsgTagResp nd2ResponseTag) {
				// Balances the changeVisibleCount(true) made before the request, for every result
				// code.
				content.changeVisibleCount(false);
				setBusy(false);
				Context context = content.getContext();
				if (code == 0) {

					String errCode = nd2ResponseTag.getErrorCode();
					String errDes = nd2ResponseTag.getErrorText();
					if (errDes != null) {
						ToastHelper.showToast(context, errDes);
					}

					if (errCode != null && Integer.parseInt(errCode) == 0) {

						// 回复成功
						List<NdTag> tagList = panel.getTagList();
						// The nickname is the display text of the first tag with command id 1, or
						// empty if there is none.
						String nickName = "";
						for (NdTag t : tagList) {
							if (t.getCmdId() == 1) {
								nickName = t.getDisplayText();
								break;
							}
						}

						String content = context.getString(ResourceIds.string.reply_done,
								nickName);
						panel.setContent(content);
						ControlCenterManager.popView(curViewId, null);
					}

				} else {
					ToastHelper.showErrorToast(this, context, code);
				}
			}

		};

		content.changeVisibleCount(true);
		content.addGlobalListener(callback);
		manager.getMsgTag(cacheKey, content.getContext(), callback);
	}

}
