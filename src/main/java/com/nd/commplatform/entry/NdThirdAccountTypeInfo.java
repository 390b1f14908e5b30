/*
 * Plain holder for a third-party account type: its display name, numeric type and whether the
 * account has been validated.
 */
package com.nd.commplatform.entry;

/**
 * 第三方平台账号类型信息
 *
 */
public class NdThirdAccountTypeInfo {

	private String accountName;
	private int accountType;
	/**
	 * Defaults to true, so an instance made with the no-argument constructor counts as validated
	 * until setValidated(false) is called.
	 */
	private boolean isValidated = true;
	
	public NdThirdAccountTypeInfo() {
	}
	
	/**
	 * The argument order is type first, then name, then the validated flag.
	 */
	public NdThirdAccountTypeInfo(int type, String name, boolean isValidated) {
		this.accountName = name;
		this.accountType = type;
		this.isValidated = isValidated;
	}

	/**
	 * 账号名
	 * @return
	 */
	public String getAccountName() {
		return accountName;
	}
	
	/**
	 * 账号类型
	 * @return
	 */
	public int getAccountType() {
		return accountType;
	}
	
	/**
	 * 当前平台账号是否验证
	 * @return
	 */
	public boolean isValidated() {
		return isValidated;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public void setValidated(boolean isValidated) {
		this.isValidated = isValidated;
	}
	
}
