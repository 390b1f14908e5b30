/*
 * An ActivityItem carrying a list of ItemRef targets; SingleUserRenderer uses it for its group
 * type codes.
 */
package com.nd.commplatform.request;

import java.util.List;

public class GroupActivityItem extends ActivityItem {
	protected List<ItemRef> addresses;

	public List<ItemRef> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<ItemRef> addresses) {
		this.addresses = addresses;
	}
}
