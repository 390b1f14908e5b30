/*
 * Report of session begin and end times that also adds channel and language to the common report
 * fields.
 */
package belvivik;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageUsageReport extends BaseReport {

	private static final String TAG = PageUsageReport.class.getSimpleName();

	private List<StoredSession> pageRecords;
	private String channel;

	public PageUsageReport(Context c, String channel, List<StoredSession> records) {
		super(c);
		this.pageRecords = records;
		this.channel = channel;
	}

	@Override
	protected void putCommonFields() {
		// The parent call has already run putExtraFields, so Records is written before Channel and
		// Language, and a failure in the parent does not stop these two.
		super.putCommonFields();
		try {
			// Channel is left out entirely when it is null or empty.
			if (!TextUtils.isEmpty(channel)) {
				put("Channel", channel);
			}
			// Joined as language_country, e.g. en_US, or en_ when the locale has no country.
			put("Language", Locale.getDefault().getLanguage() + "_" +
					Locale.getDefault().getCountry());
		} catch (JSONException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
	}

	@Override
	protected void putExtraFields() {
		JSONObject page;
		JSONArray Records = new JSONArray();
		try {
			if(pageRecords != null) {
				for(StoredSession p : pageRecords) {
					page = new JSONObject();
					page.put("BeginTime", p.getBeginTime());
					page.put("EndTime", p.getEndTime());
					Records.put(page);
				}
			}
			put("Records", Records);
		} catch (JSONException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
	}

}
