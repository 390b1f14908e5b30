package com.nd.commplatform.entry;

public enum NdLoginStatus {
	AccountLogin, GuestLogin, NotLogin
}
