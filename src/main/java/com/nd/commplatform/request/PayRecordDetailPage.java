/*
 * Shows the fields of one pay record that PayRecordListPage.onItemClick placed in a MessageBundle
 * with id 1001 under the key "record". onViewCreated binds the six text views, and onLoad, on a
 * reload, reads the bundle, fills them, and then removes the bundle.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.text.DecimalFormat;

public class PayRecordDetailPage extends NdFrameInnerContent {

	public PayRecordDetailPage(Context context) {
		super(context);
	}
	
	protected TextView serialText;
	protected TextView timeText;
	protected TextView appNameText;
	protected TextView productNameText;
	protected TextView countText;
	protected TextView payText;

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.pay_record_detail, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText =  getContext().getString(ResourceIds.StringIds.pay_record_detail_title);
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = false;
		useScrollView = true;
	}
	

	@Override
	protected void onViewCreated(View view) {
		
		serialText = (TextView) view.findViewById(ResourceIds.ViewIds.record_serial);
		timeText = (TextView) view.findViewById(ResourceIds.ViewIds.record_time);
		appNameText = (TextView) view.findViewById(ResourceIds.ViewIds.record_app_name);
		productNameText = (TextView) view.findViewById(ResourceIds.ViewIds.record_product_name);
		countText = (TextView) view.findViewById(ResourceIds.ViewIds.record_count);
		payText = (TextView) view.findViewById(ResourceIds.ViewIds.record_pay);
		
	}
	

	@Override
	protected void onLoad(boolean reloadData, int payType) {
		if (reloadData) {
			// Null when no bundle is stored under 1001, and then the fields are left unchanged.
			MessageBundle callback = ControlCenterManager.getCallback(1001);
			if (callback != null) {
				NdPayRecord _record = (NdPayRecord) callback.getAttr("record");
				if (_record != null) {
					// Two fixed decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
					DecimalFormat df = new DecimalFormat("0.00");
					serialText.setText(_record.getSerial());
					timeText.setText(_record.getTime());
					appNameText.setText(_record.getAppName());
					productNameText.setText(_record.getProductName());
					// Appending an empty string turns the count into text for setText.
					countText.setText(_record.getCount()+"");
					payText.setText(df.format(_record.getPay91Bean()));
					
                	// Removed only after a record was shown, so a later reload with no new bundle
                	// leaves the fields as they are.
                	ControlCenterManager.removeCallback(1001);
				}
			}

		}
	}
}
