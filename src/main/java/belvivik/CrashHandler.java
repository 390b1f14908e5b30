/*
 * Registers itself as the process-wide default uncaught exception handler and remembers the
 * handler it replaced. Each uncaught throwable goes first, as a printed stack trace, to an
 * optional CrashCallback and then to that previous handler. The installed flag makes repeated
 * install or uninstall calls do nothing.
 */
package belvivik;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = CrashHandler.class.getSimpleName();
	private Thread.UncaughtExceptionHandler previousHandler;
	private boolean installed = false;
	private CrashCallback callback;
	
	/**
	 * Prints ex's stack trace into a memory buffer that starts at 256 bytes and returns it decoded
	 * with the default charset; the thread argument is not used.
	 */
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
		if(!installed)
		{
			// Captured before the swap, so chaining reaches the earlier handler rather than this
			// object.
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			installed = true;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	public void setCallback(CrashCallback callback)
	{
		this.callback = callback;
	}
	
	public void uninstall()
	{
		if(installed)
		{
			Thread.UncaughtExceptionHandler linked = previousHandler;
			// With no earlier handler, the default stays pointing at this object; only the link
			// and the flag are cleared.
			if(linked != null)
			{
				Thread.setDefaultUncaughtExceptionHandler(linked);
			}
			previousHandler = null;
			installed = false;
		}
	}
	

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if(ex != null)
		{
			if(callback != null)
			{
				AnalyticsManager.logVerbose(TAG, "uncaughtException");
				String stacktrace = formatStackTrace(thread, ex);
				callback.onCrash(stacktrace);
			}
			
			// The earlier handler runs after the callback, so the trace is delivered before that
			// handler acts; a null throwable is ignored entirely.
			Thread.UncaughtExceptionHandler linked = previousHandler;
			if(linked != null)
				linked.uncaughtException(thread, ex);
		}
	}
	
	
	public interface CrashCallback
	{
		void onCrash(String stacktrace);
	}
	

}
