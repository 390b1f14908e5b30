/*
 * Opens and caches an SQLite database, either through a supplied SQLiteOpenHelper or by opening a
 * file path itself and running onCreate or onUpgrade when the stored version differs. In path mode
 * the one cachedDatabase handle is shared by openWritable, openReadable and close, all
 * synchronized on the instance. setOpenHelper and configure close any open handle so the next open
 * uses the new settings.
 */
package belvivik;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class VersionedDatabase {
	private static final String TAG = VersionedDatabase.class.getSimpleName();

	private SQLiteOpenHelper openHelper;
	private String path;
	private int version;

	private SQLiteDatabase cachedDatabase = null;

    public VersionedDatabase(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    /**
     * SQLite reports version 0 for a new database, so requiring 1 or more keeps the version check
     * able to trigger onCreate.
     */
    public VersionedDatabase(String path, int version) {
    	if (version < 1) {
    		throw new IllegalArgumentException("Version must be >= 1, was " + version);
    	}

        this.path = path;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void setOpenHelper(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
        this.close();
    }

    public void configure(String path, int version) {
    	if (version < 1) {
    		throw new IllegalArgumentException("Version must be >= 1, was " + version);
    	}

        this.path = path;
        this.version = version;
        this.close();
    }

    public synchronized SQLiteDatabase openWritable() {
    	SQLiteDatabase db = null;
		if (openHelper != null) {
			db = openHelper.getWritableDatabase();
		} else {
			// A cached read-only handle is not reused; a fresh writable one replaces it below.
			if (cachedDatabase != null && cachedDatabase.isOpen() && !cachedDatabase.isReadOnly()) {
				db = cachedDatabase;
			} else {
				try {
					db = SQLiteDatabase.openOrCreateDatabase(path, null);
					int dbVersion = db.getVersion();
					// Create or upgrade runs in one transaction, and the new version is only
					// stored when it completes, so a failure leaves the old version for the next
					// attempt.
					if (dbVersion != version) {
						db.beginTransaction();
						try {
							if (dbVersion == 0) {
							    onCreate(db);
							} else {
							    onUpgrade(db, dbVersion, version);
							}
							db.setVersion(version);
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
					}
				} catch (Throwable e) {
					// Closes the half-opened handle before rethrowing, so nothing stale is cached.
					if (db != null) {
						db.close();
					}
					throw e;
				}

				// The previous handle, possibly read-only, is closed only after the new one has
				// opened.
				if (cachedDatabase != null) {
					try {
						cachedDatabase.close();
					} catch (Exception e) {
						// Ignore
					}
				}

				cachedDatabase = db;
			}
		}
		return db;
    }

    public synchronized SQLiteDatabase openReadable() {
    	SQLiteDatabase db;
    	if (openHelper != null) {
    		db = openHelper.getReadableDatabase();
    	} else if (cachedDatabase != null && cachedDatabase.isOpen()) {
			db = cachedDatabase;
    	} else {
			try {
				db = openWritable();
			} catch (SQLiteException e) {
				if (path == null) {
					// No fallback
					throw e;
				}

				Log.e(TAG, "Couldn't open " + path + " for writing (will try read-only):", e);
				db = null;
				try {
					// A read-only handle cannot be upgraded, so it is only accepted when its
					// version already matches.
					db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
					final int dbVersion = db.getVersion();
					if (dbVersion != version) {
						throw new SQLiteException("Can't upgrade read-only database from version " +
								db.getVersion() + " to " + version + ": " + path);
					}
					Log.w(TAG, "Opened " + path + " in read-only mode");
					cachedDatabase = db;
					db = cachedDatabase;
				} finally {
					// Closes the handle when the version check threw before it became
					// cachedDatabase.
					if (db != null && db != cachedDatabase) {
						db.close();
					}
				}
			}
    	}
    	return db;
    }

    public synchronized void close() {
    	if (cachedDatabase != null && cachedDatabase.isOpen()) {
    		cachedDatabase.close();
    		cachedDatabase = null;
    	}
    	if (openHelper != null) {
    		openHelper.close();
    	}
    }
}
