package com.nd.commplatform.widget;

import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.RankListContent;
import com.nd.commplatform.request.ResourceIds;

public class NdLeaderboardPropertyHolder extends NdAppPropertyHolder {

	@Override
	protected int getLayoutId() {
		// The layout id getter returns a drawable resource id, as the holder expects.
		return ResourceIds.DrawableIds.leaderboardIcon;
	}

	@Override
	protected int getTitleId() {
		return ResourceIds.StringIds.leaderboardTitle;
	}

	@Override
	protected void fillProperties() {
		// Without a board name, no rank page is started.
		if(rankListName!=null)
		RankListContent.startRankPage(rankListName, AccountManager.getInstance().getAppId());
	}

	
}
