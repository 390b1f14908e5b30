/*
 * Parcelable record of one purchase: transaction serial, product id and name, current and
 * pre-discount prices, quantity and description. Unlike the other Parcelable entries here, its
 * fields are private, so the getters and setters are the only way in.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.BuyInfoCreator;

public class NdBuyInfo implements Parcelable {
	private String serial; // 本次购买的交易流水号
	private String productId; // 产品ID
	private String productName; // 产品名称
	/**
	 * Both prices are doubles, so amounts such as 0.1 are stored inexactly; each defaults to 0.0.
	 */
	private double productPrice; // 产品价格
	private double productOrginalPrice; // 该产品的打折前价格
	/**
	 * Accepts any int, including zero or a negative value.
	 */
	private int count; // 本次购买产品数量
	private String payDescription; // 该商品的描述

	public static final Parcelable.Creator<NdBuyInfo> CREATOR = new BuyInfoCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCount() {
		return count;
	}

	/**
	 * @return 该商品的描述
	 */
	public String getPayDescription() {
		return payDescription;
	}

	/**
	 * @return 购买商品的唯一标识
	 */
	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public double getProductOrginalPrice() {
		return productOrginalPrice;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public String getSerial() {
		return serial;
	}

	public boolean isValid() {
		return true;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductOrginalPrice(double productOrginalPrice) {
		this.productOrginalPrice = productOrginalPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values are read through the getters, so a subclass that overrides one changes what gets
		// parceled. BuyInfoCreator must read serial, id, name, price, original price, count and
		// description in this order.
		dest.writeString(getSerial());
		dest.writeString(getProductId());
		dest.writeString(getProductName());
		dest.writeDouble(getProductPrice());
		dest.writeDouble(getProductOrginalPrice());
		dest.writeInt(getCount());
		dest.writeString(getPayDescription());
	}
}
