package com.nd.commplatform.request;

import com.nd.commplatform.entry.ThirdPlatformUserInfo;

/**
 * The third-party user a friend row shows: its name and portrait address; hidden while it holds
 * none.
 */
public class SettingItem {
	protected ThirdPlatformUserInfo setting;

	public void setValue(ThirdPlatformUserInfo value) {
		setting = value;
	}

	public ThirdPlatformUserInfo getUserInfo() {
		return setting;
	}

	protected boolean isHidden() {
		return setting == null;
	}

	public String getDescription() {
		return isHidden() ? null : setting.getNickName();
	}

	public String getHint() {
		return isHidden() ? null : setting.getIconUrl();
	}
}
