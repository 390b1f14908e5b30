/*
 * Posted by TimeoutWatchdog 8 seconds after a result is delivered. Unless the client has shut
 * down, it closes pooled connections idle for more than 5 seconds and any that have expired.
 */
package belvivik;

import java.util.concurrent.TimeUnit;

class IdleConnectionCleaner implements Runnable {
	final AnalyticsHttpClient client;

	IdleConnectionCleaner(AnalyticsHttpClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		if (false == client.shutdownFlag) {
			client.getConnectionManager().closeIdleConnections(5000, TimeUnit.MILLISECONDS);
			client.getConnectionManager().closeExpiredConnections();
		}
	}
}
