/*
 * Reads one pay-for-another order from a JSON object into fields that are set only in the
 * constructor and then exposed through getters: requester, application, goods, prices, count,
 * creation time and an integer status.
 */
package com.nd.commplatform.entry;

import org.json.JSONException;
import org.json.JSONObject;

public class NdPayForAnotherOrder
{

	public static final int ORDER_UnProcess = 20; // 未处理
	public static final int ORDER_Success = 21; // 代付成功
	public static final int ORDER_Fail = 22; // 失败
	public static final int ORDER_Invalid = 23; // 失效
	public static final int ORDER_Cancel = 24; // 取消

	private String mUin; // 请求代付人的Id
	private String mNickName; // 请求代付人的昵称
	private String mAppId; // 应用ID
	private String mAppName; // 应用名称
	private String mGoodsId; // 商品ID
	private String mGoodsName; // 商品名字
	/**
	 * Prices and count stay as the raw strings from the reply and are not parsed into numbers.
	 */
	private String mGoodsPrice; // 商品价格/折扣后
	private String mGoodsOrginalPrice; // 原价
	private String mGoodsCount; // 商品数量
	private String mCreateTime; // 发起请求的时间
	private int mOrderStatus; // 提交成功后后台返回的订单状态

	public NdPayForAnotherOrder(JSONObject aObj) throws JSONException
	{
		// Each getString throws JSONException if its key is absent, so the object is built only
		// when all eleven keys are present.
		mUin = aObj.getString("Uin");
		mNickName = aObj.getString("NickName");
		mAppId = aObj.getString("AppId");
		mAppName = aObj.getString("AppName");
		mGoodsId = aObj.getString("GoodsId");
		mGoodsName = aObj.getString("GoodsName");
		mGoodsPrice = aObj.getString("GoodsPrice");
		mGoodsOrginalPrice = aObj.getString("GoodsOrginalPrice");
		mGoodsCount = aObj.getString("GoodsCount");
		mCreateTime = aObj.getString("CreateTime");
		// The status arrives as a string and is parsed, so "21" becomes 21, while a non-numeric
		// value throws NumberFormatException rather than JSONException.
		mOrderStatus = Integer.parseInt(aObj.getString("OrderStatus"));
	}

	public String getAppId()
	{
		return mAppId;
	}
	
	public String getAppName()
	{
		return mAppName;
	}

	public String getCreateTime()
	{
		return mCreateTime;
	}

	public String getGoodsCount()
	{
		return mGoodsCount;
	}

	public String getGoodsId()
	{
		return mGoodsId;
	}

	public String getGoodsName()
	{
		return mGoodsName;
	}

	public String getGoodsOrginalPrice()
	{
		return mGoodsOrginalPrice;
	}

	public String getGoodsPrice()
	{
		return mGoodsPrice;
	}

	public String getNickName()
	{
		return mNickName;
	}

	public int getOrderStatus()
	{
		return mOrderStatus;
	}

	public String getUin()
	{
		return mUin;
	}
}
