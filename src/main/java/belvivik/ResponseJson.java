package belvivik;

import org.json.JSONObject;

/**
 * The server's answer: a JSON object with Code (0 = success) and Message. isSuccess tells whether
 * the body decoded.
 */
public class ResponseJson {
	private static final String TAG = ResponseJson.class.getSimpleName();

	private boolean success = false;
	private int code = -1;
	private String message = "";

	public ResponseJson(byte[] body) {
		try {
			JSONObject json = new JSONObject(new String(body, "UTF-8"));
			code = json.getInt("Code");
			message = json.optString("Message", "");
			success = true;
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
