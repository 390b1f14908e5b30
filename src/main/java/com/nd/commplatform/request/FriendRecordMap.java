/*
 * Indexes friend records by uin for one merge. FriendListCache removes each matched record, so
 * what getAllRecords returns afterwards are the new friends. Putting a record with an existing uin
 * replaces the old one.
 */
package com.nd.commplatform.request;

import java.util.Collection;
import java.util.HashMap;

public class FriendRecordMap {

	private HashMap<String, FriendRecord> records;

	public FriendRecordMap() {
		records = new HashMap<String, FriendRecord>();
	}

	public FriendRecord getRecord(String uin) {
		return records.get(uin);
	}

	public void putRecord(FriendRecord record) {
		records.put(record.getUin(), record);
	}

	/**
	 * Copies the current values into a new array, so later removals leave it unchanged.
	 */
	public FriendRecord[] getAllRecords() {
		Collection<FriendRecord> values = records.values();
		FriendRecord array[] = new FriendRecord[values.size()];
		values.toArray(array);
		return array;
	}

	public void removeRecord(String uin) {
		records.remove(uin);
	}

	public String getComment(String uin) {
		FriendRecord record = records.get(uin);
		// An unknown uin gives an empty string rather than null.
		return record != null ? record.getComment() : "";
	}

	public String getUpdateTime(String uin) {
		FriendRecord record = records.get(uin);
		return record != null ? record.getUpdateTime() : "";
	}
}
