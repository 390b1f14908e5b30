/*
 * Runs analytics HTTP requests on a background pool with a per-request timeout and hands their
 * results to the main thread. execute wires four runnables together. ExecuteTask first posts a
 * CancelTask on mainHandler, delayed by the timeout, and then runs the request on the pool. When
 * the request returns, ExecuteTask removes that CancelTask and posts a TimeoutWatchdog. If the
 * timeout fires first, CancelTask cancels and aborts the request and posts the watchdog itself.
 * The watchdog delivers the result and schedules IdleConnectionCleaner, and shutdownFlag, which
 * both of them read, stops that tail after shutdown.
 */
package belvivik;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public class AnalyticsHttpClient extends DefaultHttpClient {
    static final String TAG = AnalyticsHttpClient.class.getSimpleName();

	/**
	 * ThreadPoolExecutor only adds threads beyond the core size when its queue refuses a task, and
	 * the unbounded LinkedBlockingQueue below does not refuse, so requests run one at a time on a
	 * single thread.
	 */
	private static final int CORE_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE = 2;
	private static final int KEEP_ALIVE_SECONDS = 30;

	/**
	 * Bound to the main looper; CancelTask and TimeoutWatchdog are posted here, so the result
	 * reaches the request on the main thread.
	 */
	Handler mainHandler;
	private ExecutorService executor;
	/**
	 * Set by shutdown and read by TimeoutWatchdog and IdleConnectionCleaner, which skip their work
	 * once it is true.
	 */
	boolean shutdownFlag = false;

	final class WorkerExecutor extends ThreadPoolExecutor {

		WorkerExecutor() {
			super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), new RejectHandler(
							AnalyticsHttpClient.this));
		}
	}

	/**
	 * Static because it is called inside the super constructor arguments. Only plain http on port
	 * 80 is registered. The thread-safe manager is used because pool threads and main-thread
	 * cleanup share it.
	 */
	static final ClientConnectionManager createConnectionManager() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		return new ThreadSafeClientConnManager(new BasicHttpParams(), schemeRegistry);
	}
	
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();
			// Each call wraps the current wrapped content stream in a new GZIPInputStream, so
			// reads return decompressed bytes.
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}

	}		
	
	public AnalyticsHttpClient(Context context) {
		super(createConnectionManager(), new BasicHttpParams());
		addResponseInterceptor(new ResponseInterceptor(this));
		initExecutor(context);
	}

	private final void initExecutor(Context context) {
		executor = new WorkerExecutor();
		mainHandler = new Handler(context.getMainLooper());
	}

	public final void execute(HttpRequestTask request) {
	    execute(request, request.getTimeout());
	}

	public final void execute(HttpRequestTask request, long timeout) {
		if (executor != null) {
			// Built innermost first, because each runnable takes the next one in the chain as a
			// constructor argument.
			Runnable cleaner = new IdleConnectionCleaner(this);

			Runnable watchdog = new TimeoutWatchdog(this, request, cleaner);

			Runnable cancelTask = new CancelTask(this, request, watchdog);

			// CancelTask goes into the slot that ExecuteTask delays by the timeout, and the
			// watchdog goes into the slot that it posts after the request returns.
			Runnable commTask = new ExecuteTask(this, cancelTask, timeout, request, watchdog);

			// The future is stored on the request so that CancelTask can check whether it is done
			// and cancel it.
			Future<?> future = executor.submit(commTask);
			request.setFuture(future);
		}
	}

	public final void shutdown() {
	    shutdownFlag = true;
		// Once shut down, executor is null, so later execute calls do nothing and no result is
		// delivered.
		if (executor != null) {
			executor.shutdownNow();
			this.getConnectionManager().shutdown();
			executor = null;
		}
	}
}
