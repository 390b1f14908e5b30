/*
 * Rebuilds an NdCateInfo from a Parcel by reading the category id and then its name;
 * createFromParcel delegates to readCateInfo.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdCateInfo;

public class CateInfoCreator implements Parcelable.Creator{
	public NdCateInfo readCateInfo(Parcel in) {
		NdCateInfo ret = new NdCateInfo();
		ret.cateId = in.readString();
		ret.cateName = in.readString();
		return ret;
	}

	public NdCateInfo[] newCateInfoArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readCateInfo(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newCateInfoArray(size);
	}
}
