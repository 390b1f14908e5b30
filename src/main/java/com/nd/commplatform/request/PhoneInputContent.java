/*
 * Screen that tells the user where a bind code will be sent and submits the bind request. sendCode
 * stores the number under key 10001 and switches to view 4002; onLoad reads it back and fills the
 * hint with the user name and that number. The send button disables itself, calls
 * changeVisibleCount(true) and asks AccountManager.getNameValuePairs. Success opens TipsContent
 * with the returned name, and failure shows a toast.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * 绑定手机提示界面
 */
public class PhoneInputContent extends NdFrameInnerContent {
	private Button submitButton;
	private TextView phoneHint;
	private String phoneNo;

	public PhoneInputContent(Context context) {
		super(context);
	}
	
	public static void sendCode(String phoneNo) {
		MessageBundle paramBag = new MessageBundle(10001);
		paramBag.put("phoneNo", phoneNo);
		ControlCenterManager.updateView(4002, false, paramBag);
	}
	
	private void loadPhone() {
		MessageBundle paramBag = ControlCenterManager.getCallback(10001);
		if (paramBag != null) {
			phoneNo = (String)paramBag.get("phoneNo");
			// Only a bundle that was found is unregistered. With none, phoneNo keeps its previous
			// value, which is null on the first load.
			ControlCenterManager.unregisterCallback(paramBag);
		}
	}
	
	private void submitPhone() {
			// Disabling the button blocks a second request until the callback enables it again.
			submitButton.setEnabled(false);
			NdCallbackListener listener = new NdCallbackListener<NameValuePair>() {

				@Override
				public void callback(int responseCode, NameValuePair responseInfo) {
					submitButton.setEnabled(true);
					changeVisibleCount(false);
					switch (responseCode) {
						case 0 : {
							TipsContent.showTips(responseInfo.getName());
							break;
						}
						default : {
							// The server's own message is used when it has text other than
							// whitespace; otherwise the toast is chosen from the response code.
							if (responseInfo.getValue() != null && !responseInfo.getValue().trim().equals("".trim())) {
								ToastHelper.showToast(getContext(), responseInfo.getValue());
							} else {
								ToastHelper.showErrorToast(this, getContext(), responseCode);
							}
							break;
						}
					}
				}
			};
			addGlobalListener(listener);
			changeVisibleCount(true);
		    AccountManager.getInstance().getNameValuePairs(getContext(), listener);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.phone_bind_send, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = false;
		needsReload = false;
		titleText = null;
		hasPanel = false;
		showTitle = false;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		findViewById(ResourceIds.ViewIds.left_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ControlCenterManager.refreshView((MessageBundle)null);
			}
		});
		submitButton = (Button)findViewById(ResourceIds.ViewIds.send_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitPhone();
			}
		});
		phoneHint = (TextView)findViewById(ResourceIds.ViewIds.send_hint);
	}

	@Override
	protected void onLoad(boolean success, int reason) {
		clearFocus();
		if (success) {
			loadPhone();
			// The format string takes two arguments in order: the user name, then the phone
			// number. A missing number is formatted as null.
			phoneHint.setText(getContext().getString(ResourceIds.StringIds.phone_bind_send_hint, 
				new String[]{AccountManager.getInstance().getUserName(), phoneNo}));
		}
	}
}
