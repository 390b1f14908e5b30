/*
 * Lazily created shared IconLoader whose requests send icon type 1; getInstance returns that same
 * object after the first call.
 */
package com.nd.commplatform.request;

public class IconLoaderTypeOne extends IconLoader {

	private static IconLoaderTypeOne instance = null;

	protected IconLoaderTypeOne() {}

	public static IconLoaderTypeOne getInstance() {
		if (instance == null) {
			instance = new IconLoaderTypeOne();
		}
		return instance;
	}

	@Override
	int getIconType() {
		return 1;
	}
}
