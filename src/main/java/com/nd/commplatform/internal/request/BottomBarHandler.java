package com.nd.commplatform.internal.request;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.commplatform.widget.NdBottomBar;

/**
 * Hides the bottom bar's new-app badge when its delay (message 100) runs out.
 */
public class BottomBarHandler extends Handler {
	private NdBottomBar bottomBar;

	public BottomBarHandler(NdBottomBar bottomBar) {
		this.bottomBar = bottomBar;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			NdBottomBar.getTab3Badge(bottomBar).setVisibility(View.INVISIBLE);
			if (NdBottomBar.getNewAppListener(bottomBar) != null) {
				NdBottomBar.getNewAppListener(bottomBar).onVisibilityChanged(false);
			}
		}
	}
}
