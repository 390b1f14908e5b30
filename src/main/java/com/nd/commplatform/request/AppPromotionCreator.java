/*
 * Rebuilds an NdAppPromotion from a Parcel through readAppPromotion, reading an int id, four
 * tagged strings, an int award count and two more strings, and supplies typed arrays for newArray.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdAppPromotion;

public class AppPromotionCreator implements Parcelable.Creator{
	public NdAppPromotion readAppPromotion(Parcel in) {
		NdAppPromotion ret = new NdAppPromotion();
		ret.mAppId = in.readInt();
		// Each string comes through readValue, which can yield null, while the id and award count
		// are raw ints; the mix of calls must match the writer call for call.
		ret.mAppName = (String) in.readValue(String.class.getClassLoader());
		ret.mChecksum = (String) in.readValue(String.class.getClassLoader());
		ret.mAward = (String) in.readValue(String.class.getClassLoader());
		ret.mAwardCount = in.readInt();
		ret.mDesc = (String) in.readValue(String.class.getClassLoader());
		ret.mExt = (String) in.readValue(String.class.getClassLoader());
		return ret;
	}
	
	public NdAppPromotion[] newAppPromotionArray(int size) {
		// Returns an array of size null slots for the caller to fill.
		return new NdAppPromotion[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readAppPromotion(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newAppPromotionArray(size);
	}
}
