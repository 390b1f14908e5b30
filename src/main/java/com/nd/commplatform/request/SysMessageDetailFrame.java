/*
 * Shows one system message that has no action buttons. open stores the TagPanel under bundle 3019
 * and shows view 125. On a refresh load, loadMessage takes and removes that bundle,
 * SysMessageViewBinder fills the app header, and the text and date views are filled.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.message.widget.NdSysMessageAppView;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class SysMessageDetailFrame extends NdFrameInnerContent {
	/**
	 * The same key string as the button frame, but kept apart by the different bundle id 3019.
	 */
	private static final String KEY_MESSAGE = "Key";
	private TagPanel message;
	private NdSysMessageAppView appView;
	private SysMessageViewBinder binder;
	private TextView titleView;
	private TextView dateView;
	
	public SysMessageDetailFrame(Context context) {
		super(context);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.sysMessageDetail, null);
	}

	public static void open(TagPanel message) {
		MessageBundle bundle = new MessageBundle(3019);
		bundle.setAttr(KEY_MESSAGE, message);
		ControlCenterManager.showView(125, bundle);
	}
	
	@Override
	protected void onPrepare() {
		final Context context = super.getContext();
		needsRefresh = true;
		needsReload = true;
		titleText = context.getString(ResourceIds.StringIds.sysMessageTitle);
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View contentView) {
		appView = (NdSysMessageAppView) findViewById(ResourceIds.ViewIds.sysMessageApp);
		titleView = (TextView) findViewById(ResourceIds.ViewIds.sysMessageContent);
		titleView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		dateView = (TextView) findViewById(ResourceIds.ViewIds.sysMessageTime);
	}
	
	@Override
	protected void onLoad(boolean isRefresh, int preActivityId) {
		// Non-refresh loads leave the screen as it was; a missing message skips binding, because
		// fillTexts dereferences message.
		if (isRefresh) {
			loadMessage();
			if (message != null) {
				bindView();
				fillTexts();
			}
		}
	}

	private void loadMessage() {
		final MessageBundle bundle = ControlCenterManager.getCallback(3019);
		if (bundle != null) {
			message = (TagPanel) bundle.getAttr(KEY_MESSAGE);
		}
		// Removal happens even when no bundle was found, so each open call is consumed by a single
		// refresh.
		ControlCenterManager.removeCallback(3019);
	}

	private void fillTexts() {
		titleView.setText(message.getText());
		dateView.setText(message.getSendTime());
	}

	private void bindView() {
		binder = new SysMessageViewBinder(appView, message);
		binder.bind();
	}
}
