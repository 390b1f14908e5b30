package com.nd.commplatform.request;

/**
 * Service selectors of the rank commands (501, 502, 503, 510) and of command 432.
 */
public class ServerConfig {
	public static String rankServer = ServiceConstants.SERVICE_BASE_URL;
	public static String accountServer = ServiceConstants.SERVICE_BASE_URL;
}
