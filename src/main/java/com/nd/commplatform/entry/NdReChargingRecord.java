/*
 * Records one recharge entry (serial number, time, type text and amount) and passes it between
 * components as a Parcelable. The fields are private, so they are set and read only through the
 * accessors. writeToParcel also reads them through the getters.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdReChargingRecordCreator;

/**
 * 充值记录
 *
 */
public class NdReChargingRecord implements Parcelable {
	
	/**
	 * 充值流水号
	 */
	private String serial;
	/**
	 * 充值時間
	 */
	private String time;
	/**
	 * 充值描述及类型
	 */
	private String type;
	/**
	 * 充值流水
	 */
	private double beanAmount;
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The order is serial, time, type, then the amount as a double. The creator reads by
		// position, so this order has to stay fixed.
		dest.writeString(getSerial());
		dest.writeString(getTime());
		dest.writeString(getType());
		dest.writeDouble(getBeanAmount());
	}
	
	/**
	 * 充值流水
	 */
	public double getBeanAmount() {
		return beanAmount;
	}

	/**
	 * 充值流水号
	 */
	public String getSerial() {
		return serial;
	}
	
	/**
	 * 充值时间
	 */
	public String getTime() {
		return time;
	}

	/**
	 * 充值描述及类型
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * 设置充值流水
	 * @param beanAmount
	 */
	public void setBeanAmount(double beanAmount) {
		this.beanAmount = beanAmount;
	}
	
	/**
	 * 设置流水号
	 * @param serial
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}

	/**
	 * 设置充值时间
	 * @param time
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 设置充值描述及类型
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	public static final Parcelable.Creator<NdReChargingRecord> CREATOR = new NdReChargingRecordCreator();
}
