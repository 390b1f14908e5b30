/*
 * Parses a server configuration JSON into an AnalyticsConfig plus a registry of tracked event ids
 * and their counting kind. The constructor loads the JSON. getConfig returns null until
 * parseConfig has run, and getFunctionStats returns an empty EventTypes until then. Numeric flags
 * are read with defaults, so absent keys still yield a complete config.
 */
package belvivik;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nd.analytics.NdAnalyticsCustomConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJson extends AnalyticsJsonObject {
	private static String TAG = ConfigJson.class.getSimpleName();

	private EventTypes functionStats;
	private AnalyticsConfig config;
	private Context context;

	public ConfigJson(String json, Context c) throws JSONException {
		super(json);
		context = c;
		functionStats = new EventTypes();
	}

	private String getAppVersion() {
		String version = "";
		try {
			PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			version = p.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
		return version;
	}

	public void parseConfig() {
		long nowTime = System.currentTimeMillis();
		AnalyticsConfig config = new AnalyticsConfig();
		config.setSavedVersion(getAppVersion());
		config.setPeriodDays( optInt("UpdateConfig", 1));
		// Each flag is on for any nonzero value and off when the key is absent.
		config.setReportImmediately( optInt("PostFunction", 0) != 0);
		config.setReportEnabled( optInt("PostException", 0) != 0);
		config.setCustomConfigEnabled( optInt("PostUseLong", 0) != 0);

		NdAnalyticsCustomConfig receiveCustomConfig = new NdAnalyticsCustomConfig();
		String customConfig = optString("CustomConfig", null);
		// The isNull check also rejects a key that is present with a JSON null value; in that case
		// the custom config keeps its default status.
		if (customConfig != null && !isNull("CustomConfig")) {
			receiveCustomConfig.setConfig(customConfig.toString());
		    receiveCustomConfig.setStatus(NdAnalyticsCustomConfig.CONFIG_STATUS.VALID);
		}
		receiveCustomConfig.setExtras(nowTime);
		config.setCustomConfig(receiveCustomConfig);

		// The send policy is only set when immediate reporting is on: SendConfig 1 picks TOTAL,
		// and any other value, including the default 2, picks INTERVAL.
		if (config.isReportImmediately()) {
			int sendConfig = optInt("SendConfig", 2);
			AnalyticsConfig.SendType sendType = AnalyticsConfig.SendType.INTERVAL;
			if (sendConfig == 1) {
				sendType = AnalyticsConfig.SendType.TOTAL;
			}
			config.setPolicy( sendType);
			config.setIntervalMinutes( optInt("SendValue", 1440));
		}
		config.setLastReportTime( nowTime);
		this.config = config;

		try {
			if (config.isReportImmediately()) {
				JSONArray records = this.optJSONArray("Records");
				if (records != null && !records.equals(JSONObject.NULL)) {
					int count = records.length();
					EventTypes.EventType type;
					for (int i = 0; i < count; i++) {
						JSONObject r = records.optJSONObject(i);
						if (r != null) {
							// getString throws when FunctionId is missing, and the catch below
							// then ends the loop, so later records go unregistered.
							String key = r.getString("FunctionId").trim();
							if (!TextUtils.isEmpty(key)) {
								// StatType 1, the default, means ACCUMULATIVE and anything else
								// NOT_ACCUMULATIVE; FunctionStatReport writes the same mapping
								// back.
								type = r.optInt("StatType", 1) == 1 ? EventTypes.EventType.ACCUMULATIVE : EventTypes.EventType.NOT_ACCUMULATIVE;
								functionStats.register(key, type);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
	}

	public EventTypes getFunctionStats() {
		return this.functionStats;
	}

	public AnalyticsConfig getConfig() {
		return this.config;
	}
}
