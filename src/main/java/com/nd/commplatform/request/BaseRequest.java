/*
 * Base for request classes: it holds the context and listener a subclass sets before sending, and
 * turns a reply into one listener callback through notifyResult or its four aliases. checkAccess
 * adds a caller check based on the call stack.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;

import org.json.JSONObject;

public class BaseRequest<T> {
	private boolean accessGranted = true;
	protected final String tag = getClass().getSimpleName();
	protected Context context;
	protected NdCallbackListener<T> listener;
	
	/**
	 * Compares the first 19 characters of the class names of the top `level` frames with those of
	 * frame 0, which is this method. One mismatch clears accessGranted, and nothing sets it back
	 * to true. A stack shallower than `level` is not checked.
	 */
	private void checkStackDepth(int level) {
		StackTraceElement[] stackArray = new Throwable().getStackTrace();
		if (stackArray.length >= level) {
			String name0 = stackArray[0].getClassName().substring(0, 19);
			for (int i = 0; i < level; i++) {
				String subName = stackArray[i].getClassName().substring(0, 19);
				if (!subName.equals(name0)) {
					accessGranted = false;
					break;
				}
			}
		}
	}
	
	/**
	 * The reply's "Result" text is set on the listener before the code, which ResultCodes
	 * converts. Raw code 2 also fires onSessionInvalid. A null or destroyed listener gets nothing.
	 */
	protected void notifyResult(PacketParser parser, int error, T result) {
		String resultDesc = "";
		if (parser != null) {
			JSONObject json = parser.parseJson();
			if (json != null) {
				resultDesc = json.optString("Result", "");
			}

		}
		if ((listener != null) && (!listener.isDestroy())) {
			listener.setResult(resultDesc);
			int code = ResultCodes.convert(error);
			listener.callback(code, result);
			if(error == 2){
				NdMiscCallbackListener.onSessionInvalid();
			}
		}
	}
	
	// The names the requests report their result by.
	protected void onResult(PacketParser parser, int error, T result) {
		notifyResult(parser, error, result);
	}

	protected void finish(PacketParser parser, int error, T result) {
		notifyResult(parser, error, result);
	}

	protected void deliverResult(PacketParser parser, int error, T result) {
		notifyResult(parser, error, result);
	}

	protected void notifyListener(PacketParser parser, int error, T result) {
		notifyResult(parser, error, result);
	}

	protected boolean checkAccess(int level) {
		checkStackDepth(level);
		if (!accessGranted)
			Log.d(tag, "Access Denied");
		return accessGranted;
	}
}
