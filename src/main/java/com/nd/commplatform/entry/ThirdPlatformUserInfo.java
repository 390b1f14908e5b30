/*
 * Mutable holder for one third-party platform user: id, nickname, icon URL and an isInvite flag
 * that starts false. The flag uses the boolean bean names isInvite and setInvite, and the other
 * fields use plain getters and setters.
 */
package com.nd.commplatform.entry;

/**
 * 第三方资料
 * 
 */

public class ThirdPlatformUserInfo {
	
	private String iconUrl;
	private String id;
	private boolean isInvite;
	private String nickName;

	public String getIconUrl() {
		return iconUrl;
	}
	public String getId() {
		return id;
	}
	public String getNickName() {
		return nickName;
	}
	public boolean isInvite() {
		return isInvite;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setInvite(boolean isInvite) {
		this.isInvite = isInvite;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
