/*
 * Opens the SQLite database that holds the error, event and session tables. isSDK selects between
 * two database names. The external-storage path is used only when useExternalStorage is true and
 * external storage is mounted; otherwise DatabaseHelper opens an app-private database. Both helper
 * classes create the same three tables and, on upgrade, drop and recreate all of them, which
 * discards every stored record.
 */
package belvivik;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * 统计存储
 *
 */
public class StorageSource {
	private static final String DB_NAME = "91analytics_0515.db";
	private static final String DB_PATH = "/ndcommplatform/" + DB_NAME;
	private static final String SDK_DB_NAME = "91analytics_SDK_0515.db";
	private static final String SDK_DB_PATH = "/ndcommplatform/" + SDK_DB_NAME;
	/**
	 * Raising this value makes the upgrade callbacks drop and recreate all three tables, so all
	 * stored data is lost.
	 */
	private static final int DB_VERSION = 1;
	private boolean useExternalStorage = false;
	public AnalyticsDatabase dbHelper;

	public StorageSource(Context context, boolean isSDK) {
		initDatabase(context, isSDK);
	}
	/**
	 * Reads the external storage state first. The absolute file path is built only when that
	 * storage is mounted and external use is enabled.
	 */
	private void initDatabase(Context ctx, boolean isSDK) {
		String state = Environment.getExternalStorageState();
		if (useExternalStorage && Environment.MEDIA_MOUNTED.equals(state)) {
			File sdCard = Environment.getExternalStorageDirectory();
			String dbPath = sdCard.getAbsolutePath()
					+ (isSDK ? SDK_DB_PATH : DB_PATH);
			dbHelper = new AnalyticsDatabase(dbPath);
		} else {
			dbHelper = new AnalyticsDatabase(ctx, isSDK);
		}
	}

	private static void createErrorTable(SQLiteDatabase db) {
		// Stores error log text with its timestamp and the app version name.
		db.execSQL("CREATE TABLE tab_error ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "log TEXT NOT NULL, " + "millis INTEGER, "
				+ "versionname TEXT)");
	}

	private static void createEventTable(SQLiteDatabase db) {
		// Each event row stores its id, label, time, frequency, daily time, session and network
		// mode.
		db.execSQL("CREATE TABLE tab_event ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id TEXT NOT NULL, "
				+ "label TEXT, "
				+ "millis INTEGER, "
				+ "frequency INTEGER NOT NULL, "
				+ "daymillis INTEGER, "
				+ "session INTEGER NOT NULL, "
				+ "netmode INTEGER NOT NULL"
				+ ")");
		// Indexes events by their id column.
		db.execSQL("Create Index tab_event_idx ON tab_event(" + "id" + ")");
	}

	private static void createSessionTable(SQLiteDatabase db) {
		// Each session row stores its session value, begin and end times, and millis.
		db.execSQL("CREATE TABLE tab_session ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "session INTEGER NOT NULL, " + "begintime INTEGER NOT NULL, "
				+ "endtime INTEGER NOT NULL, " + "millis INTEGER NOT NULL"
				+ ")");
		db.execSQL("Create Index tab_session_idx ON tab_session("
				+ "session" + ")");
	}


	/**
	 * 数据库助手类.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Instantiates a new database helper.
		 *
		 * @param context the context
		 * @param isSDK the is sdk
		 */
		DatabaseHelper(Context context, boolean isSDK) {
			// isSDK chooses the database file name, and both files share DB_VERSION.
			super(context, isSDK ? SDK_DB_NAME : DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createErrorTable(db);
			createEventTable(db);
			createSessionTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newversion) {
			// Tables are dropped before being recreated, so the CREATE TABLE statements never meet
			// an existing table.
			db.execSQL("DROP TABLE IF EXISTS tab_error");
			db.execSQL("DROP TABLE IF EXISTS tab_event");
			db.execSQL("DROP TABLE IF EXISTS tab_session");
			createErrorTable(db);
			createEventTable(db);
			createSessionTable(db);
		}
	}

	/**
	 * The Context constructor wraps a DatabaseHelper, and the path constructor opens the given
	 * absolute path with DB_VERSION. Both repeat DatabaseHelper's create and upgrade steps.
	 */
	public static class AnalyticsDatabase extends VersionedDatabase {
		AnalyticsDatabase(Context context, boolean isSDK) {
			super(new DatabaseHelper(context, isSDK));
		}
		AnalyticsDatabase(String abPath) {
			super(abPath, DB_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			createErrorTable(db);
			createEventTable(db);
			createSessionTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newversion) {
			db.execSQL("DROP TABLE IF EXISTS tab_error");
			db.execSQL("DROP TABLE IF EXISTS tab_event");
			db.execSQL("DROP TABLE IF EXISTS tab_session");
			createErrorTable(db);
			createEventTable(db);
			createSessionTable(db);
		}
	}
}
