package com.nd.commplatform.request;

/**
 * The answer to a status check of a user with a tag: the state the server gives.
 */
public class StatusCheckResult {
	private int status;

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
