/*
 * An ActivityItem carrying a list of UserRef targets; SingleUserRenderer uses it for type code
 * TYPE_1.
 */
package com.nd.commplatform.request;

import java.util.List;

public class UserActivityItem extends ActivityItem {
	protected List<UserRef> addresses;

	public void setAddresses(List<UserRef> addresses) {
		this.addresses = addresses;
	}

	public List<UserRef> getAddresses() {
		return addresses;
	}
}
