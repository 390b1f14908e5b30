/*
 * Describes an icon by id, checksum, size class and optional bitmap, and writes all of it to an
 * Android Parcel; the setter limits the size class to the four named values.
 */
package com.nd.commplatform.entry;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdIconCreator;

public class NdIcon implements Parcelable {
	public static final String CHECKSUM_null = "ffffffffffffffffffffffffffffffff";
	
	public static final Parcelable.Creator<NdIcon> CREATOR = new NdIconCreator();
	/**
	 * Starts at 1, the same value as ICON_DIMENSION_SMALL.
	 */
	public int dimension = 1;
	public String iconId;
	public String checkSum;
	public Bitmap img;
	public boolean cached = true;
	
	public NdIcon() {
		super();
	}

	public int describeContents() {
		return 0;
	}

	public String getCheckSum() {
		return checkSum;
	}
	
	public int getDimension() {
		return dimension;
	}
	
	public String getId() {
		return iconId;
	}

	public Bitmap getImg() {
		return img;
	}

	public boolean isCached() {
		return cached;
	}
	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public static final int ICON_DIMENSION_TINY = 0;
	public static final int ICON_DIMENSION_SMALL = 1;
	public static final int ICON_DIMENSION_MIDDLE = 2;
	public static final int ICON_DIMENSION_BIG = 3;

	/**
	 * Only 0 to 3 are accepted; any other value, such as 7, matches no case and leaves the current
	 * dimension unchanged.
	 */
	public void setDimension(int dimension) {
		switch (dimension) {
		case ICON_DIMENSION_TINY:
		case ICON_DIMENSION_SMALL:
		case ICON_DIMENSION_MIDDLE:
		case ICON_DIMENSION_BIG:
			this.dimension = dimension;
			break;
		}
	}

	public void setId(String id) {
		this.iconId = id;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	/**
	 * Order is dimension, id, checksum, bitmap, cached; the boolean is written as an int, 1 for
	 * true and 0 for false, so the reading side must convert it back and keep this order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dimension);
		dest.writeString(iconId);
		dest.writeString(checkSum);
		dest.writeParcelable(img, 0);
		dest.writeInt(cached ? 1 : 0);
	}
}
