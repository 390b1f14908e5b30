/*
 * Uploads error records as action 3 with protocol version 1, building the payload with
 * ExceptionReport. The outcome is mapped to a RESULT_CODE and handed back with the same record
 * list to AnalyticsManager2.onRecordsSent, which can then decide what happens to those records.
 */
package belvivik;

import android.content.Context;

import com.nd.analytics.NdAnalyticsDelegate;

import java.util.List;

public class EventUploadRequest extends BaseAnalyticsRequest {
    private static final String TAG = EventUploadRequest.class.getSimpleName();
    private AnalyticsManager2 config;
    private List<ErrorRecord> events;

    public EventUploadRequest(Context context, List<ErrorRecord> records, AnalyticsManager2 config) {
        super(context, config.getAppId(), config.getAppKey());
        this.config = config;
        this.events = records;
    }

    @Override
    public void notifyResult(boolean result, String description) {
        NdAnalyticsDelegate.RESULT_CODE resultCode = result ? NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS: NdAnalyticsDelegate.RESULT_CODE.RESULT_FAIL;
        config.onRecordsSent(resultCode, events);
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
        ExceptionReport report = new ExceptionReport(context, events);
        return report.toString();
    }

    @Override
    protected int getActionType() {
        return 3;
    }
}
