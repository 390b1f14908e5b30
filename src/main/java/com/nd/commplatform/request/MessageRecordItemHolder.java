/*
 * Holds a record row that shows either a name or an amount. Each show method makes its own view
 * visible and sets the other to GONE, so the hidden one takes no space.
 */
package com.nd.commplatform.request;

import android.view.View;

import com.nd.commplatform.widget.NdMessageRecordListItem;

public class MessageRecordItemHolder extends ItemHolder {

	private NdMessageRecordListItem item;
	
	public MessageRecordItemHolder(NdMessageRecordListItem item) {
		this.item = item;
	}

	public void setDate(String date) {
		item.setDate(date);
	}
	
	public void showName(String name) {
		item.nameView.setVisibility(View.VISIBLE);
		item.amountView.setVisibility(View.GONE);
		item.setName(name);
	}
	
	public void showAmount(String amount) {
		item.nameView.setVisibility(View.GONE);
		item.amountView.setVisibility(View.VISIBLE);
		item.setAmount(amount);
	}
}
