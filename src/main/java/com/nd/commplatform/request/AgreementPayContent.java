package com.nd.commplatform.request;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.NdThirdPartyPlatform;

/**
 * Binds a third-party account of log-in type 1; the platform and the bound list come in bundle 4004.
 */
public class AgreementPayContent extends PlainContent {
	public AgreementPayContent(Context context) {
		super(context, ResourceIds.StringIds.thirdBindTitle);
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
}
