package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * Binds a third-party account of any other log-in type; the platform and the bound list come in bundle 4004.
 */
public class ChannelContent extends NdFrameInnerContent {
	public ChannelContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return new TextView(getContext());
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		titleText = getContext().getString(ResourceIds.StringIds.thirdBindTitle);
	}

	@Override
	protected void onViewCreated(View view) {
		MessageBundle bundle = ControlCenterManager.getCallback(4004);
		if (bundle != null) {
			NdThirdPartyPlatform platform = (NdThirdPartyPlatform) bundle.getAttr("platform");
			if (platform != null) {
				((TextView) view).setText(platform.getName());
			}
			ControlCenterManager.removeCallback(4004);
		}
	}

	@Override
	protected void onLoad(boolean needRefresh, int flag) {
	}
}
