package com.nd.commplatform.entry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdStrangerUserInfoCreator;
import com.nd.commplatform.widget.AreaCsv;

/**
 * 陌生人信息
 *
 */
public class NdStrangerUserInfo implements Parcelable {
	/**
	 * 用户基础信息
	 */
	public NdBaseUserInfo baseUserInfo;
	/**
	 * 性别
	 */
	public NdSex sex;
	/**
	 * 省
	 */
	public String province;
	/**
	 * 城市
	 */
	public String city;
	/**
	 * 年龄
	 */
	public int age;
	/**
	 * 在线状态
	 */
	public int onlineStatus;

	@Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int arg1) {
		// The order is base info, sex (serialized), province, city, age, status.
		// NdStrangerUserInfoCreator must read the same way.
		dest.writeParcelable(baseUserInfo, 0);
		dest.writeSerializable(sex);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeInt(age);
		dest.writeInt(onlineStatus);
	}

	/**
	 * 获取年龄
	 * @return 年龄
	 */
	public int getAge() {
		return age;
	}

	public NdBaseUserInfo getBaseUserInfo() {
		return baseUserInfo;
	}

	/**
	 * 获取城市码
	 * @return 城市码
	 */
	public String getCity() {
		return city;
	}
	
	/**
	 * 获取城市名字
	 * @param context
	 * @return 城市名字
	 */
	public String getCityName(Context context) {
		// province and city are stored as codes. The name lookup needs both, because a city code
		// is resolved within its province.
		return AreaCsv.getInstance(context).findName(province, city);
	}

	/**
	 * 获取在线状态
	 * @return 在线状态
	 */
	public int getOnlineStatus() {
		return onlineStatus;
	}

	/**
	 * 获取省份码
	 * @return 省份码
	 */
	public String getProvince() {
		return province;
	}
	
	/**
	 * 获取省份名字
	 * @param context
	 * @return 省份名字
	 */
	public String getProvinceName(Context context) {
		return AreaCsv.getInstance(context).getNameByCode(province);
	}

	/**
	 * 获取性别
	 * @return 性别
	 */
	public NdSex getSex() {
		return sex;
	}

	/**
	 * 设置年龄
	 * @param age
	 */
	public void setAge(int age) {
		this.age = age;
	}
	
	public void setBaseUserInfo(NdBaseUserInfo baseUserInfo) {
		this.baseUserInfo = baseUserInfo;

	}

	/**
	 * 设置城市码
	 * @param city
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * 设置在线状态
	 * @param onlineStatus
	 */
	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}
	
	/**
	 * 设置省份码
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * 设置性别
	 * @param sex
	 */
	public void setSex(NdSex sex) {
		this.sex = sex;
	}

	public static final Parcelable.Creator<NdStrangerUserInfo> CREATOR = new NdStrangerUserInfoCreator();
}
