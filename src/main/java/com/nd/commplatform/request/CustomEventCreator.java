/*
 * Rebuilds an NdCustomEvent from a Parcel by reading time, id, action, label and value in that
 * order; createFromParcel delegates to readCustomEvent.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdCustomEvent;

public class CustomEventCreator implements Parcelable.Creator{
	public NdCustomEvent readCustomEvent(Parcel in) {
		NdCustomEvent ret = new NdCustomEvent();
		// The long time comes first; reading it with a different width would shift every later
		// field.
		ret.mTime = in.readLong();
		ret.mId = in.readString();
		ret.mAction = in.readString();
		ret.mLabel = in.readString();
		ret.mValue = in.readInt();
		return ret;
	}

	public NdCustomEvent[] newCustomEventArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readCustomEvent(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newCustomEventArray(size);
	}
}
