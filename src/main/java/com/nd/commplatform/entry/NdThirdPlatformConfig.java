/*
 * Builds the third-party login URL from a stored primary or backup base URL and also keeps a
 * redirect URL for callers. getUrl picks the base, and makeUrl adds the platform id and type as a
 * query string. getParamString and getParamsList turn the parameter map into UTF-8 form-encoded
 * name=value pairs.
 */
package com.nd.commplatform.entry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NdThirdPlatformConfig {
	
	private String mLoginUrl;
	private String mBackupUrl;
	private String mRedirectUrl;
	
	public NdThirdPlatformConfig(String aUrl, String backupUrl, String aRedirectUrl) {
		mLoginUrl = aUrl;
		mBackupUrl = backupUrl;
		mRedirectUrl = aRedirectUrl;
	}
	
	/**
	 * Encodes each map entry as name=value and joins the pairs with '&' using form encoding, so a
	 * value such as "a b" goes out as "a+b".
	 */
	private static String getParamString(Map<String, String> urlParams) {
		String param = URLEncodedUtils.format(getParamsList(urlParams), "utf-8");
		return param;
	}
	
	private static List<BasicNameValuePair> getParamsList(
			Map<String, String> paraMap) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> na : paraMap.entrySet()) {
			BasicNameValuePair bnvp = new BasicNameValuePair(na.getKey(),na.getValue());
			params.add(bnvp);
		}
		return params;
	}
	
	private String makeUrl(String url, String thirdplatformId, String thirdplatformType) {
		StringBuilder sb = new StringBuilder(128);
		
		// The parameters are iterated from a HashMap, so ThirdplatformId and ThirdplatformType can
		// come out in either order in the query.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ThirdplatformId", thirdplatformId);
		params.put("ThirdplatformType", thirdplatformType);
		
		sb.append(url);
		String paramString = getParamString(params);
		if(url.indexOf('?') >= 0) {
			sb.append('&');
			sb.append(paramString);
		} else {
			sb.append('?');
			sb.append(paramString);
		}      
		return sb.toString();
	}
	
	public String getRedirectUrl(){
		return mRedirectUrl;
	}
	
	/**
	 * The login URL with both ids appended; a null or empty login URL falls back to the backup URL.
	 */
	public String getUrl(String thirdplatformType, String thirdplatformId) {
		// A null or empty login URL both count as missing here, and in that case the backup URL is
		// used unchanged.
		if (!android.text.TextUtils.isEmpty(mLoginUrl)) {
			// getUrl takes the type before the id, but makeUrl takes the id before the type, so
			// the arguments are passed in reverse here to reach the matching parameter names.
			return makeUrl(mLoginUrl, thirdplatformId, thirdplatformType);
		}
		return makeUrl(mBackupUrl, thirdplatformId, thirdplatformType);
	}
}
