/*
 * Stores analytics events, error logs and session records in three SQLite tables and reads them
 * back in bounded batches that can later be deleted. Every public method is synchronized on the
 * instance, opens its own database handle through the storage helper and closes it in a finally
 * block, so no connection is shared between calls. Exceptions are logged and turned into default
 * results (0, -1 or a partial list) instead of being thrown. A caller reads a batch with a get
 * method, then passes that same list to the matching delete method, which removes rows by row-id
 * range. trimExpired keeps the tables bounded by row count and by age.
 */
package belvivik;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsStore {

	private static final String TAG = AnalyticsStore.class.getSimpleName();
	/**
	 * Thirty days in milliseconds, 2,592,000,000; the long literals keep the product from
	 * overflowing int, whose maximum is 2,147,483,647.
	 */
	private static final long RETENTION_MILLIS = 30l * 24l * 60l * 60l * 1000l;
	/**
	 * Row count above which trimTable empties a whole table instead of dropping only the old rows.
	 */
	private static final int MAX_ROWS = 5000;
	/**
	 * Batch cap for the read methods; getEvents and getSessions stop after 1001 rows because they
	 * test with <=, while getErrors stops after 1000.
	 */
	private static final int MAX_ROWS_PER_READ = 1000;

	/**
	 * Holds the database helper; each method opens a fresh handle from it and closes that handle
	 * before returning.
	 */
	private StorageSource storage;

	public AnalyticsStore(Context context, boolean isDubug) {
		this.storage = new StorageSource(context, isDubug);
	}

	/**
	 * Returns 1 when a new row was inserted, 0 when an existing accumulative row was updated or on failure.
	 */
	public synchronized int insertEvent(Context context, String eventId, String eventLabel, EventTypes.EventType kind, long sessionId, int networkType) {
		SQLiteDatabase database = null;
		try {
			int inserted;
			long rowId = -1;
			database = this.storage.dbHelper.openWritable();
			long now = System.currentTimeMillis();
			// Floors the time to the start of its UTC day: for now = 90,000,000 the remainder
			// 3,600,000 is subtracted, giving 86,400,000. The int product 86,400,000 fits without
			// overflow.
			long dayMilliseconds = now - (now % (24 * 60 * 60 * 1000));

			if (kind == EventTypes.EventType.ACCUMULATIVE) {
				// Accumulative events are counted in one row per id, label, day and session.
				int count = 1;
				// Orders newest first, so if several rows match, only the one with the highest _id
				// is counted up. Column 0 is _id and column 4 is frequency, the same order
				// getEvents reads.
				Cursor cursor = database.query("tab_event", null, "id=? and label=? and daymillis =? and session=? ", new String[]{eventId, eventLabel, String.valueOf(dayMilliseconds), String.valueOf(sessionId)},
						null, null, "_id DESC");
				boolean moveToFirst = cursor.moveToFirst();
				if (moveToFirst) {
					rowId = cursor.getLong(0);
					count = cursor.getInt(4);
					count++;
					// Frequency saturates at 10000; later calls still refresh millis and netmode.
					if (count > 10000) {
						count = 10000;
					}
					ContentValues cv = new ContentValues();
					cv.put("frequency", count);
					cv.put("millis", System.currentTimeMillis());
					cv.put("netmode", networkType);
					database.update("tab_event", cv, "_id=?", new String[]{String.valueOf(rowId)});
					AnalyticsManager.logVerbose(TAG, "update event _id: " + rowId);
					inserted = 0;
				} else {
					ContentValues cv = new ContentValues();
					cv.put("id", eventId);
					cv.put("label", eventLabel);
					cv.put("millis", System.currentTimeMillis());
					cv.put("frequency", 1);
					cv.put("daymillis", dayMilliseconds);
					cv.put("session", sessionId);
					cv.put("netmode", networkType);
					rowId = database.insert("tab_event", null, cv);
					inserted = 1;
					AnalyticsManager.logVerbose(TAG, "insert event _id: " + rowId);
				}
				cursor.close();
			} else {
				ContentValues cv = new ContentValues();
				cv.put("id", eventId);
				cv.put("label", eventLabel);
				cv.put("millis", System.currentTimeMillis());
				cv.put("frequency", 1);
				cv.put("daymillis", dayMilliseconds);
				cv.put("session", sessionId);
				cv.put("netmode", networkType);
				rowId = database.insert("tab_event", null, cv);
				inserted = 1;
				AnalyticsManager.logVerbose(TAG, "insert event _id: " + rowId);
			}
			return inserted;
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
			return 0;
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Returns 0 only when an exception is thrown.
	 */
	public synchronized int insertError(Context context, String log) {
		SQLiteDatabase database = null;
		try {
			long rowId = -1;
			database = this.storage.dbHelper.openWritable();
			ContentValues cv = new ContentValues();
			cv.put("log", log);
			cv.put("millis", System.currentTimeMillis());
			// Stamps the error with the app's version name, or the text "null" when it can't be
			// read, which is what deleteErrorsForCurrentVersion later matches against.
			cv.put("versionname", getAppVersion(context));
			rowId = database.insert("tab_error", null, cv);
			AnalyticsManager.logVerbose(TAG, "insert error:" + rowId);
			return 1;
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
			return 0;
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Returns 0 on failure, the same value as for an empty table.
	 */
	public synchronized long getEventCount() {
		SQLiteDatabase database = null;
		long count = 0;
		try {
			database = this.storage.dbHelper.openReadable();
			SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM tab_event");
			count = statement.simpleQueryForLong();
			statement.close();
			AnalyticsManager.logVerbose(TAG, "read event total: " + count);
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return count;
	}

	public synchronized List<StoredEvent> getEvents(Context context) {
		SQLiteDatabase database = null;
		List<StoredEvent> result = new ArrayList<StoredEvent>();
		try {
			database = this.storage.dbHelper.openReadable();
			// Reads the oldest rows first, so the returned list ends with the highest _id read;
			// deleteEvents relies on that last element.
			Cursor cursor = database.query("tab_event", null, null, null, null, null, "_id ASC");
			cursor.moveToFirst();
			int numberOfItemsRead = 0;
			while (!cursor.isAfterLast() && numberOfItemsRead <= MAX_ROWS_PER_READ) {
				StoredEvent e = new StoredEvent();
				e.setRowId(cursor.getLong(0));
				e.setEventId(cursor.getString(1));
				e.setLabel(cursor.getString(2));
				e.setMillis(cursor.getLong(3));
				e.setFrequency(cursor.getInt(4));
				// Folds the stored session into int range: a session of 2,147,483,650 becomes 3.
				e.setSession(cursor.getLong(6) % Integer.MAX_VALUE);
				e.setNetMode(cursor.getInt(7));
				result.add(e);
				numberOfItemsRead++;
				cursor.moveToNext();
			}
			cursor.close();
			AnalyticsManager.logVerbose(TAG, "read event count: " + result.size());
			return result;
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
			return result;
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	public synchronized List<ErrorRecord> getErrors(Context context) {
		SQLiteDatabase database = null;
		List<ErrorRecord> result = new ArrayList<ErrorRecord>();
		// A null context yields an empty list without opening the database.
		if (context != null) {
			try {
				database = this.storage.dbHelper.openReadable();
				Cursor cursor = database.query("tab_error", null, null, null, null, null, "_id ASC");
				cursor.moveToFirst();
				int numberOfItemsRead = 0;
				while (!cursor.isAfterLast() && numberOfItemsRead < MAX_ROWS_PER_READ) {
					ErrorRecord e = new ErrorRecord();
					e.setRowId(cursor.getLong(0));
					e.setLog(cursor.getString(1));
					e.setMillis(cursor.getLong(2));
					e.setVersionName(cursor.getString(3));
					result.add(e);
					numberOfItemsRead++;
					cursor.moveToNext();
				}
				cursor.close();
				AnalyticsManager.logVerbose(TAG, "read error count: " + result.size());
			} catch (Exception e) {
				AnalyticsManager.logVerbose(TAG, e.toString());
			} finally {
				if (database != null) {
					database.close();
				}
			}
		}
		return result;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or throws.
	 */
	public synchronized long insertSession(Context context, SessionData session) {
		SQLiteDatabase database = null;
		long rowId = -1;
		try {
			database = this.storage.dbHelper.openWritable();
			ContentValues cv = new ContentValues();
			cv.put("session", session.getSessionId());
			cv.put("begintime", session.getBeginTime());
			cv.put("endtime", session.getEndTime());
			cv.put("millis", System.currentTimeMillis());
			rowId = database.insert("tab_session", null, cv);
			AnalyticsManager.logVerbose(TAG, "insert session:" + rowId);
			return rowId;
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
			return rowId;
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	public synchronized List<StoredSession> getSessions(Context context) {
		SQLiteDatabase database = null;
		List<StoredSession> result = new ArrayList<StoredSession>();
		try {
			database = this.storage.dbHelper.openReadable();
			// Reads in ascending _id order, so deleteSessions can use the list's last row id as
			// the upper bound.
			Cursor cursor = database.query("tab_session", null, null, null, null, null, "_id ASC");
			cursor.moveToFirst();
			int numberOfItemsRead = 0;
			while (!cursor.isAfterLast() && numberOfItemsRead <= MAX_ROWS_PER_READ) {
				StoredSession s = new StoredSession();
				s.setRowId(cursor.getLong(0));
				s.setSessionId(cursor.getLong(1));
				s.setBeginTime(cursor.getLong(2));
				s.setEndTime(cursor.getLong(3));
				result.add(s);
				numberOfItemsRead++;
				cursor.moveToNext();
			}
			cursor.close();
			AnalyticsManager.logVerbose(TAG, "read session count: " + result.size());
			return result;
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
			return result;
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * A null or empty list deletes nothing and returns 0.
	 */
	public synchronized int deleteEvents(Context context, List<StoredEvent> listEvents) {
		SQLiteDatabase database = null;
		int count = 0;
		try {
			if (listEvents != null && listEvents.size() > 0) {
				database = this.storage.dbHelper.openWritable();
				// Deletes by range rather than by the listed ids. Every row with _id up to the
				// last element's row id is removed, so the list must be in ascending order, as
				// getEvents returns it. Rows with smaller ids that are absent from the list are
				// removed too.
				String startRowId = String.valueOf(listEvents.get(listEvents.size() - 1).getRowId());
				count = database.delete("tab_event", "_id<=?", new String[]{String.valueOf(startRowId)});
				AnalyticsManager.logVerbose(TAG, "delete event count:" + count);
			}
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		// A mismatch between the rows deleted and the rows listed is only logged; the returned
		// value is the number actually deleted.
		if (listEvents != null && count != -1 && count != listEvents.size()) {
			AnalyticsManager.logVerbose(TAG, "delete event count not equal to post count.");
		}
		return count;
	}

	/**
	 * Removes every event row regardless of any batch read; returns the number deleted, or 0 on
	 * failure.
	 */
	public synchronized int deleteAllEvents(Context context) {
		SQLiteDatabase database = null;
		int count = 0;
		try {
			database = this.storage.dbHelper.openWritable();
			count = database.delete("tab_event", null, null);
			AnalyticsManager.logVerbose(TAG, "delete event count:" + count);
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return count;
	}

	public synchronized int deleteErrors(Context context, List<ErrorRecord> listErrors) {
		SQLiteDatabase database = null;
		int count = 0;
		try {
			if (listErrors != null && listErrors.size() > 0) {
				database = this.storage.dbHelper.openWritable();
				// Uses the same range rule as deleteEvents, bounded by the last error's row id.
				String startRowId = String.valueOf(listErrors.get(listErrors.size() - 1).getRowId());
				count = database.delete("tab_error", "_id<=?", new String[]{String.valueOf(startRowId)});
				AnalyticsManager.logVerbose(TAG, "delete error count:" + count);
			}
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		if (listErrors != null && count != -1 && count != listErrors.size()) {
			AnalyticsManager.logVerbose(TAG, "delete error count not equal to post count.");
		}
		return count;
	}

	public synchronized int deleteErrorsForCurrentVersion(Context context) {
		SQLiteDatabase database = null;
		int count = 0;
		try {
			database = this.storage.dbHelper.openWritable();
			// When the version can't be read this is the text "null", which matches rows that
			// insertError stamped with the same fallback.
			String versionName = getAppVersion(context);
			count = database.delete("tab_error", "versionname=?", new String[]{versionName});
			AnalyticsManager.logVerbose(TAG, "delete error count:" + count);
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return count;
	}

	public synchronized int deleteSessions(Context context, List<StoredSession> listSessions) {
		SQLiteDatabase database = null;
		int count = 0;
		try {
			if (listSessions != null && listSessions.size() > 0) {
				database = this.storage.dbHelper.openWritable();
				// Uses the same range rule as deleteEvents, bounded by the last session's row id.
				String startRowId = String.valueOf(listSessions.get(listSessions.size() - 1).getRowId());
				count = database.delete("tab_session", "_id<=?", new String[]{String.valueOf(startRowId)});
				AnalyticsManager.logVerbose(TAG, "delete session count:" + count);
			}
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		if (listSessions != null && count != -1 && count != listSessions.size()) {
			AnalyticsManager.logVerbose(TAG, "delete session count not equal to post count.");
		}
		return count;
	}

	public synchronized int deleteAllSessions(Context context) {
		SQLiteDatabase database = null;
		int count = 0;
		try {
			database = this.storage.dbHelper.openWritable();
			count = database.delete("tab_session", null, null);
			AnalyticsManager.logVerbose(TAG, "delete session count:" + count);
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return count;
	}

	/**
	 * All three tables share one handle, and an exception in one trimTable call skips the tables
	 * after it.
	 */
	public synchronized void trimExpired(Context context) {
		SQLiteDatabase database = null;
		try {
			database = this.storage.dbHelper.openWritable();
			trimTable("tab_event", database);
			trimTable("tab_error", database);
			trimTable("tab_session", database);
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	public synchronized int deleteSession(Context context, long sessionId) {
		SQLiteDatabase database = null;
		int count = 0;
		try {
			database = this.storage.dbHelper.openWritable();
			// Matches the table's _id column, not its session column, so the argument must be a
			// row id such as StoredSession.getRowId().
			count = database.delete("tab_session", "_id=?", new String[]{String.valueOf(sessionId)});
			AnalyticsManager.logVerbose(TAG, "delete session count:" + count);
		} catch (Exception e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return count;
	}

	// Empties the table when it holds too many rows, otherwise drops rows older than the retention period.
	private static void trimTable(String tableName, SQLiteDatabase database) {
		SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM " + tableName);
		long count = statement.simpleQueryForLong();
		statement.close();
		// The count is taken before any delete, so a table at exactly 5000 rows is trimmed only by
		// age.
		if (count > MAX_ROWS) {
			database.delete(tableName, null, null);
		} else {
			// With now = 3,000,000,000 the cutoff is 408,000,000, and rows whose millis is below
			// it are deleted. The clamp keeps the cutoff at 0 when the clock reads less than
			// thirty days past the epoch.
			long timeExpired = System.currentTimeMillis() - RETENTION_MILLIS;
			if (timeExpired < 0) {
				timeExpired = 0;
			}
			int deleted = database.delete(tableName, "millis<?", new String[]{String.valueOf(timeExpired)});
			AnalyticsManager.logVerbose(TAG, "verify " + tableName + " delete time out:" + String.valueOf(deleted));
		}
	}

	private static String getAppVersion(Context context) {
		// Stays the text "null" when context is null or the package lookup fails; the versionName
		// read from the package can itself be null.
		String appVersionName = "null";
		try {
			PackageInfo pkgInfo = null;
			if (context != null) {
				pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				appVersionName = pkgInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			AnalyticsManager.logVerbose(TAG, e.toString());
		}
		return appVersionName;
	}

}
