/*
 * Parcelable limits for a consumable product: a per-user purchase cap, the allowed purchase time
 * periods as strings, and a stock count. The two -1 constants name a value for those counts, while
 * the fields themselves start at 0.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.FeeInfoConsumerCreator;

public class NdFeeInfoConsumer implements Parcelable {
	public int buyLimitPerUser;
	public String[] limitTimePeriod;
	public int stockCount;
	
	public static final int BuyLimitPerUser_Infinity = -1;
	public static final int StockCount_Infinity = -1;

	public static final Parcelable.Creator<NdFeeInfoConsumer> CREATOR = new FeeInfoConsumerCreator();

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 获取 单个用户在一段时间内购买的最大数量
	 * 
	 * @return 单个用户在一段时间内购买的最大数量
	 */
	public int getBuyLimitPerUser() {
		return buyLimitPerUser;
	}
	
	/**
	 * 获取 限定购买时间段
	 * 
	 * @return 限定购买时间段
	 */
	public String[] getLimitTimePeriod() {
		return limitTimePeriod;
	}
	
	/**
	 * 获取 商品库存数量
	 * 
	 * @return 商品库存数量
	 */
	public int getStockCount() {
		return stockCount;
	}
	
	/**
	 * @param buyLimitPerUser 单个用户在一段时间内购买的最大数量
	 */
	public void setBuyLimitPerUser(int buyLimitPerUser) {
		this.buyLimitPerUser = buyLimitPerUser;
	}
	
	/**
	 * @param limitTimePeriod 限定购买时间段
	 */
	public void setLimitTimePeriod(String[] limitTimePeriod) {
		this.limitTimePeriod = limitTimePeriod;
	}
	
	/**
	 * @param stockCount 商品库存数量
	 */
	public void setStockCount(int stockCount) {
		this.stockCount = stockCount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(buyLimitPerUser);
		// limitTimePeriod must be non-null here, or reading .length throws. writeStringArray also
		// writes its own length, so the array size appears twice and FeeInfoConsumerCreator must
		// consume both ints.
		dest.writeInt(limitTimePeriod.length);
		dest.writeStringArray(limitTimePeriod);
		dest.writeInt(stockCount);
	}
}
