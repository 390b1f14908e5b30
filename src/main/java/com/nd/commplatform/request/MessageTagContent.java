/*
 * Handles a tag click by requesting a message tag from AccountManager under the key built by
 * buildCacheKey, with a busy flag blocking repeat clicks. When the response has code 0 and error
 * code "0", it writes a completion message into the panel and pops the view that was current at
 * click time.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgTagResp;
import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class MessageTagContent extends ActionTag
{
	public MessageTagContent(TagPanel panel, NdTag tag)
	{
		super(panel, tag);
	}


	@Override
	public void onClick(final NdFrameInnerContent content)
	{
		buildCacheKey();
		// A null key after buildCacheKey means no request is made and the busy flag is left
		// unchanged.
		if (cacheKey == null)return;
		if (isBusy())
		{
			return;
		}
		
		setBusy(true);
		// Captured before the asynchronous call, so the pop targets the view the click came from.
		final int viewId = ControlCenterManager.getCurrentView();
		AccountManager accountManager = AccountManager.getInstance();
		NdCallbackListener<NdMsgTagResp> callback = new NdCallbackListener<NdMsgTagResp>()
		{
			@Override
			public void callback(int retCode, NdMsgTagResp obj) {
				onResponse(retCode, obj);
			}

			public void onResponse(int retCode, NdMsgTagResp resp)
			{
				content.changeVisibleCount(false);
				setBusy(false);
				Context context = content.getContext();
				if (retCode == 0)
				{
					String errorCode = resp.getErrorCode();
					String errorText = resp.getErrorText();
					// errorText is toasted whenever present, even when the error code indicates
					// success. A non-numeric errorCode makes parseInt throw.
					if (errorText != null)
					{
						ToastHelper.showToast(context, errorText);
					}
					
					if (errorCode != null && Integer.parseInt(errorCode) == 0)
					{
						List<NdTag> tags = panel.getTagList();
						int count = tags.size();
						// Stays empty when no tag in the panel has command id 1.
						String displayText = "";
						for (int i = 0; i < count; i++)
						{
							NdTag tag = tags.get(i);
							if (tag.getCmdId() == 1)
							{
								displayText = tag.getDisplayText();
								break;
							}
						}
						String message = context.getString(StringIds.message_tag_done, displayText);
						panel.setContent(message);
						ControlCenterManager.popView(viewId, null);
					}
				}
				else
				{
					ToastHelper.showErrorToast(this, context, retCode);
				}
			} // onResponse()
		}; // callback

		content.changeVisibleCount(true);
		content.addGlobalListener(callback);
		accountManager.getMsgTag(cacheKey, content.getContext(), callback);
	} // onClick()
} // class MessageTagContent
