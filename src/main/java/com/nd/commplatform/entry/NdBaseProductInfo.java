/*
 * Parcelable pair of a product id and its description; the description is stored in payDesc but
 * reached through getDesc and setDesc.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.BaseProductInfoCreator;

/**
 * 商品基本信息
 */
public class NdBaseProductInfo implements Parcelable {
	public String productId;
	public String payDesc;

	public static final Parcelable.Creator<NdBaseProductInfo> CREATOR = new BaseProductInfoCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return 该商品的描述
	 */
	public String getDesc() {
		return payDesc;
	}

	/**
	 * @return 购买商品的唯一标识
	 */
	public String getProductId() {
		return productId;
	}

	public void setDesc(String desc) {
		this.payDesc = desc;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// BaseProductInfoCreator must read productId first and payDesc second to match this order.
		dest.writeString(productId);
		dest.writeString(payDesc);
	}
}
