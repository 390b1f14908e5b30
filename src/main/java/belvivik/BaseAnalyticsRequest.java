/*
 * Shared base for the analytics API requests. getBody wraps a subclass's JSON in an envelope from
 * RequestPayloadBuilder, with the app id, app key, the subclass's action type and its protocol
 * version. onResponseReceived judges a reply in two stages, first the HTTP status and then
 * ResponseJson, and ends with exactly one notifyResult call. That call is how subclasses report
 * back to AnalyticsManager2.
 */
package belvivik;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public abstract class BaseAnalyticsRequest extends HttpRequestTask {
    private static final String TAG = BaseAnalyticsRequest.class.getSimpleName();

	protected Context context;
	/**
	 * Passed to RequestPayloadBuilder as its second argument.
	 */
	private int actionCode = -1;
    private String appKey="";
	
	public BaseAnalyticsRequest(Context context, int actionCode, String appKey) {
		super(context);
		this.context = context;
		this.actionCode = actionCode;
		this.appKey = appKey;
	}
	
    @Override
    public void onResponseReceived(int statusCode, byte[] responseBody, String encoding) {
        boolean successStatus = isSuccessStatus(statusCode);
        boolean result = false;
        String description = "";
        // A non-2xx status includes 0, which HttpRequestTask sets on abort, exhausted retries or a
        // length mismatch.
        if (!successStatus) {
            Log.d("91Analytics", "Fail Http Action:" + statusCode);
            if (responseBody != null) {
                try {
                    // encoding is the response charset, or UTF-8 when none was read. An unknown
                    // charset name throws and is only printed.
                    String body = new String(responseBody, encoding);
                    AnalyticsManager.logVerbose(TAG, body);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On an HTTP failure the description is always empty.
            notifyResult(false, description);
            return;
        }
        ResponseJson json = new ResponseJson(responseBody);
        if (json.isSuccess()) {
            int code = json.getCode();
            // A reply counts as success only when it decodes and its code is 0.
            if (isSuccessCode(code)) {
                result = true;
                description = json.getMessage();
                AnalyticsManager.logVerbose(TAG, description);
            } else {
                Log.d("91Analytics", "Fail Action:" + getActionType() + ",Error Code:"
                        + code);
            }
        } else {
            Log.d("91Analytics", "Fail decode Action: " + getActionType());
        }
        // Even on failure this passes the server message, not the empty description.
        notifyResult(result, json.getMessage());
    }

    public abstract void notifyResult(boolean result, String description);

    protected final boolean isSuccessCode(int code) {
        return code == 0;
    }

    @Override
    public final byte[] getBody() {
        RequestPayloadBuilder builder = new RequestPayloadBuilder(context, actionCode, appKey);
        // Overrides the builder's action code with the subclass's action type before the payload
        // is added.
        builder.setActionCode(getActionType());
        builder.setProtocolVersion(getProtocolVersion());
        String body = getPayloadJson();
        AnalyticsManager.logVerbose(TAG, body);
        builder.setPayload(body);
        return builder.build();
    }

    protected abstract int getActionType();
    protected abstract int getProtocolVersion();

    /**
     * The default empty payload is used by subclasses that do not override it.
     */
    protected String getPayloadJson() {
        return "";
    }
}
