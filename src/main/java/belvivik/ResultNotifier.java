package belvivik;

import com.nd.analytics.NdAnalyticsDelegate;

/**
 * A Runnable posted by reportIfDue that reports RESULT_SUCCESS through the manager's notifyResult.
 */
class ResultNotifier implements Runnable {

	final AnalyticsManager2 analytics;

	ResultNotifier(AnalyticsManager2 manager) {
		analytics = manager;
	}

	@Override
	public void run() {
		analytics.notifyResult(NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS);
	}
}
