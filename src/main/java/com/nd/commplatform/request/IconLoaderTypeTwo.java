/*
 * Lazily created shared IconLoader whose requests send icon type 2; getInstance returns that same
 * object after the first call.
 */
package com.nd.commplatform.request;

public class IconLoaderTypeTwo extends IconLoader {

	private static IconLoaderTypeTwo instance = null;

	protected IconLoaderTypeTwo() {}

	public static IconLoaderTypeTwo getInstance() {
		if (instance == null) {
			instance = new IconLoaderTypeTwo();
		}
		return instance;
	}

	@Override
	int getIconType() {
		return 2;
	}
}
