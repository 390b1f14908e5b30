package belvivik;

/**
 * Error entry returned by getErrors; adds a record id on top of BaseRecord.
 */
public class ErrorRecord extends BaseRecord {
	 private long recordId;
	 public long getRecordId() {
		 return recordId;
	 } 
	 public void setRecordId(long recordId) {
		 this.recordId = recordId;
	 } 
}
