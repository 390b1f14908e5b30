/*
 * Screen shown when the account has no phone bound. startUnbind passes a phone number under key
 * 1007 and opens view 4008, and onLoad keeps that number for the dial button. Back and cancel both
 * leave through refreshView with no bundle. The number is never displayed on the page.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.widget.NdFrameInnerContent;

public class PhoneUnbindContent extends NdFrameInnerContent {
	private String phoneNumber;
	
	public PhoneUnbindContent(Context context) {
		super(context);
	}
	
	public static void startUnbind(final Context context,
			final String phoneNumber) {
		// Closes view 1004 before resuming or launching the control center on view 4008.
		// PhoneBindManager calls this with a null number.
		ControlCenterManager.dismissView(1004);
		MessageBundle paramBag = new MessageBundle(1007);
		paramBag.put("phoneNumber", phoneNumber);
		ControlCenterManager.resumeOrLaunchControlCenter(context, 
			-1, 4008, false, paramBag);
	}
	
	private void loadPhoneNumber() {
		MessageBundle paramBag = ControlCenterManager.getCallback(1007);
		if (paramBag != null) {
			phoneNumber = (String)paramBag.get("phoneNumber");
		}
		// Called even when no bundle was found. A failed load skips the read entirely, leaving
		// phoneNumber as it was.
		ControlCenterManager.removeCallback(1007);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.phone_bind_unbound, null);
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
	protected void onViewCreated(final View view) {
		findViewById(ResourceIds.ViewIds.left_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ControlCenterManager.refreshView((MessageBundle)null);
			}
		});
		findViewById(ResourceIds.ViewIds.unbound_dial).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneDialer.startPhoneBind(phoneNumber);
			}
		});
		findViewById(ResourceIds.ViewIds.cancel_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ControlCenterManager.refreshView((MessageBundle)null);
			}
		});
	}
	
	@Override
	protected void onLoad(boolean success, int reason) {
		if (success) {
			loadPhoneNumber();
		}
	}
}
