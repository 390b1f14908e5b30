/*
 * Report that adds a Records array of exception entries, each with log, app version and time, to
 * the common report fields.
 */
package belvivik;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReport extends BaseReport {

	private static final String TAG = ExceptionReport.class.getSimpleName();

	private List<? extends ExceptionRecord> records;

	public ExceptionReport(Context c, List<? extends ExceptionRecord> records) {
		super(c);
		this.records = records;
	}

	@Override
	protected void putExtraFields() {
		JSONObject r;
		JSONArray Records = new JSONArray();
		try {
			// A null list still yields an empty Records array, so the key is present unless a put
			// fails.
			if (records != null) {
				for (ExceptionRecord l : records) {
					r = new JSONObject();
					r.put("Log", l.getLog());
					r.put("AppVersion",l.getAppVersion());
					r.put("ExceptionTime", l.getExceptionTime());
					Records.put(r);
				}
			}
			put("Records", Records);
		} catch (JSONException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
	}
}
