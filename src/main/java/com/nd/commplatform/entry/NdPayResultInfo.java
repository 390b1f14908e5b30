/*
 * Holds a purchase result (success flag, order serial, goods id, name and count, and description)
 * and writes it to an Android Parcel.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdPayResultInfoCreator;

public class NdPayResultInfo implements Parcelable {

	public static final Parcelable.Creator<NdPayResultInfo> CREATOR = new NdPayResultInfoCreator();
	public boolean isSuccess;
	public String orderSerial;
	public String goodsId;
	public String goodsName;
	/**
	 * The count is a double here, so it is parcelled with writeDouble rather than writeInt.
	 */
	public double goodsCount;
	public String payDescription;

	public int describeContents() {
		return 0;
	}

	public double getGoodsCount() {
		return goodsCount;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getOrderSerial() {
		return orderSerial;
	}

	public String getPayDescription() {
		return payDescription;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setGoodsCount(double goodsCount) {
		this.goodsCount = goodsCount;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setOrderSerial(String orderSerial) {
		this.orderSerial = orderSerial;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The success flag goes first as an int, 1 for true and 0 for false, then serial, goods
		// id, name, count and description; a reader must keep this order.
		dest.writeInt(isSuccess ? 1 : 0);
		dest.writeString(orderSerial);
		dest.writeString(goodsId);
		dest.writeString(goodsName);
		dest.writeDouble(goodsCount);
		dest.writeString(payDescription);
	}

}
