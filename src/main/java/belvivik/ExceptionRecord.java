/*
 * Plain holder for one captured exception: its log text, when it happened and the app version,
 * read by ExceptionReport to build the upload.
 */
package belvivik;

public class ExceptionRecord {

	private String log;
	private long exceptionTime;
	private String appVersion;

	public void setLog(String log) {
		this.log = log;
	}

	public String getLog() {
		return log;
	}

	public void setExceptionTime(long exceptionTime) {
		this.exceptionTime = exceptionTime;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public long getExceptionTime() {
		return exceptionTime;
	}

	public String getAppVersion() {
		return appVersion;
	}

}
