package com.nd.commplatform.request;

import java.util.HashMap;

/**
 * Name and value pairs the server sends.
 */
public class NameValueResult extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
