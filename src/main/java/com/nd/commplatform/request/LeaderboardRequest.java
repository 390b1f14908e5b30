package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 512: one page of a leaderboard, as the server sends it.
 */
public class LeaderboardRequest extends ServerRequest<JSONObject> {
	private int pageNo;
	private String pageSize;
	private String leaderBoardId;
	private boolean friendsOnly;

	public int request(int pageNo, String pageSize, String leaderBoardId, boolean friendsOnly, Context context, NdCallbackListener<JSONObject> listener) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.leaderBoardId = leaderBoardId;
		this.friendsOnly = friendsOnly;
		command = 512;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("PageNo", String.valueOf(pageNo));
		params.put("PageSize", pageSize);
		params.put("LeaderBoardId", leaderBoardId);
		params.put("FriendsOnly", friendsOnly ? "1" : "0");
	}

	@Override
	protected JSONObject parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return json;
	}
}
