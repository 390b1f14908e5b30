/*
 * Parcelable analytics event: a millisecond timestamp, id, action, label and int value, with
 * isLegal checking the strings before use.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.CustomEventCreator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义事件
 */
public class NdCustomEvent implements Parcelable {

	public static final Parcelable.Creator<NdCustomEvent> CREATOR = new CustomEventCreator();

	public long mTime;
	public String mId;
	public String mAction;
	public String mLabel;
	public int mValue;
	
	/**
	 * Accepts only ASCII digits and letters. Any other char, such as '-', '_' or a Chinese
	 * character, makes it return false.
	 */
	private static boolean isLegalCh(String s) {
		String temps = s;
		for (int i = 0; i < temps.length(); i++) {
			char c = temps.charAt(i);
			if (('0' <= c) && (c <= '9') || ('a' <= c) && (c <= 'z')
					|| ('A' <= c) && (c <= 'Z')) {
				continue;
			}
			return false;
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return 用户对应的行为
	 */
	public String getAction() {
		return mAction;
	}

	/**
	 * @return 事件格式化时间
	 */
	public String getFormatTime() {
		// Formats only the date, in the default time zone; for example, 86400000 ms gives
		// 1970-01-02 in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(new Date(mTime));
	}

	/**
	 * @return 用于统计分析的敏感事件唯一的识别码。
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @return 加注相关有用信息的的标签类别
	 */
	public String getLabel() {
		return mLabel;
	}

	/**
	 * @return 事件发生的时间，单位ms
	 */
	public long getTime() {
		return mTime;
	}
	
	/**
	 * @return 与动作相关联的数值
	 */
	public int getValue() {
		return mValue;
	}
	
	/**
	 * Requires a non-null id that does not contain the two-character sequence ",;". Action and
	 * label may be null; otherwise, after spaces are removed, each must be at most 15 chars of
	 * ASCII letters and digits. For example, "buy item" becomes "buyitem" and passes, while
	 * "buy-item" fails.
	 */
	public boolean isLegal() {
		boolean ret = false;
		if ((this.mId != null)
				&& (this.mId == null || !this.mId.contains(",;"))) {
			if (mAction != null) {
				// The stripped value is written back to the field, so calling isLegal changes what
				// is later returned and parceled.
				mAction = mAction.replace(" ", "");
				if ((mAction.length() > 15) || (!isLegalCh(mAction))) {
					return false;
				}
			}
			if (mLabel != null) {
				mLabel = mLabel.replace(" ", "");
				if ((mLabel.length() > 15) || (!isLegalCh(mLabel))) {
					return false;
				}
			}
			ret = true;
		}
		return ret;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}

	public void setTime(long time) {
		this.mTime = time;
	}

	public void setValue(int value) {
		this.mValue = value;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mTime);
		dest.writeString(mId);
		dest.writeString(mAction);
		dest.writeString(mLabel);
		dest.writeInt(mValue);
	}
}
