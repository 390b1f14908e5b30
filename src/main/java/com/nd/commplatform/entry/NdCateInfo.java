package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.CateInfoCreator;

/**
 * A goods category: id, then name.
 */
public class NdCateInfo implements Parcelable {

	public static final Parcelable.Creator CREATOR = new CateInfoCreator();

	public String cateId;
	public String cateName;

	public String getCateId() {
		return cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cateId);
		dest.writeString(cateName);
	}
}
