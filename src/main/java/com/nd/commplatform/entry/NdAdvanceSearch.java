/*
 * Criteria for an advanced user search: sex, province and city codes, and an age range. Province
 * and city hold codes, and the two name methods turn them into display names through AreaCsv,
 * which needs an Android Context.
 */
package com.nd.commplatform.entry;

import android.content.Context;

import com.nd.commplatform.widget.AreaCsv;

/**
 * 高级搜索条件
 */
public class NdAdvanceSearch {
	private NdSex sex = NdSex.NULL;
	private String province;
	private String city;
	/**
	 * Both age bounds start at -1 and sex starts at NdSex.NULL. The setters accept any values,
	 * including a begin above the end.
	 */
	private int ageBegin = -1;
	private int ageEnd = -1;

	public int getAgeBegin() {
		return ageBegin;
	}

	public int getAgeEnd() {
		return ageEnd;
	}

	/**
	 * @return 用户所在城市
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return 用户所在城市
	 */
	public String getCityName(Context context) {
		return AreaCsv.getInstance(context).findName(province, city);
	}

	/**
	 * @return 用户所在省份
	 */
	public String getProvince() {
		return province;
	}
	
	/**
	 * @return 用户所在省份
	 */
	public String getProvinceName(Context context) {
		return AreaCsv.getInstance(context).getNameByCode(province);
	}

	/**
	 * @return 用户性别
	 */
	public NdSex getSex() {
		return sex;
	}

	public void setAgeBegin(int ageBegin) {
		this.ageBegin = ageBegin;
	}

	public void setAgeEnd(int ageEnd) {
		this.ageEnd = ageEnd;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setSex(NdSex sex) {
		this.sex = sex;
	}
}
