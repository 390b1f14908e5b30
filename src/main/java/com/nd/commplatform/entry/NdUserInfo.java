/*
 * Parcelable user profile whose setters record which groups of fields were set by OR-ing bits into
 * mask. A valid nickname sets the base-info bit, and a non-null point or emotion sets its own bit.
 * writeToParcel writes the mask first and then every field in a fixed order, and reading the
 * parcel back depends on that order. Province and city codes are turned into display names through
 * the AreaCsv instance for the given context.
 */
package com.nd.commplatform.entry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdUserInfoCreator;
import com.nd.commplatform.widget.AreaCsv;

public class NdUserInfo implements Parcelable {

	public static final Creator<NdUserInfo> CREATOR = new NdUserInfoCreator();
	public String bornDay;
	public String bornMonth;
	public String bornYear;
	public String checkSum;

	public String city;

	public String emotion;
	public String nickName;
	public String point;
	public String province;
	public NdSex sex;
	public String trueName;

	public String uin;

	/**
	 * Bits only accumulate, because setMask ORs them in and nothing here clears them. For example,
	 * setNickName("abc") followed by setPoint("hi") leaves mask at 1 | 2 = 3.
	 */
	public int mask = 0;
	
	public static final int MASK_BASE_INFO = 1;
	public static final int MASK_POINT = 1 << 1;
	public static final int MASK_EMOTION = 1 << 2;

	public int describeContents() {
		return 0;
	}

	public String getBornDay() {
		return bornDay;
	}

	public String getBornMonth() {
		return bornMonth;
	}

	public String getBornYear() {
		return bornYear;
	}

	public String getCheckSum() {
		return checkSum;
	}
	public String getCity() {
		return city;
	}
	/** 得到市的名字 */
	public String getCityName(Context context) {
		// Passes both the province code and the city code to the lookup, province first.
		return AreaCsv.getInstance(context).findName(province, city);
	}

	public String getEmotion() {
		return emotion;
	}

	public int getMask() {
		return mask;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPoint() {
		return point;
	}

	public String getProvince() {
		return province;
	}
	/** 得到省的名字 */
	public String getProvinceName(Context context) {
		return AreaCsv.getInstance(context).getNameByCode(province);
	}

	public NdSex getSex() {
		return sex;
	}

	public String getTrueName() {
		return trueName;
	}

	public String getUin() {
		return uin;
	}

	/** 设置 生日的日 */
	public void setBornDay(String bornDay) {
		this.bornDay = bornDay;
	}

	/** 设置 生日的月 */
	public void setBornMonth(String bornMonth) {
		this.bornMonth = bornMonth;
	}

	/** 设置 生日的年 */
	public void setBornYear(String bornYear) {
		this.bornYear = bornYear;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
	/** 设置 所在城市的代码 */
	public void setCity(String city) {
		this.city = city;
	}

	/** 设置 心情 */
	public void setEmotion(String emotion) {
		this.emotion = emotion;
		// A null emotion is still stored, but the mask is left as it was, so an earlier
		// MASK_EMOTION bit stays set.
		if (null != emotion) {
			setMask(MASK_EMOTION);
		}
	}

	public void setMask(int maskBit) {
		mask = maskBit | mask;
		
	}

	/** 设置 昵称 */
	public void setNickName(String nickName) {
		// A null nickname, an empty one or one over 20 characters is ignored outright, leaving
		// both the old nickname and the mask as they were. For example, a 21-character name
		// changes nothing.
		if (nickName == null || nickName.length() < 1 || nickName.length() > 20) {
			return;
		}
		this.nickName = nickName;
		setMask(MASK_BASE_INFO);
		
	}

	/** 设置 个性签名 */
	public void setPoint(String point) {
		this.point = point;
		if (null != point) {
			setMask(MASK_POINT);
		}
	}

	
	/** 设置 所在省份代码 */
	public void setProvince(String province) {
		this.province = province;
	}

	/** 设置 用户的性别 */
	public void setSex(NdSex sex) {
		this.sex = sex;
	}

	/** 设置 真实姓名 */
	public void setTrueName(String trueName) {
		// Null is stored as an empty string, so trueName is not null after this setter. Code that
		// assigns the public field directly skips this rule.
		this.trueName = trueName == null ? "" : trueName;
	}

	/** 个人雷号 */
	public void setUin(String uin) {
		this.uin = uin;
	}

	/**
	 * The order of these writes is the parcel layout: mask comes first, and sex is written as a
	 * Serializable rather than a string.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mask);
		out.writeString(uin); // 用户的雷号
		out.writeString(nickName); // 昵称，长度为1-20个字符
		out.writeString(bornYear); // 出生日期,年
		out.writeString(bornMonth); // 出生日期,月
		out.writeString(bornDay); // 出生日期,日
		out.writeSerializable(sex); // 性别
		out.writeString(trueName); // 用户真实姓名
		out.writeString(province); // 六位省/市/自治区的ID,详细见Area.csv
		out.writeString(city); // 六位省/市/自治区的ID,详细见Area.csv
		out.writeString(checkSum); // 用户校验码
		out.writeString(point); // 个性化签名
		out.writeString(emotion); // 心情
	}

}
