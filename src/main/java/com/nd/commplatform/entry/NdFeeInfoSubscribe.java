/*
 * Parcelable subscription terms: the most uses allowed per user within the subscription period,
 * and that period's length, stored as two ints without checks.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.FeeInfoSubscribeCreator;

public class NdFeeInfoSubscribe implements Parcelable {
	public int authCntPerGoods;
	public int timeLong;
	
	public static final Parcelable.Creator<NdFeeInfoSubscribe> CREATOR = new FeeInfoSubscribeCreator();

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 获取 单个用户在订阅期限内的最大消费次数
	 * 
	 * @return 单个用户在订阅期限内的最大消费次数
	 */
	public int getAuthCntPerGoods() {
		return authCntPerGoods;
	}
	
	/**
	 * 获取 订阅的有效期限
	 * 
	 * @return 订阅的有效期限
	 */
	public int getTimeLong() {
		return timeLong;
	}
	
	/**
	 * 单个用户在订阅期限内的最大消费次数
	 * 
	 * @param cntPerGoods 最大消费次数
	 */
	public void setAuthCntPerGoods(int cntPerGoods) {
		this.authCntPerGoods = cntPerGoods;
	}
	
	/**
	 * 订阅的有效期限
	 * 
	 * @param timeLong 有效期限
	 */
	public void setTimeLong(int timeLong) {
		this.timeLong = timeLong;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// FeeInfoSubscribeCreator must read authCntPerGoods before timeLong to match this order.
		dest.writeInt(authCntPerGoods);
		dest.writeInt(timeLong);
	}
}
