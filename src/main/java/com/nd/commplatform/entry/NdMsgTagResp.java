package com.nd.commplatform.entry;

/**
 * The server's answer to a message tag: its error code and text.
 */
public class NdMsgTagResp {
	private String errorCode;
	private String errorText;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
}
