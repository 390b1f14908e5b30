/*
 * Report that appends stored event records, one JSON object each, to the common fields under
 * Records.
 */
package belvivik;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionStatReport extends BaseReport {

	private static final String TAG = FunctionStatReport.class.getSimpleName();

	private List<StoredEvent> statRecords;

	public FunctionStatReport(Context c, List<StoredEvent> records) {
		super(c);
		this.statRecords = records;
	}

	@Override
	protected void putExtraFields() {
		JSONObject r;
		JSONArray records = new JSONArray();
		try {
			// A null list yields an empty Records array.
			if (statRecords != null) {
				for (StoredEvent l : statRecords) {
					r = new JSONObject();
					r.put("FunctionId", l.getFunctionId());
					// ACCUMULATIVE is sent as 1 and every other kind as 0, matching how ConfigJson
					// reads StatType.
					r.put("StatType",(l.getKind() == EventTypes.EventType.ACCUMULATIVE) ? 1 : 0);
					r.put("Label", l.getLabel());
					r.put("OptionTime", l.getOptionTime());
					r.put("Session", l.getSession());
					r.put("NetMode", l.getNetMode());
					r.put("OptionTimes", l.getOptionTimes());
					records.put(r);
				}
			}
			put("Records", records);
		} catch (JSONException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
	}
}
