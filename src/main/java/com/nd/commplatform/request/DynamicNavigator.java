package com.nd.commplatform.request;

/**
 * Opens the category menu's activity pages: 0 the friends' activity list, 1 the user's own
 * activities.
 */
public class DynamicNavigator {
	public static void open(int page) {
		if (page == 0) {
			DynamicListContent.requestDynamicList();
		} else {
			AccountManager accountManager = AccountManager.getInstance();
			DynamicSearchContent.startDynamicSearch(accountManager.getLoginUin(),
					accountManager.getLoginNickName(), null);
		}
	}
}
