/*
 * Builds a JSON object holding the app version name and the device IMEI, which are filled in each
 * time the object is turned into a string.
 */
package belvivik;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;

public class AppInfoJson extends AnalyticsJsonObject {
	private static String TAG = AppInfoJson.class.getSimpleName();

	private Context context;

	public AppInfoJson(Context context) {
		this.context = context;
	}

	/**
	 * A JSONException from either put is only logged, so the object may end up with one field or
	 * none.
	 */
	private void putAppInfo() {
		try {
			put("AppVersion", getAppVersion());
			put("IMEI", getImei());
		} catch (JSONException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
	}

	private String getImei() {
		return DeviceUtils.getImei(context);
	}

	private String getAppVersion() {
		// Stays empty when the package lookup fails, so AppVersion is then sent as an empty
		// string.
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			AnalyticsManager.logVerbose(TAG, e1.toString());
		}
		return version;
	}

	@Override
	public String toString() {
		// Runs on every call, overwriting the earlier values rather than adding new keys.
		putAppInfo();
		return super.toString();
	}
}
