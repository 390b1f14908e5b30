/*
 * Builds a pay-for-another request: the constructor fixes the goods details, addRequest appends
 * one serial and requester pair per call, and toJSONObject turns everything into JSON. Pairs must
 * be added before toJSONObject, which reads the list when called.
 */
package com.nd.commplatform.entry;

import java.text.DecimalFormat;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdPayForAnotherRequest
{
	/**
	 * One serial and requester pair, which becomes one entry of the "RequestInfo" array.
	 */
	class RequestInfo {
		public String cooOrderSerial;
		public String requestUin;
		public RequestInfo(String aSerial, String aRequestUin) {
			cooOrderSerial = aSerial;
			requestUin = aRequestUin;
		}
	}
	
    private String mGoodsId;
    private String mGoodsName;
    private double mGoodsPrice;
    private double mGoodsOrginalPrice;
    private int mGoodsCount;
    private String mPayDescription;
    private String mRequestText;
    private Vector<RequestInfo> mRequestInfo;
    
    public NdPayForAnotherRequest(String aGoodsId, String aGoodsName, double aGoodsPrice, double aGoodsOrginalPrice, 
			int aGoodsCount, String aPayDescription, String aRequestText) {
		mGoodsId = aGoodsId;
		mGoodsName = aGoodsName;
		mGoodsPrice = aGoodsPrice;
		mGoodsOrginalPrice = aGoodsOrginalPrice;
		mGoodsCount = aGoodsCount;
		mPayDescription = aPayDescription;
		mRequestText = aRequestText;
	}
    
    public void addRequest(String aSerial, String aRequestUin) {
    	// Created on the first call, so the list stays null until a request is added.
    	if (mRequestInfo == null) {
    		mRequestInfo = new Vector<NdPayForAnotherRequest.RequestInfo>();
    	}
    	mRequestInfo.add(new RequestInfo(aSerial, aRequestUin));
    }
    
    public JSONObject toJSONObject() throws JSONException{
		JSONObject answer = new JSONObject();
		JSONArray array = new JSONArray();
		// A null list counts as zero entries and yields an empty "RequestInfo" array.
		int count = (mRequestInfo == null) ? 0 : mRequestInfo.size();
		for (int i = 0; i < count; ++i) {
			RequestInfo item = mRequestInfo.elementAt(i);
			JSONObject value = new JSONObject();
			value.put("CooOrderSerial", item.cooOrderSerial);
			value.put("RequestUin", item.requestUin);
			array.put(value);
		}
		// Prices go out as strings with exactly two decimals, so 5 becomes "5.00" and 0.5 becomes
		// "0.50", while GoodsCount is put as a plain number.
		DecimalFormat df = new DecimalFormat("0.00");
		answer.put("RequestInfo", array);
		answer.put("GoodsId", mGoodsId);
		answer.put("GoodsName", mGoodsName);
		answer.put("GoodsPrice", df.format(mGoodsPrice));
		answer.put("GoodsOrginalPrice", df.format(mGoodsOrginalPrice));
		answer.put("GoodsCount", mGoodsCount);
		answer.put("PayDescription", mPayDescription);
		answer.put("RequestText", mRequestText);
		return answer;
	}

}
