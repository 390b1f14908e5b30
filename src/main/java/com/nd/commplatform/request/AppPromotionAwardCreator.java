/*
 * Rebuilds an NdAppPromotionAward from a Parcel through readAppPromotionAward, mixing raw ints
 * with tagged values, and supplies typed arrays for newArray.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdAppPromotionAward;

public class AppPromotionAwardCreator implements Parcelable.Creator{
	public NdAppPromotionAward readAppPromotionAward(Parcel in) {
		NdAppPromotionAward ret = new NdAppPromotionAward();
		ret.mAppId = in.readInt();
		// readValue reads a type tag before each value, so a string written with writeValue as
		// null comes back as null; the two ints use plain readInt.
		ret.mAppName = (String) in.readValue(String.class.getClassLoader());
		ret.mAwardName = (String) in.readValue(String.class.getClassLoader());
		ret.mAwardCount = in.readInt();
		ret.mAwardMessage = (String) in.readValue(String.class.getClassLoader());
		return ret;
	}
	
	public NdAppPromotionAward[] newAppPromotionAwardArray(int size) {
		// Returns an array of size null slots for the caller to fill.
		return new NdAppPromotionAward[size];
	}
	
	@Override
	public Object createFromParcel(Parcel in) {
		return readAppPromotionAward(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newAppPromotionAwardArray(size);
	}
}
