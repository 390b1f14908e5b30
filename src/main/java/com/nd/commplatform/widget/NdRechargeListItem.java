/*
 * Builds the same record row as NdPayRecordListItem on a RelativeLayout root: it inflates the
 * shared record-list-item layout as a fill-parent child and keeps the title, amount, time and
 * status text views in public fields for an adapter to fill.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdRechargeListItem extends RelativeLayout {

	public TextView title;
	public TextView amount;
	public TextView time;
	public TextView status;

	public NdRechargeListItem(Context context) {
		super(context);
		final int layoutId = ResourceIds.LayoutIds.recordListItem;
		// Inflated with no parent, then added below with explicit fill-parent parameters.
		final View view = inflate(context, layoutId, null);
		addView(view, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.title = (TextView) this.findViewById(ResourceIds.ViewIds.recordTitle);

		this.amount = (TextView) this.findViewById(ResourceIds.ViewIds.recordAmount);

		this.time = (TextView) this.findViewById(ResourceIds.ViewIds.recordTime);

		this.status = (TextView) this.findViewById(ResourceIds.ViewIds.recordStatus);
	}
}
