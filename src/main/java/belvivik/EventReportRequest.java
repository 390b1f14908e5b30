/*
 * Uploads stored events as action 2 with protocol version 1, building the payload with
 * FunctionStatReport. The outcome is mapped to a RESULT_CODE and returned with the same event list
 * through AnalyticsManager2.onUploadResult.
 */
package belvivik;

import android.content.Context;

import com.nd.analytics.NdAnalyticsDelegate;

import java.util.List;

public class EventReportRequest extends BaseAnalyticsRequest {

    private AnalyticsManager2 config;
    private List<StoredEvent> events = null;
    
    public EventReportRequest(Context context, List<StoredEvent> events, AnalyticsManager2 config) {
        // Like the other requests, passes the app id into the base constructor's second parameter.
        super(context, config.getAppId(), config.getAppKey());
        this.config = config;
        this.events = events;
    }
    
    @Override
    public void notifyResult(boolean result, String description) {
        NdAnalyticsDelegate.RESULT_CODE resultCode = result ? NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS : NdAnalyticsDelegate.RESULT_CODE.RESULT_FAIL;
        config.onUploadResult(resultCode, events);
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
        return new FunctionStatReport(context, events).toString();
    }

    @Override
    protected int getActionType() {
        return 2;
    }
}
