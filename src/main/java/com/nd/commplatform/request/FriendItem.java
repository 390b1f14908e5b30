/*
 * One cached friend entry: its uin, a comment string that FriendListCache fills with the server
 * update time, the loaded profile and a sync state from the four constants. Only items in
 * STATE_NORMAL (0) count as loaded. The comment getter and setter turn null into an empty string.
 */
package com.nd.commplatform.request;

public class FriendItem {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_ADDED = 1;
    public static final int STATE_DELETED = 2;
    public static final int STATE_UPDATED = 3;
    private String uin;
    private String comment;
    private ContactInfo info;
    private int state;

    public FriendItem() {
        state = 0;
    }

    public String getUin() {
        return uin;
    }

    public void setState(int s) {
        state = s;
    }

    public void setInfo(ContactInfo contactinfo) {
        info = contactinfo;
    }

    public void setUin(String u) {
        uin = u;
    }

    public String getComment() {
        return comment != null ? comment : "";
    }

    public void setComment(String c) {
        comment = c != null ? c : "";
    }

    public ContactInfo getInfo() {
        return info;
    }

    public int getState() {
        return state;
    }
}
