/*
 * Posted on the main thread when a request's timeout elapses. If the future is still running and
 * cancel succeeds, it interrupts the pool thread, aborts the HTTP request so its status becomes 0,
 * and posts the watchdog to deliver that failed result.
 */
package belvivik;

class CancelTask implements Runnable {
	final AnalyticsHttpClient client;
	final HttpRequestTask request;
	final Runnable task;

	CancelTask(AnalyticsHttpClient client, HttpRequestTask request, Runnable watchdog) {
		this.client = client;
		this.request = request;
		this.task = watchdog;
	}

	@Override
	public void run() {
		if (!request.getFuture().isDone()) {
			if (request.getFuture().cancel(true )) {
				request.abortOnTimeout();
				client.mainHandler.post(task);
			}
		}
	}
}
