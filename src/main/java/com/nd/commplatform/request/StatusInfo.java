/*
 * Result of an operation: a success flag, a message and an int value, each set on its own; success
 * defaults to false and value to zero until set.
 */
package com.nd.commplatform.request;

public class StatusInfo {
	private boolean success;
	private String message;
	private int value;
	
	/**
	 * 设置消息内容
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * 设置操作是否成功
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	/**
	 * 获取是否成功
	 * @return true：成功
	 */
	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * 获取消息内容
	 * @return 消息
	 */
	public String getMessage() {
		return message;
	}


	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
