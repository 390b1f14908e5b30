/*
 * Keeps the login name, password and the save-password and auto-login flags, with a check that
 * both credentials are filled in.
 */
package com.nd.commplatform.entry;

public class NdLoginConfig {
	private String mUserName;
	private String mPassword;
	private boolean mSavePassword = false;
	private boolean mAutoLogin = false;

	public String getPassword() {
		return mPassword;
	}

	public String getUserName() {
		return mUserName;
	}

	public boolean isAutoLogin() {
		return mAutoLogin;
	}

	public boolean isSavePassword() {
		return mSavePassword;
	}

	/**
	 * True only when both strings are non-null and non-empty; the name was trimmed on set, but a
	 * password of only spaces still passes.
	 */
	public boolean isValid() {
		return (mUserName != null && mPassword != null &&
				!mUserName.equals("") && !mPassword.equals(""));
	}

	public void setAutoLogin(boolean autologin) {
		this.mAutoLogin = autologin;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public void setSavePassword(boolean savePassword) {
		this.mSavePassword = savePassword;
	}

	public void setUserName(String userName) {
		// Trimming stores "  u1 " as "u1" and turns a blank name into "", which then fails
		// isValid.
		if(userName != null){
			userName = userName.trim();
		}
		this.mUserName = userName;
	}
}
