/*
 * Forwards the product name, time and bean amount from a pay record; setRecord must supply a
 * non-null record before any getter runs.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdPayRecord;

public class PayRecordData {

	protected NdPayRecord record;

	public void setRecord(NdPayRecord record) {
		this.record = record;
	}
	
	protected String getProductName() {
		return record.getProductName();
	}
	
	protected String getTime() {
		return record.getTime();
	}
	
	public double getPay91Bean() {
		return record.getPay91Bean();
	}
}
