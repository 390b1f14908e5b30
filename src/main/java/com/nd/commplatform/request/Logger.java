/*
 * Static logging switch. Nothing is logged unless setEnabled(true); then messages go to
 * android.util.Log at the matching level. With setFileOutput(true) they are instead appended as
 * "time:tag:message" lines to a text file. The file and its RandomAccessFile are opened lazily on
 * the first file write and stay open until closeWriter.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class Logger {

	private static String logPath = "/sdcard/sns/log.txt";

	private static RandomAccessFile logWriter = null;
	private static File logFile = null;
	private static boolean fileOutput = false;
	private static boolean enabled = false;

	/**
	 * A new file is created and gets the three-byte header, while an existing file is left as is
	 * and its writer is opened later by writeToFile. The catch covers only File construction and
	 * falls back to the app's files directory.
	 */
	private static void initLogFile(Context context) {
		try {
			logFile = new File(logPath);
		} catch (Exception e) {
			e.printStackTrace();
			logPath = context.getFilesDir().getPath() + "/log.txt";
			logFile = new File(logPath);
		}
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
				logWriter = new RandomAccessFile(logPath, "rw");
				// write BOM header
				logWriter.write(239);
				logWriter.write(187);
				logWriter.write(191);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeWriter() {
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fields are not zero-padded, and the month is shifted from Calendar's zero-based index: month
	 * index 2 prints as 3, and minute 7 prints as "7", not "07".
	 */
	public static String currentTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		StringBuilder builder = new StringBuilder(20);
		builder.append(calendar.get(Calendar.YEAR)).append("-")
				.append(calendar.get(Calendar.MONTH) + 1).append("-")
				.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ")
				.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
				.append(calendar.get(Calendar.MINUTE)).append(":")
				.append(calendar.get(Calendar.SECOND));
		return builder.toString();
	}

	public static void debug(String tag, String msg, Context context) {
		if (!enabled) {
			return;
		}
		if (!fileOutput) {
			Log.d(tag, msg);
		} else {
			writeToFile(tag, msg, context);
		}
	}

	public static void error(String tag, String msg, Context context) {
		if (!enabled) {
			return;
		}
		if (!fileOutput) {
			Log.e(tag, msg);
		} else {
			writeToFile(tag, msg, context);
		}
	}

	public static void info(String tag, String msg, Context context) {
		if (!enabled) {
			return;
		}
		if (!fileOutput) {
			Log.i(tag, msg);
		} else {
			writeToFile(tag, msg, context);
		}
	}

	public static void d(String tag, String msg, Context context) {
		debug(tag, msg, context);
	}

	public static void e(String tag, String msg, Context context) {
		error(tag, msg, context);
	}

	public static void w(String tag, String msg, Context context) {
		warn(tag, msg, context);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isFileOutput() {
		return fileOutput;
	}

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public static void setFileOutput(boolean fileOutput) {
		Logger.fileOutput = fileOutput;
	}

	public static void verbose(String tag, String msg, Context context) {
		if (!enabled) {
			return;
		}
		if (!fileOutput) {
			Log.v(tag, msg);
		} else {
			writeToFile(tag, msg, context);
		}
	}

	public static void warn(String tag, String msg, Context context) {
		if (!enabled) {
			return;
		}
		if (!fileOutput) {
			Log.w(tag, msg);
		} else {
			writeToFile(tag, msg, context);
		}
	}

	private static void writeToFile(String tag, String msg, Context context) {
		// logFile is null only before the first file write; for an existing file initLogFile
		// leaves logWriter null, so the writer is opened just below.
		if (logFile == null) {
			initLogFile(context);
		}
		if (logWriter == null) {
			try {
				logWriter = new RandomAccessFile(logPath, "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
		}
		// Seeking to the file's current length makes every write append after earlier lines,
		// including those from an earlier run.
		int curSize = Integer.parseInt(String.valueOf(logFile.length()));
		try {
			logWriter.seek(curSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Locking on logFile serializes the two writes of one line between threads; each line
			// ends with CRLF and is encoded with the platform default charset.
			synchronized (logFile) {
				StringBuilder builder = new StringBuilder(currentTime());
				builder.append(":").append(tag).append(":").append(msg);
				logWriter.write(builder.toString().getBytes());
				logWriter.write("\r\n".getBytes());
			}
		} catch (UnsupportedEncodingException e1) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		}
	}
}
