/*
 * Holds one purchase record (serial, app name, product name, time, count and amount paid) and
 * writes it to an Android Parcel.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdPayRecordCreator;

public class NdPayRecord implements Parcelable{

	public static final Parcelable.Creator<NdPayRecord> CREATOR = new NdPayRecordCreator();
	private String serial;
	private String appName;
	private String productName;
	private String time;
	private int count;
	/**
	 * Kept as a double so fractional amounts survive, and parcelled with writeDouble.
	 */
	private double pay91Bean;
	
	public int describeContents() {
		return 0;
	}
	/**
	 * 获取App名称
	 */
	public String getAppName() {
		return appName;
	}
	/**
	 * 获取购买数量
	 */
	public int getCount() {
		return count;
	}
	/**
	 * 获取支出的币数
	 */
	public double getPay91Bean() {
		return pay91Bean;
	}
	/**
	 * 获取商品名称
	 */
	public String getProductName() {
		return productName;
	}
	/**
	 * 获取订单号
	 */
	public String getSerial() {
		return serial;
	}
	/**
	 * 获取时间
	 */
	public String getTime() {
		return time;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setPay91Bean(double pay91Bean) {
		this.pay91Bean = pay91Bean;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public void setTime(String time) {
		this.time = time;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getSerial());
		dest.writeString(getAppName());
		dest.writeString(getProductName());
		dest.writeString(getTime());
		dest.writeInt(getCount());
		dest.writeDouble(getPay91Bean());
	}
	
}
