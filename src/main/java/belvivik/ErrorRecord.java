/*
 * Adds a database row id to the BaseRecord it extends.
 */
package belvivik;

public class ErrorRecord extends BaseRecord {
	 private long rowId;
	 public long getRowId() {
		 return rowId;
	 } 
	 public void setRowId(long rowId) {
		 this.rowId = rowId;
	 } 
}
