/*
 * Parses a reply listing the outcome of each pay-by-another request into an indexed list. The
 * constructor reads the "RequestResultInfo" array once; size and get then give access by position.
 */
package com.nd.commplatform.entry;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdPayByAnotherRequestResultInfo {

	/**
	 * Record of one entry: order serials, requester uin and success flag, fixed at construction.
	 */
	public class NdRequestResultInfo {
		private String mCooOrderSerial;// 请求代付的订单Id
		private String mRequestUin;// 代付人的Id
		private boolean mSucceed;
		private String mOrderSerial;// 提交成功后后台返回的订单号

		public NdRequestResultInfo(String aCooOrderSerial,
				String aRequestUin, String aOrderSerial, boolean aSucceed) {
			mCooOrderSerial = aCooOrderSerial;
			mRequestUin = aRequestUin;
			mOrderSerial = aOrderSerial;
			mSucceed = aSucceed;
		}

		public String getCooOrderSerial() {
			return mCooOrderSerial;
		}

		public String getOrderSerial() {
			return mOrderSerial;
		}

		public String getRequestUin() {
			return mRequestUin;
		}
		
		public boolean isSucceed() {
			return mSucceed;
		}
	}

	private static final long serialVersionUID = 1358438077776538413L;
	private Vector<NdRequestResultInfo> mVector = new Vector<NdPayByAnotherRequestResultInfo.NdRequestResultInfo>();

	public NdPayByAnotherRequestResultInfo(JSONObject aObject)
			throws JSONException {
		// This and each getString below throw JSONException when a key is missing, so one
		// incomplete item aborts the whole parse.
		JSONArray items = aObject.getJSONArray("RequestResultInfo");
		int count = items.length();
		for (int i = 0; i < count; ++i) {
			JSONObject value = items.getJSONObject(i);
			String cooperatorOrderSerial = value.getString("CooOrderSerial");
			String requestUin = value.getString("RequestUin");
			String orderSerial = value.getString("OrderSerial");
			String succeedStr = value.getString("Succeed");
			// Success requires the trimmed value to equal "1"; " 1 " gives true, while "0", "true"
			// or "" give false.
			boolean needPay = succeedStr != null && succeedStr.trim().length() > 0 && succeedStr.trim().equalsIgnoreCase("1");
			mVector.add(new NdRequestResultInfo(cooperatorOrderSerial,
					requestUin, orderSerial, needPay));
		}
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to size()-1.
	 */
	public NdRequestResultInfo get(int index) {
		return mVector.get(index);
	}

	public int size() {
		return mVector.size();
	}
}
