/*
 * A BaseRequest typed to a paged DynamicInfo list; it adds no behaviour.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.entry.NdPageList;

public class DynamicInfoListRequest extends BaseRequest<NdPageList<DynamicInfo>> {

	public DynamicInfoListRequest() {
	}

}
