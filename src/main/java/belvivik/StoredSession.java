/*
 * A session read back from the session table, with a row id that stays -1 until set.
 */
package belvivik;

public class StoredSession extends SessionData {
	private long rowId;

	public StoredSession() {
		rowId = -1;
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

}
