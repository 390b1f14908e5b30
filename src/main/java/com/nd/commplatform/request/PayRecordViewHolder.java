package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.widget.NdPayRecordListItem;

/**
 * Holder of a pay record row: product name, amount and time.
 */
public class PayRecordViewHolder extends ItemHolder {
	public NdPayRecordListItem rowView;
	private PayRecordData data;

	public PayRecordViewHolder(NdPayRecordListItem rowView, PayRecordData data) {
		super();
		this.rowView = rowView;
		this.data = data;
	}

	public void bind(NdPayRecord record) {
		data.setRecord(record);
		rowView.title.setText(data.getProductName());
		rowView.amount.setText(String.valueOf(data.getPay91Bean()));
		rowView.time.setText(data.getTime());
	}

	public void release() {
		data.setRecord(null);
		rowView.title.setText("");
		rowView.amount.setText("");
		rowView.time.setText("");
	}
}
