/*
 * Runs on a pool thread and executes one request synchronously. Around the request it schedules
 * the timeout and the delivery on the main thread.
 */
package belvivik;

class ExecuteTask implements Runnable {

	final long timeoutMillis;
	final AnalyticsHttpClient client;
	final HttpRequestTask request;
	final Runnable task;
	final Runnable cancelTask;

	ExecuteTask(AnalyticsHttpClient client, Runnable watchdog, long timeout, HttpRequestTask request,
			Runnable task) {
		this.client = client;
		// At the call site the field task receives the CancelTask and the field cancelTask
		// receives the TimeoutWatchdog.
		this.task = watchdog;
		this.timeoutMillis = timeout;
		this.request = request;
		this.cancelTask = task;
	}

	@Override
	public void run() {
		// Arms the timeout: the CancelTask fires on the main thread after timeoutMillis unless it
		// is removed first.
		client.mainHandler.postDelayed(task, timeoutMillis);
		request.execute(client);
		// Removes the pending timeout and then posts delivery. If the timeout already fired, the
		// watchdog is posted twice, but deliverResult ignores the second call.
		client.mainHandler.removeCallbacks(task);
		client.mainHandler.post(cancelTask);
	}
}
