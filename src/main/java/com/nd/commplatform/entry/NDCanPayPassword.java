package com.nd.commplatform.entry;

/**
 * Whether the user may set a pay password: 1 yes, 0 no, as the server sends it.
 */
public class NDCanPayPassword {
	private int value;

	public NDCanPayPassword(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
