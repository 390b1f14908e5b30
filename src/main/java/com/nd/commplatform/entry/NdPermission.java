/*
 * Groups account permission settings: an int password flag plus pay-password and add-friend
 * objects, each with a getter and setter.
 */
package com.nd.commplatform.entry;

public class NdPermission {
	/**
	 * Starts at 1; the two object settings stay null until their setters are called.
	 */
	private int									mCanPassword = 1;
	private NDCanPayPassword							mCanPayPassword;
	
	private NdAddFriendPermission	addFriendPermission;

	public NdAddFriendPermission getAddFriendPermission() {
		return addFriendPermission;
	}

	public int getCanPassword() {
		return mCanPassword;
	}

	public NDCanPayPassword getCanPayPassword() {
		return mCanPayPassword;
	}

	public void setAddFriendPermission(NdAddFriendPermission addFriendPermission) {
		this.addFriendPermission = addFriendPermission;
	}

	public void setCanPassword(int aPwd) {
		mCanPassword = aPwd;
	}
	
	public void setCanPayPassword(NDCanPayPassword aPwd) {
		mCanPayPassword = aPwd;
	}

}
