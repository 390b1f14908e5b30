/*
 * Sends an AppInfoJson payload and turns a successful reply's message into a parsed ConfigJson. A
 * failed request, a null message or a JSONException all report RESULT_FAIL with a null config
 * through onReportResult.
 */
package belvivik;

import android.content.Context;

import com.nd.analytics.NdAnalyticsDelegate;

import org.json.JSONException;

/**
 * Fetches remote config as action 1 of protocol version 2. The success description is parsed as
 * config JSON.
 */
public class ConfigRequest extends BaseAnalyticsRequest {
    private static final String TAG = ConfigRequest.class.getSimpleName();

    private AnalyticsManager2 config;
    
    public ConfigRequest(Context context, AnalyticsManager2 config) {
        super(context, config.getAppId(), config.getAppKey());
        this.config = config;
    }

    @Override
    public void notifyResult(boolean result, String description) {
        ConfigJson json = null;
        NdAnalyticsDelegate.RESULT_CODE resultCode = NdAnalyticsDelegate.RESULT_CODE.RESULT_FAIL;
        // On an HTTP failure description is "", and on a decode failure it is whatever
        // ResponseJson returns, so both are filtered here by result.
        if (result && description != null) {
            try {
                json = new ConfigJson(description, context);
                json.parseConfig();
                // Reached only when parseConfig does not throw.
                resultCode = NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS;
            } 
            catch (JSONException e) {
                AnalyticsManager.logVerbose(TAG, e.toString());
                // A partly parsed object is discarded, so a failure never passes a config on.
                json = null;
            }
        }
        config.onReportResult(resultCode, json);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    protected String getUrl() {
        return AnalyticsManager2.API_BASE_URL + "api.ashx";
    }

    @Override
    protected int getProtocolVersion() {
        return 2;
    }

    @Override
    protected String getPayloadJson() {
        AppInfoJson payload =  new AppInfoJson(context);
        return payload.toString();
    }

    @Override
    protected int getActionType() {
        return 1;
    }
}
