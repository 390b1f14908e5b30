/*
 * Carries the outcome of a request to use a product: whether use is allowed, an error description,
 * the fee type and the product's authorization details. It is passed between components as a
 * Parcelable. setFeeType keeps only the lowest three flag bits, and writeToParcel sends the fields
 * in a fixed order for the static CREATOR.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdProductUseResultCreator;

public class NdProductUseResult implements Parcelable {

	// 是否提供道具使用服务，如果为真，就是有使用权，否者没有使用权
	public boolean canUse;
	// 错误描述
	public String errDesc;
	// 道具认证信息
	public NdProductAuthInfo productAuthInfo;
	// 扣除费用类型
	public int feeType;
	
	public NdProductUseResult() {
		this.feeType = 0;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// canUse is sent as 1 or 0, followed by the error text, the fee type and the auth info;
		// the reader has to follow the same order.
		out.writeInt(canUse ? 1 : 0);
		out.writeString(errDesc);
		out.writeInt(feeType);
		out.writeParcelable(productAuthInfo, 0);
	}
	
	/**
	 * 得到错误描述
	 * @return
	 */
	public String getErrDesc() {
		return errDesc;
	}

	/**
	 * 得到扣费类型
	 * @return
	 */
	public int getFeeType() {
		return feeType;
	}

	/**
	 * 得到道具的认证信息
	 * @return
	 */
	public NdProductAuthInfo getProductAuthInfo() {
		return productAuthInfo;
	}

	/**
	 * 是否使用成功
	 * @return
	 */
	public boolean isSuccess() {
		return canUse;
	}
	
	/**
	 * 设置使用的错误信息
	 * @param errDesc
	 */
	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	/**
	 * 设置道具扣费类型，只保留低三位标志
	 * @param feeType
	 */
	public void setFeeType(int feeType) {
		// Each of the three low bits is copied separately, so the stored value equals feeType & 7.
		// For example, 13 (binary 1101) keeps bits 1 and 4 and stores 5, and -1 stores 7.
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
	 * 设置产品的认证信息
	 * @param productAuthInfo
	 */
	public void setProductAuthInfo(NdProductAuthInfo productAuthInfo) {
		this.productAuthInfo = productAuthInfo;
	}

	/**
	 * 设置是否可以使用产品
	 * @param canUse
	 */
	public void setSuccess(boolean canUse) {
		this.canUse = canUse;
	}

	public static final Parcelable.Creator<NdProductUseResult> CREATOR = new NdProductUseResultCreator();
}
