/*
 * Posts a batch of stored session records to api.ashx with protocol version 1. PageUsageReport
 * builds the payload from the session id and the records. The outcome is mapped to a RESULT_CODE
 * and passed back with the same list to AnalyticsManager2.onLogsSent, so the caller can act on
 * exactly the records that were sent.
 */
package belvivik;

import android.content.Context;

import com.nd.analytics.NdAnalyticsDelegate;

import java.util.List;

/**
 * Uploads session usage as action 4, keyed by the given session id.
 */
public class AppUsageRequest extends BaseAnalyticsRequest {

    private List<StoredSession> usages = null;
    private String sessionId = null;
    private AnalyticsManager2 config;
    
    public AppUsageRequest(Context context, String sessionId, List<StoredSession> records, AnalyticsManager2 config) {
        // The app id fills the base constructor's second parameter, which getBody passes to
        // RequestPayloadBuilder.
        super(context, config.getAppId(), config.getAppKey());
        this.usages = records;
        this.sessionId = sessionId;
        this.config = config;
    }

    @Override
    public void notifyResult(boolean result, String description) {
        NdAnalyticsDelegate.RESULT_CODE resultCode = result ? NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS : NdAnalyticsDelegate.RESULT_CODE.RESULT_FAIL;
        // Hands back the same list object that was uploaded.
        config.onLogsSent(resultCode, usages);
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
        return 1;
    }

    @Override
    protected String getPayloadJson() {
        // Built when getBody runs, which happens once per execute call.
        return new PageUsageReport(context, sessionId, usages).toString();
    }

    @Override
    public int getActionType() {
        return 4;
    }
}
