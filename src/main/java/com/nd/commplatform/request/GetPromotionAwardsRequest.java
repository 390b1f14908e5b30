/*
 * Fetches promotion awards through the ServerRequest flow with command 1003 and turns the reply
 * into a list of NdAppPromotionAward. parseResult delegates to parseAwards, which makes one award
 * per entry of the Notices array and then fills app and goods details from AppGoodsList.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppPromotionAward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPromotionAwardsRequest extends ServerRequest{
	@Override
	protected void onError(int resultCode) {
		super.onError(resultCode);
	}
	
	@Override
	protected Object parseResult(PacketParser parser) {
		return parseAwards(parser);
	}
	
	@Override
	protected void addParams(HashMap params) {
		super.addParams(params);
	}
	
	protected List<NdAppPromotionAward> parseAwards(PacketParser parser) {
		List<NdAppPromotionAward> result = new ArrayList<NdAppPromotionAward>();
		JSONArray messages = parser.getJsonArray("Notices");
		if (null != messages && messages.length() > 0) {
			int len = messages.length();
			for (int i = 0; i < len; i++) {
				// optString with a default gives an empty message for a missing entry.
				String msg = messages.optString(i, "");
				NdAppPromotionAward award = new NdAppPromotionAward();
				award.setAwardMessage(msg);
				result.add(award);
			}
		}
		// goods entries fill in the awards created from the notices, by position
		JSONArray array = parser.getJsonArray("AppGoodsList");
		if (null != array && array.length() > 0) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject json = array.getJSONObject(i);
					int appId = json.optInt("AppId", 0);
					String appName = json.optString("AppName", "");
					String awardName = json.optString("GoodsName", "");
					int awardCount = json.optInt("AwardCount", 0);
					// Example: 2 notices and 3 goods leave the third good unused; 3 notices and 1
					// good leave awards 2 and 3 with only a message.
					if (result.size() > i) {
						NdAppPromotionAward award = result.get(i); 
						award.setAppId(appId);
						award.setAppName(appName);
						award.setAwardCount(awardCount);
						award.setAwardName(awardName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	public void requestAwards(Context context, NdCallbackListener<List<NdAppPromotionAward>> listener)
	{
		command = 1003;
		type = 0;
		serviceName = ServiceConstants.encodedValueP;
		start(context, listener);
	}
}
