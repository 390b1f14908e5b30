/*
 * Front end of the analytics library. init installs a CrashHandler on every first call. Settings
 * are validated and kept only once, and that step builds the AnalyticsManager2 worker and its
 * SessionTracker. Each init then flushes due reports and starts a session. onEvent records an
 * event only after init and only when onResume has given the context a session id. Crash traces
 * reach the worker through onCrash. The worker calls back with a loaded config, and onResult
 * forwards that config to the app delegate. Verbose logging is gated by a static flag that
 * checkDebugMode resets on the first successful init.
 */
package belvivik;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.NdAnalyticsCustomConfig;
import com.nd.analytics.NdAnalyticsDelegate;
import com.nd.analytics.NdAnalyticsSettings;

import java.io.File;

public class AnalyticsManager implements CrashHandler.CrashCallback, AnalyticsManager2.AnalyticsCallback
{
	private static final String TAG = AnalyticsManager.class.getSimpleName();

	/**
	 * Static, so it applies to every instance and to the static logVerbose.
	 */
	private static boolean debugEnabled = false;
	
	private AnalyticsManager2 worker          = null;
	/**
	 * Holds the installed CrashHandler. It is null before init and again after stopTimer.
	 */
	private CrashHandler    sessionTimer    = null;
	/**
	 * Created together with worker, so a non-null worker implies this is set.
	 */
	private SessionTracker  timeoutTimer    = null;
	private NdAnalyticsDelegate       		delegate        = null;
	private NdAnalyticsSettings             settings        = null;
	private NdAnalyticsCustomConfig         customConfig    = null;
	/**
	 * onCrash records traces only while this is true.
	 */
	private boolean							enabled			= true;
	
	public static String getDeviceId(Context context) {
		String strDeviceId = DeviceUtils.getId(context); 
	    // A null or empty id from DeviceUtils is normalised to "", so callers never get null.
	    if (TextUtils.isEmpty(strDeviceId)) {
	        return "";                                           
	    }
		return strDeviceId;
	}
	
	public static void logVerbose(String tag, String format) {
		if (debugEnabled) {
		    String content = format;
		    // A null message is logged as "(null)" rather than passed to Log.v.
		    if (format == null) {
		        content = "(null)";
		    }
			Log.v(tag, content);	
		}
	}
	
	private void flushEvents() {
		worker.reportIfDue();
	}
	
	private void logEvent(String eventName) {
	    // Before init, crash traces are dropped with only a debug log.
	    if (settings == null) {
	        Log.d("91Analytics", "Lib should be initialized. tag 2");
	        return;
	    }
		if (worker != null) {
		    worker.logError(eventName);
		}
	}

    private void stopTimer() {
        if (sessionTimer != null) {
        	sessionTimer.uninstall();
        	sessionTimer = null;
        }
    }

	private void initDeviceInfo(Context context) {
	    DeviceUtils.init(context);
	}

    // Verbose logging is enabled when a file named after today's date (without zeros) exists on external storage
    private void checkDebugMode(Context context) {
        // Reset first, so a missing file or unmounted storage leaves verbose logging off.
        debugEnabled = false;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Rounds the epoch milliseconds down to a multiple of 86,400,000, the start of the UTC
        // day. For example, 172800005 becomes 172800000, and removing every "0" gives the file
        // name "1728".
        now = now - (now % (24 * 3600 * 1000));
        File   f = new File(Environment.getExternalStorageDirectory(), String.valueOf(now).replace("0", ""));
        if (f.exists()) {
            debugEnabled = true;
        }
    }
	    
	public void shutdown()
	{
	    stopTimer();
	    
		if (worker != null) {
			worker.stop();
			worker = null;
		}
	}

	public void setTimeout(long timeout) {
        if (worker != null) {
            // timeoutTimer is created together with worker, so checking worker is enough to guard
            // it.
            timeoutTimer.setSessionTimeout(timeout);
        }
	}

	public void init(Context context, NdAnalyticsSettings appSettings, NdAnalyticsDelegate appDelegate) {
        // The crash handler is installed on the first call even when appSettings is null.
        if(sessionTimer == null)
        {     
            sessionTimer = new CrashHandler();
            sessionTimer.setCallback(this);
        	sessionTimer.install();
        }
        
		// Only the first non-null settings are accepted; later calls keep the original settings,
		// delegate and worker.
		if (settings == null && appSettings != null) {
		    checkDebugMode(context);
		    // Validation throws before any field is assigned, so a failed init leaves settings
		    // null and can be retried.
		    if ( appSettings.getAppId() < 0 ) {
		    	throw new IllegalArgumentException("91Analytics : 91Analytics has not set app id.");
		    }
		    if ( TextUtils.isEmpty(appSettings.getAppKey()) ) {
		    	throw new IllegalArgumentException("91Analytics : 91Analytics has not set app key.");
		    }
			delegate = appDelegate;
			settings = appSettings;
            initDeviceInfo(context);
			worker = new AnalyticsManager2(context, settings, this);
			timeoutTimer = new SessionTracker(worker);
		}
		
		// Runs on every init once a worker exists, so repeated init calls each flush due reports
		// and start another session.
		if (worker != null) {
		    flushEvents();
			worker.startSession();
		}
	}
	
	public void onEvent(Context context, String eventName, String label) {
	    if ( label == null ) label = "";
	    if (settings == null) {
	        Log.d("91Analytics", "Lib should be initialized. tag 3 " + eventName);
	        return;
	    }
		if (worker != null) {
		    // -1 means onResume has not started a session for this context, so the event is
		    // skipped.
		    long sessionId = timeoutTimer.getSessionId(context);
		    if (sessionId == -1) {
		        Log.d("91Analytics", "Context Session has not been started. Event:" + eventName + " not been record.");
		        return;
		    }
		    worker.logEvent(sessionId, eventName, label);
		}
	}
	
	@Override
	public void onConfigLoaded(NdAnalyticsCustomConfig config) {
	    // Kept so that onResult can pass it to the delegate; it stays null until the worker loads
	    // a config.
	    customConfig = config;
	}

    @Override
    public void onResult(NdAnalyticsDelegate.RESULT_CODE resultCode) {
        if (delegate != null) {
            delegate.onConfirmUserConfig(resultCode, customConfig);
        }
    }

    /**
     * A crash stack trace is logged verbosely and stored as an error once settings exist.
     */
    @Override
    public void onCrash(String content) {
		if (enabled) {
		    logVerbose(TAG, content);
		    logEvent(content);
		}
	}

	public void onResume(Context context) {
        if (worker != null) {
            // Does nothing before a successful init.
            timeoutTimer.startSession(context);
        }
	}

	public void onPause(Context context) {
        if (worker != null) {
            timeoutTimer.endSession(context);
        }
	}
}
