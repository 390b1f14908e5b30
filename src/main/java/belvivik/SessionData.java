/*
 * Plain holder for a session's id and its begin and end times, the values
 * AnalyticsStore.insertSession writes to the session table.
 */
package belvivik;

public class SessionData {

	private long sessionId;
	private long beginTime;
	private long endTime;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
