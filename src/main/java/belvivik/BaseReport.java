/*
 * Common header for upload reports: every toString stamps device, app, OS and time fields into
 * this JSON object, then calls the putExtraFields hook so subclasses can add their own fields.
 * Subclasses override putExtraFields and may extend putCommonFields; the payload comes from
 * toString, so SendTime reflects when it was serialized.
 */
package belvivik;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.TimeZone;

import org.json.JSONException;

public class BaseReport extends AnalyticsJsonObject {
	private static String TAG = BaseReport.class.getSimpleName();
	private static final long MILLIS_PER_MINUTE = 1000 * 60;

	private Context context;

	public BaseReport(Context c) {
		context = c;
	}

	private String getAppVersion() {
		// Falls back to the literal text "null" when the package lookup fails.
		String version = "null";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
	 		version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
		return version;
	}

	private String getImei() {
		return DeviceUtils.getImei(context);
	}

	protected void putCommonFields() {
		try {
			put("IMEI", getImei());
			put("AppVersion",getAppVersion());
			put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));
			put("Model", Build.MODEL);
			put("SendTime", System.currentTimeMillis());
			// Raw offset in whole minutes, ignoring daylight saving; e.g. UTC+8 gives 28800000 ms
			// / 60000 = 480.
			put("TimeZone", TimeZone.getDefault().getRawOffset() / MILLIS_PER_MINUTE);

			String RomVersion = Build.VERSION.RELEASE;
			// Release strings longer than 50 characters are cut to their first 50.
			if (RomVersion.length() > 50) {
				RomVersion = RomVersion.substring(0, 50);
			}
			put("RomVersion", RomVersion);
			// Runs last, so extra fields are only added when every common put above succeeded.
			putExtraFields();
		} catch (JSONException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
	}

	protected void putExtraFields() {
	}

	@Override
	public String toString() {
		putCommonFields();
		return super.toString();
	}
}
