package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command 201: one page of the user's purchase records in an app.
 */
public class PayRecordListRequest extends ServerRequest<NdPageList<NdPayRecord>> {
	private int appId;
	private int pageNo;
	private int pageSize;

	public int request(int appId, int pageNo, int pageSize, Context context, NdCallbackListener<NdPageList<NdPayRecord>> listener) {
		this.appId = appId;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		command = 201;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("AppId", String.valueOf(appId));
		params.put("PageNo", String.valueOf(pageNo));
		params.put("PageSize", String.valueOf(pageSize));
	}

	@Override
	protected NdPageList<NdPayRecord> parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		List<NdPayRecord> list = new ArrayList<NdPayRecord>();
		JSONArray items = json.optJSONArray("RecordList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			NdPayRecord record = new NdPayRecord();
			record.setSerial(item.optString("Serial"));
			record.setAppName(item.optString("AppName"));
			record.setProductName(item.optString("ProductName"));
			record.setCount(item.optInt("Count"));
			record.setPay91Bean(item.optDouble("Pay", 0));
			record.setTime(item.optString("Time"));
			list.add(record);
		}
		NdPageList<NdPayRecord> page = new NdPageList<NdPayRecord>();
		page.setList(list);
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageNo);
		pagination.setPageSize(pageSize);
		page.setPagination(pagination);
		page.setTotalCount(json.optInt("TotalCount"));
		return page;
	}
}
