/*
 * Mutable name and value string pair; both stay null until their setters are called.
 */
package com.nd.commplatform.request;

public class NameValuePair {
	private String name;
	private String value;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
