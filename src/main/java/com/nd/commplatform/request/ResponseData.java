package com.nd.commplatform.request;

/**
 * Holds the raw bytes of one answer; NetworkManager fills it before it reports success.
 */
public class ResponseData {
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	void setData(byte[] data) {
		this.data = data;
	}
}
