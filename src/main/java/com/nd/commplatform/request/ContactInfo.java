/*
 * Extends the user record with a remark that starts as an empty string. Its clone copies the
 * listed profile fields and the remark into a new ContactInfo.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdUserInfo;

public class ContactInfo extends NdUserInfo implements Cloneable {

    private String remark;

    public ContactInfo() {
    	remark = "";
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String r) {
        remark = r;
    }

    @Override
    protected Object clone() {
        ContactInfo info = new ContactInfo();
        info.setBornDay(getBornDay());
        info.setBornMonth(getBornMonth());
        info.setBornYear(getBornYear());
        info.setCheckSum(getCheckSum());
        info.setCity(getCity());
        info.setEmotion(getEmotion());
        info.setNickName(getNickName());
        info.setPoint(getPoint());
        info.setProvince(getProvince());
        info.setRemark(getRemark());
        info.setSex(getSex());
        info.setTrueName(getTrueName());
        info.setUin(getUin());
        return info;
    }
}
