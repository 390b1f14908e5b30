/*
 * Holds a redeemable goods entry: a count, a goods id, a code and a user id, each private behind a
 * getter and setter. Instances can be passed as Parcelables, and the static CREATOR rebuilds them
 * from what writeToParcel writes.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdRedeemGoodsInfoCreator;

/**
 * 兑现商品信息
 * 
 */
public class NdRedeemGoodsInfo implements Parcelable {

	/**
	 * 数额
	 */
	private int goodsCount;
	/**
	 * 数额编号
	 */
	private String goodsId;
	/**
	 * 验证码
	 */
	private String code;
	/**
	 * 用户ID
	 */
	private String userId;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 验证码
	 * 
	 * @return
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 数额
	 * 
	 * @return
	 */
	public int getGoodsCount() {
		return goodsCount;
	}

	/**
	 * 数额编号
	 * 
	 * @return
	 */
	public String getGoodsId() {
		return goodsId;
	}

	/**
	 * 用户ID
	 * 
	 * @return
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 设置验证码
	 * 
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 设置数额
	 * 
	 * @param goodsCount
	 */
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	/**
	 * 设置数额编号
	 * 
	 * @param goodsId
	 */
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * 设置用户ID
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only the goods id and then the count; the code and user id are not put into the
		// parcel.
		dest.writeString(getGoodsId());
		dest.writeInt(getGoodsCount());
	}

	public static final Parcelable.Creator<NdRedeemGoodsInfo> CREATOR = new NdRedeemGoodsInfoCreator();
}
