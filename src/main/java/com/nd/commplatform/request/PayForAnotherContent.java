/*
 * Shows a message box for asking another user to pay for a purchase, and submits that request.
 * onPrepare passes the frame a submit label and a SubmitClickListener through the inherited
 * fields. A tap builds an NdPayForAnotherRequest from the product and target uin stored under
 * callback key 5002 plus the typed message, and sends it through AccountManager.payByAnother. The
 * answer arrives in a listener kept under PAY_LISTENER_ID. While that listener is stored, further
 * submits are blocked.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdPayByAnotherRequestResultInfo;
import com.nd.commplatform.entry.NdPayForAnotherRequest;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PayForAnotherContent extends NdFrameInnerContent {	
	/**
	 * Key under which the in-flight payment listener is stored; a non-null listener under it means
	 * a request is waiting for its answer.
	 */
	private static final int PAY_LISTENER_ID = 1;
	private EditText messageInput;
	
	public PayForAnotherContent(Context context) {
		super(context);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.pay_for_another, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(ResourceIds.StringIds.pay_for_another_title);
		hasPanel = true;
		text = getContext().getString(ResourceIds.StringIds.pay_for_another_submit);
		clickListener = new SubmitClickListener();
		showTitle = false;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		messageInput = (EditText)findViewById(ResourceIds.ViewIds.pay_for_another_message);
		messageInput.setHint(ResourceIds.StringIds.pay_for_another_hint);
		messageInput.setMinLines(4);	
	}

	@Override
	protected void onLoad(boolean success, int reason) {
	}
	
	/**
	 * Expects a bundle under key 5002 holding an NdBuyInfo as productInfo and the target uin as
	 * uin. With no bundle, the get call throws NullPointerException. The product serial and the
	 * uin are attached through addRequest.
	 */
	private NdPayForAnotherRequest buildPayRequest(String message) {
    	MessageBundle paramBag = ControlCenterManager.getCallback(5002);
    	NdBuyInfo productInfo = (NdBuyInfo)paramBag.get("productInfo");
    	String dstUin = (String)paramBag.get("uin");
    	NdPayForAnotherRequest request = new NdPayForAnotherRequest(
    		productInfo.getProductId(), productInfo.getProductName(),
            productInfo.getProductPrice(), 
            productInfo.getProductOrginalPrice(), 
            productInfo.getCount(), productInfo.getPayDescription(), message);
    	request.addRequest(productInfo.getSerial(), dstUin);
        
        return request;
    }
	
	class SubmitClickListener implements OnClickListener {
		private SubmitClickListener() {
		}

		@Override
		public void onClick(View v) {
			// A tap while a listener is still stored does nothing; onResult removes the listener,
			// which allows the next submit.
			if (getListener(PAY_LISTENER_ID) == null) {
				final NdCallbackListener listener = new NdCallbackListener<NdPayByAnotherRequestResultInfo>() {
					
					private void onResult(int responseCode, NdPayByAnotherRequestResultInfo responseInfo) {
						changeVisibleCount(false);
						if (responseCode == 0) {
							// Only the first result entry is checked. On success it shows a toast,
							// reports entry (2, -4004) and leaves this page, returning to a
							// pending payment if there is one. An empty list or a failed entry
							// shows the failure toast, and a non-zero response code shows the
							// error toast for that code.
							if (responseInfo.size() == 0) {
								ToastHelper.showToast(getContext(), ResourceIds.StringIds.pay_for_another_failed);
							} else {
								if (responseInfo.get(0).isSucceed()) {
									ToastHelper.showToast(getContext(), ResourceIds.StringIds.pay_for_another_succeeded);
									ActionReporter.putEntry(2, -4004);
									if (BackHandler.isPayPending()) { 
										BackHandler.resumePendingPay();
									} else {
										ControlCenterManager.resumeControlCenter();
									}
								} else {
									ToastHelper.showToast(getContext(), ResourceIds.StringIds.pay_for_another_failed);
								}
							}
						} else {
							ToastHelper.showErrorToast(this, getContext(), responseCode);
						}
						
						removeListeners(PAY_LISTENER_ID);
					}
					
					@Override
					public void callback(int responseCode, NdPayByAnotherRequestResultInfo responseInfo) {
						this.onResult(responseCode, responseInfo);					
					}
				};
				// The changeVisibleCount(true) call here is paired with the
				// changeVisibleCount(false) call at the start of onResult.
				changeVisibleCount(false);
				setListener(PAY_LISTENER_ID, listener, true);
				changeVisibleCount(true);
				AccountManager.getInstance().payByAnother(
					buildPayRequest(messageInput.getText().toString()), getContext(), listener);
			}	
		}
	}

}
