/*
 * Result page shown after a phone bind request. showTips stores a message under key 10003 and
 * switches to view 4007. onLoad then displays that message and an account line built from the
 * login uin. The back and close buttons both leave through refreshView with no bundle.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * 电话检查提示
 */
public class TipsContent extends NdFrameInnerContent {
	private String tips;
	private TextView tipsView;
	private TextView infoView;

	public TipsContent(Context context) {
		super(context);
	}
	
	/**
	 * 提示信息
	 */
	public static void showTips(String tips) {
		MessageBundle paramBag = new MessageBundle(10003);
		paramBag.put("tips", tips);
		ControlCenterManager.updateView(4007, false, paramBag);
	}

	private void loadTips() {
		MessageBundle paramBag = ControlCenterManager.getCallback(10003);
		if (paramBag != null) {
			tips = (String)paramBag.get("tips");
			// Only a bundle that was found is unregistered; otherwise tips keeps its earlier
			// value.
			ControlCenterManager.unregisterCallback(paramBag);
		}
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.phone_bind_tips, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = false;
		needsReload = false;
		titleText = null;
		hasPanel = false;
		showTitle = false;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		findViewById(ResourceIds.ViewIds.left_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ControlCenterManager.refreshView((MessageBundle)null);
			}
		});
		findViewById(ResourceIds.ViewIds.tips_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ControlCenterManager.refreshView((MessageBundle)null);
			}
		});
		tipsView = (TextView)findViewById(ResourceIds.ViewIds.tips_text);
		infoView = (TextView)findViewById(ResourceIds.ViewIds.tips_account);
	}

	@Override
	protected void onLoad(boolean success, int reason) {
		// Focus is cleared first, even when the load failed; on failure neither text view changes.
		clearFocus();
		if (success) {
			loadTips();
			tipsView.setText(tips);
			// The login uin is the only format argument of the account string.
			infoView.setText(getContext().getString(ResourceIds.StringIds.phone_bind_tips_account, AccountManager.getInstance().getLoginUin()));
		}
	}
}
