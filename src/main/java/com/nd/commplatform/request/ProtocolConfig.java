package com.nd.commplatform.request;

/**
 * Service selector of the account commands 1, 2, 4, 5, 53 and 100.
 */
public class ProtocolConfig {
	public static String encodedValue = ServiceConstants.SERVICE_BASE_URL;
}
