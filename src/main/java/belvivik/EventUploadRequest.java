package belvivik;

import android.content.Context;

import com.nd.analytics.NdAnalyticsDelegate;

import java.util.List;

/**
 * Uploads error records as action 3 and hands the same list back to the worker with the outcome.
 */
public class EventUploadRequest extends BaseAnalyticsRequest {
    private static final String TAG = EventUploadRequest.class.getSimpleName();
    private Worker config;
    private List<ErrorRecord> events;

    public EventUploadRequest(Context context, List<ErrorRecord> records, Worker config) {
        super(context, config.getActionCode(), config.getAppKey());
        this.config = config;
        this.events = records;
    }

    @Override
    public void notifyResult(boolean result, String description) {
        NdAnalyticsDelegate.RESULT_CODE resultCode = result ? NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS: NdAnalyticsDelegate.RESULT_CODE.RESULT_FAIL;
        config.onErrorsUploaded(resultCode, events);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    protected String getUrl() {
        return "http://funcstatic.example/api.ashx";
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
