/*
 * Holds the reporting settings that AnalyticsManager2 reads: the saved app version, the report
 * period in days, the last report time, on/off flags, the send policy with its interval, and a
 * custom config object. createDefault builds a first-run config with reporting turned off and an
 * INTERVAL policy of 1440 minutes. isReportDue and getTimeUntilReport work out the next report
 * time as lastReportTime plus periodDays days. isVersionChanged compares the installed versionName
 * with savedVersion, so a new app version can force a report before it is due.
 */
package belvivik;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.analytics.NdAnalyticsCustomConfig;

/**
 * 统计配置
 */
public class AnalyticsConfig {

	/** The Constant NULL_VERSION. */
	public static final String NULL_VERSION = "*null*";
	private static final String TAG = AnalyticsConfig.class.getSimpleName();
	
	/**
	 * The Enum SendType.
	 */
	public static enum SendType {
		
		/** The total. */
		TOTAL, 
 /** The interval. */
 INTERVAL
	}
	
	/**
	 * Set to true only by createDefault. While it is true, isReportDue returns true whatever the
	 * stored times are.
	 */
	private boolean firstRun = false;
	private String savedVersion;
	
	private int periodDays;
	private long lastReportTime;
	private boolean reportEnabled;
	
	private boolean reportImmediately;
	private boolean customConfigEnabled;
	private SendType policy;
	private int intervalMinutes;
	
	private NdAnalyticsCustomConfig customConfig;
	
	/**
	 * A config built here has reporting enabled, a null policy and no custom config. createDefault
	 * then overrides these fields one by one.
	 */
	public  AnalyticsConfig(){
		reportEnabled = true;
		customConfigEnabled = false;
	}

	/**
	 * Returns the installed package's versionName, or null when PackageManager throws
	 * NameNotFoundException for the app's own package name.
	 */
	private String readVersionName(Context context) {
		String version = null;
		try {
			String pn = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pn, 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Builds the config used when nothing is stored yet. The interval of 1440 minutes is one day.
	 * lastReportTime is set to now, and firstRun makes the first isReportDue call return true.
	 */
	public static AnalyticsConfig createDefault(){
		AnalyticsConfig config = new AnalyticsConfig();
		config.savedVersion = NULL_VERSION;
		config.periodDays = 1;
		config.reportImmediately = false;
		config.customConfigEnabled = false;
		config.policy = SendType.INTERVAL;
		config.intervalMinutes = 1440;
		config.customConfig = new NdAnalyticsCustomConfig();
		// The custom config starts with a null config, zero extras and status NULL.
		config.customConfig.setConfig(null);
		config.customConfig.setExtras(0L);
		config.customConfig.setStatus(NdAnalyticsCustomConfig.CONFIG_STATUS.NULL);
		config.lastReportTime = System.currentTimeMillis();
		config.reportEnabled = false;
		config.firstRun = true;
		return config;
	}
	public long getLastReportTime() {
		return lastReportTime;
	}
	public void setPeriodDays(int value) {
		this.periodDays = value;
	}
	
	
	public void setLastReportTime(long value) {
		this.lastReportTime = value;
	}
	public void setCustomConfig(NdAnalyticsCustomConfig c) {
		this.customConfig = c;
	}
	
	public void setPolicy(SendType policy) {
		this.policy = policy;
	}

	public void setSavedVersion(String savedVersion) {
		this.savedVersion = savedVersion;
	}

	public void setReportImmediately(boolean reportImmediately) {
		this.reportImmediately = reportImmediately;
	}

	/**
	 * Returns false when the installed version cannot be read. Otherwise it returns true whenever
	 * the installed and saved names differ. For example, installed "1.2" with saved "1.1" gives
	 * true, and a default config holding NULL_VERSION gives true for a normal version name.
	 */
	public boolean isVersionChanged(Context context) {
		String currentVersion = readVersionName(context);
		AnalyticsManager.logVerbose(TAG, "C Version:"
				+ (currentVersion == null ? "null" : currentVersion));
		AnalyticsManager.logVerbose(TAG, "P Version:"
				+ (savedVersion == null ? "null" : savedVersion));
		if (currentVersion != null) {
			return !currentVersion.equals(savedVersion);
		}
		return false;
	}

	public void setIntervalMinutes(int intervalMinutes) {
		this.intervalMinutes = intervalMinutes;
	}

	public void setReportEnabled(boolean reportEnabled) {
		this.reportEnabled = reportEnabled;
	}

	/**
	 * When firstRun is false, the comparison reduces to now >= lastReportTime + periodDays days.
	 * For example, with periodDays 1 and the last report at time T, the report becomes due from T
	 * + 86,400,000 ms.
	 */
	public boolean isReportDue() {
		if (!firstRun) {
			long now = System.currentTimeMillis();
			// The long literal makes the multiplication use long arithmetic, so a large periodDays
			// does not overflow int.
			long next = lastReportTime + (periodDays * 86400000L);
			return now - lastReportTime >= (next - lastReportTime);
		}
		return true;
	}

	/**
	 * Returns 0 once the report is due, otherwise the milliseconds left. For example, with
	 * periodDays 1 and the last report 6 hours ago, it returns 64,800,000 (18 hours). Unlike
	 * isReportDue, it ignores firstRun.
	 */
	public long getTimeUntilReport() {
		long now = System.currentTimeMillis();
		long next = lastReportTime + (periodDays * 86400000L);
		if (now - lastReportTime >= (next - lastReportTime))
			return 0;
		return next - now;
	}

	public void setCustomConfigEnabled(boolean customConfigEnabled) {
		this.customConfigEnabled = customConfigEnabled;
	}

	public int getPeriodDays() {
		return periodDays;
	}

	public boolean isReportImmediately() {
		return reportImmediately;
	}

	public SendType getPolicy() {
		return policy;
	}

	public int getIntervalMinutes() {
		return intervalMinutes;
	}

	public boolean isReportEnabled() {
		return reportEnabled;
	}

	public boolean isCustomConfigEnabled() {
		return customConfigEnabled;
	}

	/**
	 * Creates an empty custom config when none is set, so callers never receive null.
	 */
	public NdAnalyticsCustomConfig getCustomConfig() {
		if(customConfig == null){
			customConfig = new NdAnalyticsCustomConfig();
		}
		return customConfig;
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	public String getSavedVersion() {
		return savedVersion;
	}
	
	
}
