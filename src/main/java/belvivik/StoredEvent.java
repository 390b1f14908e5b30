/*
 * An event row read back from the event table, with its table row id so that deleteEvents can
 * delete up to it.
 */
package belvivik;

public class StoredEvent extends BaseRecord {
	private long rowId;
	private EventTypes.EventType kind;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setKind(EventTypes.EventType kind) {
		this.kind = kind;
	}

	public EventTypes.EventType getKind() {
		return this.kind;
	}
}
