package com.nd.commplatform.request;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.NdThirdPartyPlatform;

/**
 * The web log-in page of a third-party platform whose log-in type is 1; the platform comes in bundle 4002.
 */
public class SecurityContent extends PlainContent {
	public SecurityContent(Context context) {
		super(context, ResourceIds.StringIds.securityTitle);
	}

	@Override
	protected void onViewCreated(View view) {
		MessageBundle bundle = ControlCenterManager.getCallback(4002);
		if (bundle != null) {
			NdThirdPartyPlatform platform = (NdThirdPartyPlatform) bundle.getAttr("platform");
			if (platform != null) {
				((TextView) view).setText(platform.getName());
			}
			ControlCenterManager.removeCallback(4002);
		}
	}
}
