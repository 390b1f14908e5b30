/*
 * Screen asking the user to confirm a phone binding by dialing. startPhoneConfirm passes a phone
 * number under key 10000 and opens view 4000, and onLoad reads that number back for the dial
 * button. The displayed account comes from PhoneBindManager.getAccount(), not from the passed
 * number. Back and cancel both leave through refreshView with no bundle.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

public class PhoneConfirmContent extends NdFrameInnerContent {
	private String phoneNumber;
	private TextView phoneView;

	public PhoneConfirmContent(Context context) {
		super(context);
	}
	
	public static void startPhoneConfirm(final Context context,
			final String phoneNumber) {
		// Closes view 1004 first, then resumes the control center or launches it on view 4000 with
		// the bundle.
		ControlCenterManager.dismissView(1004);
		MessageBundle paramBag = new MessageBundle(10000);
		paramBag.put("phoneNumber", phoneNumber);
		ControlCenterManager.resumeOrLaunchControlCenter(context, 
			-1, 4000, false, paramBag);
	}
	
	private void loadPhone() {
		MessageBundle paramBag = ControlCenterManager.getCallback(10000);
		if (paramBag != null) {
			phoneNumber = (String)paramBag.get("phoneNumber");
		}
		// Called whether or not a bundle came back. PhoneBindManager passes a null number, so
		// phoneNumber can stay null.
		ControlCenterManager.removeCallback(10000);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.phone_bind_confirm, null);
	}
	
	@Override
	public NdFrameInnerContent selectTab(int index) {
		
		return super.selectTab(index);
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
		findViewById(ResourceIds.ViewIds.confirm_dial).setOnClickListener(new View.OnClickListener() {
			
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
		phoneView = (TextView)findViewById(ResourceIds.ViewIds.confirm_account);
	}

	@Override
	protected void onLoad(boolean success, int reason) {
		// Nothing is read when loading failed, so phoneNumber and the account text keep their
		// earlier values.
		if (success) {
			loadPhone();
			phoneView.setText(PhoneBindManager.getAccount());
		}
	}
}
