package belvivik;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = CrashHandler.class.getSimpleName();
	/**
	 * Held weakly. If it has been collected, crashes are not passed on and uninstall cannot
	 * restore it.
	 */
	private WeakReference<Thread.UncaughtExceptionHandler> previousHandler;
	private CrashCallback callback;
	
	private static String formatStackTrace(Thread thread, Throwable ex)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(0x100);
		PrintStream ps = new PrintStream(baos, false);
		ex.printStackTrace(ps);
		ps.flush();
		ps.close();		
		return baos.toString();
	}
	
	public void install()
	{
		// Only the first install records the previous handler, so a second call cannot chain this
		// handler to itself.
		if(previousHandler == null)
		{
			Thread.UncaughtExceptionHandler linked = Thread.getDefaultUncaughtExceptionHandler();
			previousHandler = new WeakReference<Thread.UncaughtExceptionHandler>(linked);
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	public void setCallback(CrashCallback callback)
	{
		this.callback = callback;
	}
	
	public void uninstall()
	{
		if(previousHandler != null)
		{
			Thread.UncaughtExceptionHandler linked = previousHandler.get();
			if(linked != null)
			{
				Thread.setDefaultUncaughtExceptionHandler(linked);
			}
			previousHandler = null;
		}
	}
	

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if(ex != null)
		{
			// The callback runs before the previous handler because that handler may end the
			// process. A null throwable is dropped without chaining.
			if(callback != null)
			{
				AnalyticsManager.logVerbose(TAG, "uncaughtException");
				String stacktrace = formatStackTrace(thread, ex);
				callback.onCrash(stacktrace);
			}
			
			if(previousHandler != null)
			{
				Thread.UncaughtExceptionHandler linked = previousHandler.get();
				if(linked != null)
					linked.uncaughtException(thread, ex);
			}
		}
	}
	
	
	public interface CrashCallback
	{
		void onCrash(String stacktrace);
	}
	

}
