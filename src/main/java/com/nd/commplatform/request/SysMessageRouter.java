/*
 * Sends a message with actions to the button frame and any other message to the plain detail
 * frame.
 */
package com.nd.commplatform.request;

public class SysMessageRouter {

	public static void route(TagPanel value) {
		if (value.hasActions()) {
			SysMessageButtonFrame.open(value);
		} else {
			SysMessageDetailFrame.open(value);
		}
	}
}
