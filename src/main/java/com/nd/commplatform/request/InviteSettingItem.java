/*
 * Wraps the setting's invite flag: reads give false and writes are ignored while the item is
 * hidden.
 */
package com.nd.commplatform.request;

public class InviteSettingItem extends SettingItem {

	public void setInviteEnabled(boolean enabled) {
        if (!isHidden()) {
            setting.setInvite(enabled);
        }
    }

    public boolean isInviteEnabled() {
        return isHidden() ? false : setting.isInvite();
    }

}
