/*
 * Keeps static state for a pay flow that resumes after a recharge. startPayAfterRecharge marks the
 * activity intent and records the tab and buy info, resumePendingPay reopens that tab, and reset
 * restores the defaults.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdBuyInfo;

public class BackHandler {
	public static final int RESULT_OK = 0;
	
	public static final int RESULT_NONE = -1;
	public static final int RESULT_CANCELLED = -2;
	public static final int RESULT_NO_BALANCE = -3;

	private static NdBuyInfo buyInfo = null;
	/**
	 * -1 means nothing is pending; isPayPending counts only values above zero, so tab 0 never
	 * counts as pending.
	 */
	private static int pendingTab = -1;
	private static int resultCode = RESULT_NONE;

	public static NdBuyInfo getBuyInfo() {
		return buyInfo;
	}

	public static NdBuyInfo setBuyInfo(NdBuyInfo value) {
		buyInfo = value;
		return buyInfo;
	}
	
	public static void setResultCode(int code) {
		resultCode = code;
	}

	public static void startPayAfterRecharge(int tab, NdBuyInfo buyInfo) {
		ControlCenterManager.getActivity().getIntent().putExtra(
				"SNSBalanceNoEnoughView_payAfterRecharge", true);

		pendingTab = tab;
		BackHandler.buyInfo = buyInfo;
		resultCode = RESULT_NONE;
	}

	public static boolean isPayPending() {
		return pendingTab > 0;
	}

	public static void resumePendingPay() {
		if (isPayPending()) {
			ControlCenterManager.replaceView(pendingTab, null);
		}
	}
	
	public static int getResultCode() {
		return resultCode;
	}

	public static void reset() {
		buyInfo = null;
		pendingTab = -1;
		resultCode = RESULT_NONE;
	}
}
