package belvivik;

/**
 * Fields of a stored record: the event columns of tab_event, and through ExceptionRecord the log,
 * time and version of tab_error. millis is the record's time (OptionTime of an event,
 * ExceptionTime of an error), frequency its count (OptionTimes).
 */
public class BaseRecord extends ExceptionRecord {
	private String eventId;
	private String label;
	private int frequency;
	private long session;
	private int netMode;

	public String getEventId() {
		return eventId;
	}

	public String getFunctionId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getOptionTime() {
		return getExceptionTime();
	}

	public void setMillis(long millis) {
		setExceptionTime(millis);
	}

	public void setVersionName(String versionName) {
		setAppVersion(versionName);
	}

	public int getOptionTimes() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public long getSession() {
		return session;
	}

	public void setSession(long session) {
		this.session = session;
	}

	public int getNetMode() {
		return netMode;
	}

	public void setNetMode(int netMode) {
		this.netMode = netMode;
	}
}
