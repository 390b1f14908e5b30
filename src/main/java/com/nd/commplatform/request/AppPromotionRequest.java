/*
 * Fetches a list of promoted apps from the server and turns it into NdAppPromotion objects.
 * requestPromotions stores the display limit and context, sets command, type and service name,
 * then starts the request. addParams sends the limit as MaxDisplay, clamped at zero. parseResult
 * reads the "AppList" array, drops entries whose package is already installed on the device, and
 * fills defaults for missing fields.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppPromotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPromotionRequest extends ServerRequest {
    /**
     * Limit sent to the server as MaxDisplay; negative values go out as 0.
     */
    private int maxDisplay=0;
    /**
     * Set by requestPromotions before start; isAppInstalled needs it while parsing the reply.
     */
    private Context context2;
    /**
     * 检查APP是否已安装。
     * @param packageName 包名
     * @return 已安装返回true
     */
    private boolean isAppInstalled(String packageName){
	// getPackageInfo throws when the package is absent, and any exception here is read as not
	// installed.
	try {  
	       context2.getPackageManager().getPackageInfo(packageName, 0);  
	       return true;  
	  } catch (Exception e) {  
	       return false;  
	  }  
    }

    @Override
    protected Object parseResult(PacketParser parser) {
        return parseAppList(parser);
    }

    public void requestPromotions(Context context, int maxDisplay,
            NdCallbackListener<List<NdAppPromotion>> callback) {
        this.maxDisplay = maxDisplay;
        this.context2=context;
        // Command, type and service name must be set before start, which sends the request with
        // them.
        command = 1001;
        type = 0;
        serviceName = ServiceConstants.encodedValueP;
        start(context, callback);
    }

    @Override
    protected void onError(int status) {
        super.onError(status);
    }

    @Override
    protected void addParams(HashMap params) {
        super.addParams(params);
        // Negative values are clamped: -3 is sent as "0", while 5 is sent as "5".
        params.put("MaxDisplay", String
                .valueOf(maxDisplay < 0 ? 0 : maxDisplay));
    }
    
    protected List<NdAppPromotion> parseAppList(PacketParser parser) {
        List<NdAppPromotion> result = new ArrayList<NdAppPromotion>();
        JSONArray apps = parser.getJsonArray("AppList");
        // A missing or empty AppList yields an empty list, never null.
        if (apps != null && apps.length() > 0) {
            int count = apps.length();
            for (int i = 0; i < count; i++) {
	    	    try {
	    		JSONObject app = apps.getJSONObject(i);

	    		// 不显示已安装的应用如果SoftIdentify不为空
	    		if(!app.isNull("SoftIdentify")){
	    			String packgeName =  app.optString("SoftIdentify", "");
	    			if(!TextUtils.isEmpty(packgeName)){
	    				if(isAppInstalled(packgeName)){//过滤已安装的应用
	    					continue;
	    				}
	    			}
	    		}
	    		
	    		NdAppPromotion promotion = new NdAppPromotion();
	    		
	    		promotion.setAppId(app.optInt("AppId", 0));
	    		promotion.setAppName(app.optString("AppName", ""));
	    		promotion.setIconChecksum(app.optString("CheckSum", ""));
	    		promotion.setAwardName(app.optString("GoodsName", ""));
	    		promotion.setAwardCount(app.optInt("AwardCount", 0));
	    		// The isNull check turns a JSON null into an empty string instead of letting
	    		// optString turn it into the text "null".
	    		if(!app.isNull("Note")){
	    		    promotion.setDesc(app.optString("Note", ""));
	    		} else {
	    		    promotion.setDesc("");
	    		}
	    		
	    		if(!app.isNull("Ext")){
	    		    promotion.setExt(app.optString("Ext", ""));
	    		} else {
	    		    promotion.setExt("");
	    		}

	    		result.add(promotion);
	    	    } catch (JSONException e) {
	    		e.printStackTrace();
	    	    }
            }
        }
        return result;
    }
}
