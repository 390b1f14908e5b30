/*
 * Handles a click on a combine tag by requesting the message tag for the panel's cache key; on
 * success it rewrites the panel content and closes the view that was current at click time. The
 * ActionTag busy flag blocks repeat clicks until the callback clears it, and the inner content's
 * visible count is raised before the request and lowered in the callback.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgTagResp;
import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class TagCombineAction extends ActionTag {
	
	public TagCombineAction(TagPanel panel, NdTag tag) {
		super(panel, tag);
	}

	@Override
	public void onClick(
			final NdFrameInnerContent innerContent) {
		super.buildCacheKey();
		if (cacheKey == null || isBusy()) {
			return;
		}
		
		super.setBusy(true);
		// Captured now so the callback pops the view shown at click time, not whatever is current
		// later.
		final int currentViewId = ControlCenterManager.getCurrentView();
		AccountManager accountManager = AccountManager.getInstance();
		NdCallbackListener<NdMsgTagResp> listener = 
				new NdCallbackListener<NdMsgTagResp>() {
			
			@Override
			public void callback(int ret, NdMsgTagResp callbackData) {
				innerContent.changeVisibleCount(false);
				TagCombineAction.super.setBusy(false);
				Context context = innerContent.getContext();
				if (ret == 0) {
					String errCode = callbackData.getErrorCode();
					String errDesc = callbackData.getErrorText();
					if (errDesc != null) {
						ToastHelper.showToast(context, errDesc);
					}
					// The error text is toasted regardless; the panel changes only when the error
					// code parses to 0.
					if (errCode != null && Integer.parseInt(errCode) == 0) {
						StringBuilder builder = new StringBuilder();
						List<NdTag> messageList = 
								TagCombineAction.super.panel.getTagList();
						int messageListCount = messageList.size();
						for (int i = 0; i < messageListCount; i++) {
							NdTag msg = messageList.get(i);
							// Tags with command id 103 become a fixed localized string and the
							// others their display text, all joined without separators.
							if (msg.getCmdId() == 103) {
								builder.append(context.getString(ResourceIds.StringIds.tagCombineText));
							} else {
								builder.append(msg.getDisplayText());
							}
						}
						TagCombineAction.super.panel.setContent(builder.toString());
						ControlCenterManager.popView(currentViewId, null);
					}
				} else {
					ToastHelper.showErrorToast(this, context, ret);
				}
			}
			
		};
		
		innerContent.changeVisibleCount(true);
		innerContent.addGlobalListener(listener);
		accountManager.getMsgTag(super.cacheKey, innerContent.getContext(), 
				listener);
	}

}
