/*
 * Holds one third-party authorization platform's type, name, check code and login mode. Only the
 * four-argument constructor sets these fields, since there are no setters. The no-argument
 * constructor leaves the strings null and the login mode 0, which matches neither LOGIN_BY_CLIENT
 * nor LOGIN_BY_SERVER.
 */
package com.nd.commplatform.entry;

/**
 * 第三方授权平台
 * 
 */
public class NdThirdPartyPlatform {
	
	public static final int LOGIN_BY_CLIENT = 1;
	public static final int LOGIN_BY_SERVER = 2;
	
	private String mPlatformType;	// 协议类型
	private String mPlatformName;	// 协议名称
	private String mCheckSum;		// 验证码
	private int mClientLogin;		// 登陆方式
	
	public NdThirdPartyPlatform() {
		// Do nothing.
	}
	
	public NdThirdPartyPlatform(String type, String name, String checkSum, int aLogin) {
		mPlatformType = type;
		mPlatformName = name;
		mCheckSum = checkSum;
		mClientLogin = aLogin;
	}
	
	public String getCheckSum() {
		return mCheckSum;
	}
	
	public int getLoginType() {
		return mClientLogin;
	}
	
	public String getName() {
		return mPlatformName;
	}
	
	public String getType() {
		return mPlatformType;
	}

}
