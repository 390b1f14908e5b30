/*
 * Lazily created shared IconLoader whose requests send icon type 8; getInstance returns that same
 * object after the first call.
 */
package com.nd.commplatform.request;

public class IconLoaderTypeEight extends IconLoader {

	private static IconLoaderTypeEight instance = null;

	protected IconLoaderTypeEight() {}

	public static IconLoaderTypeEight getInstance() {
		if (instance == null) {
			instance = new IconLoaderTypeEight();
		}
		return instance;
	}

	@Override
	int getIconType() {
		return 8;
	}
}
