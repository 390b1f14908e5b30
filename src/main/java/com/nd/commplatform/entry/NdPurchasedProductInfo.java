/*
 * Describes one product the user has bought (id, name, fee type and authorization details) and
 * passes it between components as a Parcelable. setFeeType keeps only the three lowest flag bits.
 * The fields are public, so assigning them directly skips that masking. writeToParcel writes the
 * fields in a fixed order that the static CREATOR reads back.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdPurchasedProductInfoCreator;

/**
 * 已购买产品信息
 * 
 */
public class NdPurchasedProductInfo implements Parcelable {

	// 产品ID
	public String productId;
	// 计费类型
	public int feeType;
	// 产品认证信息
	public NdProductAuthInfo productAuthInfo;
	
	public String productName;

	public NdPurchasedProductInfo() {
		this.feeType = 0;
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// The order is id, name, fee type, then auth info; the name is written second even though
		// it is declared last.
		out.writeString(productId);
		out.writeString(productName);
		out.writeInt(feeType);
		out.writeParcelable(productAuthInfo, 0);
	}

	/**
	 * 得到计费类型
	 * @return
	 */
	public int getFeeType() {
		return feeType;
	}

	/**
	 * 得到产品认证参数
	 * @return
	 */
	public NdProductAuthInfo getProductAuthInfo() {
		return productAuthInfo;
	}

	/**
	 * 得到产品ID
	 * @return
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * 设置计费方式，只保留低三位标志
	 * @param feeType
	 */
	public void setFeeType(int feeType) {
		// Same result as feeType & 7: an input of 10 (binary 1010) keeps only bit 2 and stores 2.
		int type = 0;
		if ((feeType & 1) != 0 ) {
			type |= 1;
		} 
		if ((feeType & 2) != 0 ) {
			type |= 2;
		}
		if ((feeType & 4) != 0 ) {
			type |= 4;
		}
		this.feeType = type;
	}

	/**
	 * 设置认证信息
	 * @param productAuthInfo
	 */
	public void setProductAuthInfo(NdProductAuthInfo productAuthInfo) {
		this.productAuthInfo = productAuthInfo;
	}

	/**
	 * 设置产品ID
	 * @param productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * 得到产品名字
	 * @return
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * 设置产品名字
	 * @param productName
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	public static final Parcelable.Creator<NdPurchasedProductInfo> CREATOR = new NdPurchasedProductInfoCreator();
}
