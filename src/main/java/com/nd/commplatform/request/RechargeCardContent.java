package com.nd.commplatform.request;

import android.content.Context;

/**
 * The recharge records, opened by the pay pages' QueryCreditRecord link.
 */
public class RechargeCardContent extends PlainContent {
	public RechargeCardContent(Context context) {
		super(context, ResourceIds.StringIds.rechargeRecordsTitle);
	}
}
