package com.nd.commplatform.entry;

/**
 * 请求添加好友结果
 *
 */
public class NdRequestAddFriendResult {
	/**
	 * 加入好友成功
	 */
	public static final int RESULT_ADDED = 1;
	/**
	 * 发送验证
	 */
	public static final int RESULT_VALIDATION = 2;
	/**
	 * 已被拒绝添加
	 */
	public static final int RESULT_REFUSE = 3;
	
	private String uin;
	/**
	 * This code is not checked against the RESULT_ constants, so any int is stored.
	 */
	private int resultCode;
	
	/**
	 * 加入好友后的返回结果
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * 好友唯一ID
	 * @return
	 */
	public String getUin() {
		return uin;
	}

	/**
	 * 设置请求返回码
	 * @param resultCode
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * 设置用户
	 * @param uin
	 */
	public void setUin(String uin) {
		this.uin = uin;
	}
}
