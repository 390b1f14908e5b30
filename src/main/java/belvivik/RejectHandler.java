/*
 * Handles tasks the pool refuses, for example after shutdownNow, by logging them verbosely and
 * nothing else. Because nothing is thrown, submit returns a future for a task that is never run,
 * and that request never gets a result.
 */
package belvivik;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class RejectHandler implements RejectedExecutionHandler {
	final AnalyticsHttpClient client;

	RejectHandler(AnalyticsHttpClient client) {
		this.client = client;
	}

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		AnalyticsManager.logVerbose(AnalyticsHttpClient.TAG, "Can't submit runnable " + r.toString());
	}
}
