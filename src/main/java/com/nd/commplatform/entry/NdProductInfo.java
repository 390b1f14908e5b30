/*
 * Holds one product-list entry (name, category, original and sale price, checksum, unit and fee
 * details) and passes it between Android components as a Parcelable. The id and description come
 * from NdBaseProductInfo through its getters. The fields declared here are public and also have
 * plain getters and setters. writeToParcel writes the fields in a fixed order, and the static
 * CREATOR rebuilds the object from that order, so the two must change together.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdProductInfoCreator;

/**
 * 产品列表信息
 * 
 */
public class NdProductInfo extends NdBaseProductInfo {
	/**
	 * 产品名称
	 */
	public String productName;
	/**
	 * 分类ID
	 */
	public String cateId;
	/**
	 * 原价
	 */
	public double orignPrice;
	/**
	 * 现价
	 */
	public double salePrice;
	/**
	 * 效验值
	 */
	public String checkSum;
	/**
	 * 单位
	 */
	public String unit;
	/**
	 * 计费信息
	 */
	public NdFeeInfo feeInfo;

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are read back by position, so the creator has to read these nine values in
		// exactly this order: two inherited strings, two strings, two doubles, two strings, then
		// the fee info.
		dest.writeString(getProductId());
		dest.writeString(getDesc());
		dest.writeString(productName);
		dest.writeString(cateId);
		dest.writeDouble(orignPrice);
		dest.writeDouble(salePrice);
		dest.writeString(checkSum);
		dest.writeString(unit);
		// writeParcelable stores the class name with the object so the reader can rebuild it; a
		// null feeInfo is written as a null marker.
		dest.writeParcelable(feeInfo, 0);
	}

	/**
	 * 得到cateID
	 * 
	 * @return
	 */
	public String getCateId() {
		return cateId;
	}

	/**
	 * 设置cateID
	 * 
	 * @param cateId
	 */
	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	/**
	 * 得到效验值
	 * 
	 * @return
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * 设置效验值
	 * 
	 * @param checkSum
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * 得到计费信息
	 * 
	 * @return
	 */
	public NdFeeInfo getFeeInfo() {
		return feeInfo;
	}

	/**
	 * 设置计费信息
	 * 
	 * @param feeInfo
	 */
	public void setFeeInfo(NdFeeInfo feeInfo) {
		this.feeInfo = feeInfo;
	}

	/**
	 * 得到原价
	 * 
	 * @return
	 */
	public double getOrignPrice() {
		return orignPrice;
	}

	/**
	 * 设置原价
	 * 
	 * @param orignPrice
	 */
	public void setOrignPrice(double orignPrice) {
		this.orignPrice = orignPrice;
	}

	/**
	 * 得到产品名称
	 * 
	 * @return
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * 设置产品名称
	 * 
	 * @param productName
	 *            产品名称
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * 得到现价
	 * 
	 * @return
	 */
	public double getSalePrice() {
		return salePrice;
	}

	/**
	 * 设置现价
	 * 
	 * @param salePrice
	 */
	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}

	/**
	 * 得到单位
	 * 
	 * @return
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * 设置单位
	 * 
	 * @param unit
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Android finds this static field by name when unparceling; NdProductInfoCreator does the
	 * rebuilding.
	 */
	public static final Parcelable.Creator<NdProductInfo> CREATOR = new NdProductInfoCreator();
}
