/*
 * Shows a message composer for one target user and sends its text through AccountManager.
 * sendUinRequest stores the target uin in a bundle made with 106 and opens view 302. When the page
 * loads, onLoad reads that bundle back into request, so request must be loaded before the send
 * button is used. While a send is in flight, the send button keeps a callback registered under
 * 101, which blocks repeat sends until the result removes it. The input is capped at 140
 * characters.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AvatarPage extends NdFrameInnerContent {
	private NdCallbackListener sendListener;
	private MessageBundle request;
	private EditText input;
	
	/**
	 * The uin is read back later under the attribute name "uin", so the two keys must match.
	 */
	public static void sendUinRequest(String target) {
		MessageBundle bundle = new MessageBundle(106);
		bundle.setAttr("uin", target);
		ControlCenterManager.showView(302, bundle);
	}

	private void loadUinRequest() {
		request = ControlCenterManager.getCallback(106);
	}

	public AvatarPage(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater factory) {
		View result = factory.inflate(ResourceIds.layout_id.text_msg, null);
		return result;
	}

	@Override
	protected void onPrepare() {
	    needsRefresh = true;
	    needsReload = true;
	    titleText = getContext().getString(ResourceIds.string_id.NdTitleMessage);
	    hasPanel = true;
	    text = getContext().getString(ResourceIds.string_id.NdChatPanelSend);
	    // The handler validates, registers the listener, raises the visible count and then sends.
	    // The listener is registered before sendMsg, so a callback that arrives quickly still
	    // finds it and removes it.
	    clickListener = new View.OnClickListener() {
	        public void onClick(View v) {
	            // Ignore clicks while a send is still pending
	            if (getListener(101) == null) {
	                String s = input.getText().toString();
	                if (ActivityUtils.validateNonEmpty(getContext(), s)) {
	                    sendListener = new NdCallbackListener() {
	                        public void callback(int ret, Object info) {
	                            // Removing 101 first re-enables sending even when the send failed,
	                            // and changeVisibleCount(false) balances the true set before
	                            // sending.
	                            removeListeners(101);
	                            changeVisibleCount(false);
	
	                            if (ret == 0) {
	                                ToastHelper.showToast(getContext(),
	                                        ResourceIds.string_id.NdMessageSent);
	                                ControlCenterManager.refreshView(null);
	                            } else {
	                                ToastHelper.showErrorToast(this,
	                                        getContext(), ret);
	                            }
	                        }
	                    };
	                    addListener(101, sendListener);
	                    changeVisibleCount(true);
	
	                    NdMsgContent content = new NdMsgContent();
	                    content.setContent(s);
	                    // The target uin comes from request, which onLoad fills, so this relies on
	                    // onLoad having run.
	                    AccountManager
	                            .getInstance()
	                            .sendMsg(
	                                    (String) request.getAttr("uin"),
	                                    content, getContext(), sendListener);
	                }
	            }
	        }
	    };
	    showTitle = true;
	    useScrollView = true;
	}

	@Override
	protected void onViewCreated(View root) {
		// Runs before onLoad, which uses input straight away.
		input = (EditText) findViewById(ResourceIds.frame_id.text_msg_input);
	}

	@Override
	protected void onLoad(boolean refresh, int layerCount) {
		input.setHint(ResourceIds.string_id.NdMessageHint);
		// LengthFilter(140) stops typed or pasted text from growing past 140 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(140) };
		input.setFilters(filters);
		// Reads back the bundle that sendUinRequest handed to the control center.
		loadUinRequest();
	}
}
