package belvivik;

import android.content.Context;

import java.net.URLEncoder;

/**
 * Builds the POST body of a statistics request: the app id, app key, action, protocol version and
 * the request's own JSON as Content, form-encoded in UTF-8
 * (AppId=..&AppKey=..&Act=..&ProtoVer=..&Content=..).
 */
public class RequestPayloadBuilder {
	private static final String TAG = RequestPayloadBuilder.class.getSimpleName();

	private int appId;
	private String appKey;
	private int actionCode;
	private int protocolVersion;
	private String payload = "";

	public RequestPayloadBuilder(Context context, int appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public byte[] build() {
		try {
			String body = "AppId=" + appId + "&AppKey=" + URLEncoder.encode(appKey, "UTF-8")
					+ "&Act=" + actionCode + "&ProtoVer=" + protocolVersion
					+ "&Content=" + URLEncoder.encode(payload, "UTF-8");
			return body.getBytes("UTF-8");
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
			return new byte[0];
		}
	}
}
