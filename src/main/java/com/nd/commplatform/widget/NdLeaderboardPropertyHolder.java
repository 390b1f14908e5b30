/*
 * Application property entry for the leaderboard: supplies its icon and title resources and, on
 * click, opens the rank page for the current app id.
 */
package com.nd.commplatform.widget;

import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.RankListContent;
import com.nd.commplatform.request.ResourceIds;

public class NdLeaderboardPropertyHolder extends NdAppPropertyHolder {

	@Override
	protected int getIconResId() {
		return ResourceIds.DrawableIds.leaderboardIcon;
	}

	@Override
	protected int getTextResId() {
		return ResourceIds.StringIds.leaderboardTitle;
	}

	@Override
	protected void onItemClicked() {
		// Nothing opens while title is null.
		if(title!=null)
		RankListContent.startRankPage(title, AccountManager.getInstance().getAppId());
	}

	
}
