/*
 * Shows one system message together with its action buttons. open stores the TagPanel under bundle
 * 3020 and shows view 126. On a refresh load, loadMessage takes and removes that bundle.
 * SysMessageViewBinder fills the app header, the text and date views are filled, and addButtons
 * creates one button per action. updateButtonLayout stacks the buttons vertically or spreads them
 * horizontally, and runs again on every tab selection.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.message.widget.NdSysMessageAppView;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class SysMessageButtonFrame extends NdFrameInnerContent {
	private static final String KEY_MESSAGE = "Key";
	private TagPanel message;
	private NdSysMessageAppView appView;
	private SysMessageViewBinder binder;
	private TextView titleView;
	private TextView dateView;
	private LinearLayout buttonContainer;
	/**
	 * Starts false and is set true by addButtons when any action has command id 4, 101, 102 or
	 * 103.
	 */
	boolean hasActionButton = false;

	public SysMessageButtonFrame(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.sysMessageWithButtons, null);
	}

	public static void open(TagPanel message) {
		MessageBundle bundle = new MessageBundle(3020);
		bundle.setAttr(KEY_MESSAGE, message);
		ControlCenterManager.showView(126, bundle);
	}

	@Override
	public NdFrameInnerContent selectTab(int tabIndex) {
		// Layout is recomputed before delegating, so the landscape check is reapplied each time a
		// tab is selected.
		updateButtonLayout();
		return super.selectTab(tabIndex);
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
		buttonContainer = (LinearLayout) findViewById(ResourceIds.ViewIds.sysMessageButtons);
	}
	
	@Override
	protected void onLoad(boolean isRefresh, int preActivityId) {
		// Only refresh loads read the bundle; if no message results, nothing is bound.
		if (isRefresh) {
			loadMessage();
			if (message != null) {
				bindView();
				fillTexts();
				addButtons();
			}
		}
	}

	private void loadMessage() {
		MessageBundle bundle = ControlCenterManager.getCallback(3020);
		if (bundle != null) {
			message = (TagPanel) bundle.getAttr(KEY_MESSAGE);
		}
		// The callback is removed whether or not it was found. If the bundle is missing, message
		// keeps whatever the previous load left.
		ControlCenterManager.removeCallback(3020);
	}

	private void fillTexts() {
		titleView.setText(message.getText());
		dateView.setText(message.getSendTime());
	}

	private void addButtons() {
		TagItem tagItem;
		Button button;
		List<TagItem> items = message.getActions();
		int itemCount = items.size();
		for (int i = 0; i < itemCount; i++) {
			tagItem = items.get(i);
			// Only these four command ids switch the frame to side-by-side layout; other ids just
			// add a button.
			switch (tagItem.getCmdId()) {
			case 4:
			case 101:
			case 102:
			case 103:
				hasActionButton = true;
				break;
			}
			button = new Button(super.getContext());
			button.setGravity(Gravity.CENTER);
			button.setBackgroundResource(ResourceIds.DrawableIds.messageButtonBackground);
			button.setText(tagItem.getText());
			button.setTextColor(super.getResources().getColor(ResourceIds.ColorIds.messageButtonText));
			// The TagItem rides on the view's tag, so the click listener can recover the action
			// from the view that was clicked.
			button.setTag(tagItem);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					TagItem item = (TagItem) arg0.getTag();
					item.onClick(SysMessageButtonFrame.this);
				}
			});
			buttonContainer.addView(button);
		}
		updateButtonLayout();
	}

	private void updateButtonLayout() {
		int buttonCount = buttonContainer.getChildCount();
		// In landscape, or when no action button exists, buttons fill the width with a 5px bottom
		// gap. Otherwise each gets zero width and weight 1 with 5px side margins, so three buttons
		// in portrait each take a third of the row.
		if (ControlCenterManager.isLandscape() || !hasActionButton) {
			buttonContainer.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < buttonCount; i++) {
				View view = buttonContainer.getChildAt(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 5);
				view.setLayoutParams(lp);
			}
		}
		else {
			buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < buttonCount; i++) {
				View view = buttonContainer.getChildAt(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1.0f;
				lp.setMargins(5, 0, 5, 0);
				view.setLayoutParams(lp);
			}
		}		
	}

	private void bindView() {
		binder = new SysMessageViewBinder(appView, message);
		binder.bind();
	}
}
