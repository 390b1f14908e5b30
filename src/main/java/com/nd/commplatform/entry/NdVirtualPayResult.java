package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdVirtualPayResultCreator;

/**
 * Parcelable purchase result: whether the purchase can succeed, an error code and description, and
 * the order serial. errorCode starts at 0 and canBuy starts false.
 */
public class NdVirtualPayResult implements Parcelable {
	
	public static final Creator<NdVirtualPayResult> CREATOR = new NdVirtualPayResultCreator();
	
	public boolean canBuy;					//购买能否购买成功
	public String errDesc;					//购买失败后字符串描述
	public int errorCode = 0;				//购买失败的返回值
	public String orderSerial;				//购买的订单号

	public int describeContents() {
		return 0;
	}

	public String getErrDesc() {
		return errDesc;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getOrderSerial() {
		return orderSerial;
	}

	public boolean isCanBuy() {
		return canBuy;
	}

	public void setCanBuy(boolean canBuy) {
		this.canBuy = canBuy;
	}

	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setOrderSerial(String orderSerial) {
		this.orderSerial = orderSerial;
	}

	public void writeToParcel(Parcel out, int flags) {
		// canBuy is written as int 1 for true and 0 for false. The rest follow as string, int,
		// string, so a reader must take exactly these four values in this order.
		out.writeInt(canBuy ? 1 : 0);
		out.writeString(errDesc);
		out.writeInt(errorCode);
		out.writeString(orderSerial);
	}
}
