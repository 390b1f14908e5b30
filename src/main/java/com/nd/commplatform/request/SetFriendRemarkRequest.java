package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 313: sets the remark the user keeps for a friend.
 */
public class SetFriendRemarkRequest extends ServerRequest<String> {
	private String remark;
	private String friendUin;

	public int setFriendRemark(String remark, String friendUin, Context context, NdCallbackListener listener) {
		this.remark = remark;
		this.friendUin = friendUin;
		command = 313;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("FriendUin", friendUin);
		params.put("Remark", remark);
	}

	@Override
	protected String parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return remark;
	}
}
