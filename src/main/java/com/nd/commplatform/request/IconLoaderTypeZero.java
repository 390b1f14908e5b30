/*
 * Lazily created shared IconLoader whose requests send icon type 0; getInstance returns that same
 * object after the first call.
 */
package com.nd.commplatform.request;

public class IconLoaderTypeZero extends IconLoader {
	private static IconLoaderTypeZero instance = null;

	protected IconLoaderTypeZero() {}

	public static IconLoaderTypeZero getInstance() {
		if (instance == null) {
			instance = new IconLoaderTypeZero();
		}
		return instance;
	}

	@Override
	int getIconType() {
		return 0;
	}
}
