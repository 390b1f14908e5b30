/*
 * Holds one pending result value, together with the key it was stored under, for ActionReporter.
 */
package com.nd.commplatform.request;

class PayEntry {
	public int code = 0;
	public int value = 0;
	
	public PayEntry(int key, int val) {
		code = key;
		value = val;
	}
}
