/*
 * Delivers a finished or aborted request's result on the main thread, then schedules
 * IdleConnectionCleaner 8 seconds later. After shutdown it does neither.
 */
package belvivik;

class TimeoutWatchdog implements Runnable {
	final AnalyticsHttpClient client;
	final HttpRequestTask request;
	final Runnable task;

	TimeoutWatchdog(AnalyticsHttpClient client, HttpRequestTask request, Runnable task) {
		this.client = client;
		this.request = request;
		this.task = task;
	}

	@Override
	public void run() {
		if (client.shutdownFlag == false) {
			// A no-op on a second run, because of the request's completed flag.
			request.deliverResult();
			client.mainHandler.postDelayed(task, 8000);
		}
	}
}
