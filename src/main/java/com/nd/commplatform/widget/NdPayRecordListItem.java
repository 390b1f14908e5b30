/*
 * Inflates the shared record-list-item layout into a fill-parent child and keeps its title,
 * amount, time and status text views in public fields, so a list adapter can fill each row right
 * after construction.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdPayRecordListItem extends LinearLayout {
	
	public TextView title;
	public TextView amount;
	public TextView time;
	public TextView status;

	public NdPayRecordListItem(Context context) {
		super(context);
		
		int layoutId = ResourceIds.LayoutIds.recordListItem;
		// With a null root the inflated view comes back unattached, so it is added explicitly
		// below with fill-parent parameters.
		View view = inflate(context, layoutId, null);
		addView(view, new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		title = (TextView)findViewById(ResourceIds.ViewIds.recordTitle);
		amount = (TextView)findViewById(ResourceIds.ViewIds.recordAmount);
		time = (TextView)findViewById(ResourceIds.ViewIds.recordTime);
		status = (TextView)findViewById(ResourceIds.ViewIds.recordStatus);
	}
}
