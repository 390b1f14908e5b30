/*
 * Handles a click on a confirm tag with the same guard, busy flag and visible-count handling as
 * the combine action, requesting the message tag for the cache key. On success it shows a
 * localized confirmation naming a tag from the panel and pops the view that was current at click
 * time.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgTagResp;
import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class TagConfirmAction extends ActionTag {

	public TagConfirmAction(TagPanel panel, NdTag tag) {
		super(panel, tag);
	}

	@Override
	public void onClick(
			final NdFrameInnerContent innerContent) {
		
		super.buildCacheKey();
		// Clicks with no cache key, or while a request is still pending, are ignored.
		if (cacheKey == null || super.isBusy()) {
			return;
		}
		
		super.setBusy(true);
		final int currentViewId = ControlCenterManager.getCurrentView();
		AccountManager accountManager = AccountManager.getInstance();
		NdCallbackListener<NdMsgTagResp> listener = new NdCallbackListener<NdMsgTagResp>() {
			
			@Override
			public void callback(int ret, NdMsgTagResp callbackData) {
				TagConfirmAction.super.setBusy(false);
				innerContent.changeVisibleCount(false);
				Context context = innerContent.getContext();
				if (ret == 0) {
					String errCode = callbackData.getErrorCode();
					String errDesc = callbackData.getErrorText();
					if (errDesc != null) {
						ToastHelper.showToast(context, errDesc);
					}
					
					if (errCode != null && Integer.parseInt(errCode) == 0) {
						List<NdTag> messageList = TagConfirmAction.super.panel.getTagList();
						// The name stays empty when no tag has command id 1; otherwise the first
						// such tag's text is used.
						String name = "";
						int messageListCount = messageList.size();
						for (int i = 0; i < messageListCount; i++) {
							NdTag msg = messageList.get(i);
							if (msg.getCmdId() == 1) {
								name = msg.getDisplayText();
								break;
							}
						}
						
						String text = context.getString(ResourceIds.StringIds.tagConfirmResult, name);
						TagConfirmAction.super.panel
								.setContent(text);
						ControlCenterManager.popView(currentViewId, null);
					}
				} else {
					// A non-zero ret skips the response data and shows an error toast for that
					// code.
					ToastHelper.showErrorToast(this, context, ret);
				}
			}
			
		};
		innerContent.changeVisibleCount(true);
		innerContent.addGlobalListener(listener);
		accountManager.getMsgTag(cacheKey, innerContent.getContext(),
				listener);
	}

}
