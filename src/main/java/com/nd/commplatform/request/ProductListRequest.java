package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command 601: one page of the app's goods, of a category (all without one), fee type and package.
 */
public class ProductListRequest extends ServerRequest<NdPageList<NdProductInfo>> {
	private int appId;
	private String cateId;
	private int feeType;
	private int packageId;
	private NdPagination pagination;

	public int request(int appId, String cateId, int feeType, int packageId, NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdProductInfo>> listener) {
		this.appId = appId;
		this.cateId = cateId;
		this.feeType = feeType;
		this.packageId = packageId;
		this.pagination = pagination;
		command = 601;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("AppId", String.valueOf(appId));
		if (cateId != null) {
			params.put("CateId", cateId);
		}
		params.put("FeeType", String.valueOf(feeType));
		params.put("PackageId", String.valueOf(packageId));
		params.put("PageNo", String.valueOf(pagination.getPageIndex()));
		params.put("PageSize", String.valueOf(pagination.getPageSize()));
	}

	@Override
	protected NdPageList<NdProductInfo> parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		List<NdProductInfo> list = new ArrayList<NdProductInfo>();
		JSONArray items = json.optJSONArray("ProductList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			list.add(ProductInfoRequest.toProductInfo(item));
		}
		NdPageList<NdProductInfo> page = new NdPageList<NdProductInfo>();
		page.setList(list);
		page.setPagination(pagination);
		page.setTotalCount(json.optInt("TotalCount"));
		return page;
	}
}
