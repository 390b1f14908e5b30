package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPurchasedProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command 606: one page of the goods the user has bought.
 */
public class PurchasedProductRequest extends ServerRequest<NdPageList<NdPurchasedProductInfo>> {
	private int appId;
	private NdPagination pagination;

	public int request(int appId, NdPagination pagination, Context context, NdCallbackListener<NdPageList<NdPurchasedProductInfo>> listener) {
		this.appId = appId;
		this.pagination = pagination;
		command = 606;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("AppId", String.valueOf(appId));
		params.put("PageNo", String.valueOf(pagination.getPageIndex()));
		params.put("PageSize", String.valueOf(pagination.getPageSize()));
	}

	@Override
	protected NdPageList<NdPurchasedProductInfo> parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		List<NdPurchasedProductInfo> list = new ArrayList<NdPurchasedProductInfo>();
		JSONArray items = json.optJSONArray("ProductList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			NdPurchasedProductInfo info = new NdPurchasedProductInfo();
			info.setProductId(item.optString("ProductId"));
			info.setProductName(item.optString("ProductName"));
			info.setFeeType(item.optInt("FeeType"));
			info.setProductAuthInfo(ProductOwnershipRequest.toAuthInfo(item));
			list.add(info);
		}
		NdPageList<NdPurchasedProductInfo> page = new NdPageList<NdPurchasedProductInfo>();
		page.setList(list);
		page.setPagination(pagination);
		page.setTotalCount(json.optInt("TotalCount"));
		return page;
	}
}
