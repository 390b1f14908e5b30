package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdUserMsgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command 412: one page of the users the user has messages with, the newest message of each.
 */
public class UserMsgListRequest extends ServerRequest<NdPageList<NdUserMsgInfo>> {
	private NdPagination pagination;

	public int fetchUserMsgList(NdPagination pagination, Context context, NdCallbackListener<NdPageList<NdUserMsgInfo>> listener) {
		this.pagination = pagination;
		command = 412;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("PageNo", String.valueOf(pagination.getPageIndex()));
		params.put("PageSize", String.valueOf(pagination.getPageSize()));
	}

	@Override
	protected NdPageList<NdUserMsgInfo> parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		List<NdUserMsgInfo> list = new ArrayList<NdUserMsgInfo>();
		JSONArray items = json.optJSONArray("MsgList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			NdUserMsgInfo info = new NdUserMsgInfo();
			NdBaseUserInfo user = new NdBaseUserInfo();
			user.setUin(item.optString("Uin"));
			user.setNickName(item.optString("NickName"));
			user.setCheckSum(item.optString("CheckSum"));
			info.setUserInfo(user);
			NdMsgContent content = new NdMsgContent();
			content.setContent(item.optString("Content"));
			info.setMsgContent(content);
			info.setMsgId(item.optString("MsgId"));
			info.setNewCount(item.optInt("NewCount"));
			info.setSendTime(item.optString("SendTime"));
			list.add(info);
		}
		NdPageList<NdUserMsgInfo> page = new NdPageList<NdUserMsgInfo>();
		page.setList(list);
		page.setPagination(pagination);
		page.setTotalCount(json.optInt("TotalCount"));
		return page;
	}
}
