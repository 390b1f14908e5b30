/*
 * Message management page that switches between a user-message list and a system-message list with
 * two radio buttons. The counts in settings (index 0 user, index 1 system) pick the starting tab
 * and give the system list its read count. Each count is zeroed once its list loads. Each list
 * panel is created the first time its radio is checked and re-added on later switches. The action
 * button reloads the visible list, and later frame loads reset its pages.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nd.commplatform.service.NdNewMessageNotification;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdPlatformPanelHelper;

/**
 * 消息管理首页
 * 
 */
public class NotifySettingsView extends NdFrameInnerContent {

	private final static String TAG = "ND3MessageMainView";

	private Button clearButton;
	private Button actionButton;
	private RadioGroup modeGroup;
	private RadioButton firstRadio, secondRadio;
	private UserMessageAdapter firstPanel;
	private SysMessageAdapter secondPanel;

	/**
	 * These params are shared by both panels, so whichever is added fills contentLayout.
	 */
	private RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.FILL_PARENT);

	private RelativeLayout contentLayout;

	/** 用户消息与系统消息的新消息数 */
	private int[] settings;

	public NotifySettingsView(Context context) {
		super(context);
	}

	/**
	 * 读取最新的新消息数
	 */
	private void loadSettings() {

		// settings may already hold the array from onPanelAttached. It is replaced by the fresh
		// counts when it is still null, or when both entries are zero and counts are available.
		int[] t = NdNewMessageNotification.getUnreadCounts();

		if (settings == null) {
			settings = t;
		} else if (settings[0] == 0 && settings[1] == 0 && t != null) {
			settings = t;
		}

		if (settings != null) {
			// Checking a radio fires the group listener, which builds and shows the matching
			// panel.
			if (shouldSelectFirst()) {
				firstRadio.setChecked(true);
			} else {
				secondRadio.setChecked(true);
			}
		} else {
			firstRadio.setChecked(true);
		}
	}

	/**
	 * 是否应该选择第一个选项
	 */
	private boolean shouldSelectFirst() {
		// Picks the system tab only when there are no user messages but some system ones. For
		// example, {0,3} gives false, while {2,3} and {0,0} give true.
		boolean select = true;
		if (settings != null) {
			int a = settings[0];
			int b = settings[1];
			if (a <= 0 && b > 0)
				select = false;
		}
		return select;
	}

	/**
	 * 应用当前选择
	 */
	private void applySelection() {
		// Reloads whichever list is visible. The system list gets its read count before reloading,
		// and the count for the reloaded list is cleared afterwards. A panel not yet created is
		// left alone.
		if (firstRadio.isChecked()) {
			if (firstPanel != null) {
				firstPanel.loadMore();
				panelHelper.showBottomBar();

				if (settings != null)
					settings[0] = 0;
			}
		} else if (secondRadio.isChecked()) {
			if (secondPanel != null) {
				if (settings != null)
					secondPanel.setReadCount(settings[1]);

				secondPanel.loadMore();
				panelHelper.hideBottomBar();
				if (settings != null)
					settings[1] = 0;
			}
		}
	}

	private void openNotifySettings() {
		ControlCenterManager.showView(110, null);
	}

	/** 显示用户消息 */
	private void showFirstPanel() {
		// Empties the content area so only one panel is shown at a time.
		if (secondRadio != null) {
			contentLayout.removeAllViews();
		}

		// The panel is built once and passed to load as its own data source. Later switches reuse
		// it without loading again.
		if (firstPanel == null) {
			firstPanel = new UserMessageAdapter(super.getContext());
			firstPanel.setParentContent(this);
			firstPanel.load(firstPanel);

			panelHelper.showBottomBar();

			if (settings != null)
				settings[0] = 0;
		}

		contentLayout.addView(firstPanel, panelParams);
		// The clear button, which opens the notify settings view, is visible only while the user
		// list is shown.
		clearButton.setVisibility(View.VISIBLE);
	}

	/** 显示系统消息 */
	private void showSecondPanel() {
		if (firstPanel != null) {
			contentLayout.removeAllViews();
		}

		if (secondPanel == null) {
			secondPanel = new SysMessageAdapter(super.getContext());
			secondPanel.setParentContent(this);
			// The system count is handed over before load starts, then zeroed.
			if (settings != null)
				secondPanel.setReadCount(settings[1]);
			secondPanel.load(secondPanel);

			panelHelper.hideBottomBar();
			if (settings != null)
				settings[1] = 0;
		}

		contentLayout.addView(secondPanel, panelParams);
		clearButton.setVisibility(View.GONE);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.layout.message_main, null);
	}

	@Override
	protected void onPrepare() {
		// This page uses no frame panel or panel button.
		needsRefresh = false;
		needsReload = false;
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(final View rootView) {
		contentLayout = (RelativeLayout) rootView.findViewById(ResourceIds.id.content_layout);

		clearButton = (Button) rootView.findViewById(ResourceIds.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNotifySettings();
			}
		});

		actionButton = (Button) rootView.findViewById(ResourceIds.id.action_button);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applySelection();
			}
		});

		modeGroup = (RadioGroup) rootView.findViewById(ResourceIds.id.mode_group);
		firstRadio = (RadioButton) rootView.findViewById(ResourceIds.id.user_message_radio);
		secondRadio = (RadioButton) rootView.findViewById(ResourceIds.id.sys_message_radio);

		modeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Each branch also checks isChecked, so it acts only for the radio that became
					// checked. It swaps the highlight colour and shows that radio's panel.
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 在用户消息或者系统消息之间切换
						if (checkedId == firstRadio.getId()
								&& firstRadio.isChecked()) {
							firstRadio.setTextColor(getContext().getResources()
									.getColor(ResourceIds.color.highlight));
							secondRadio.setTextColor(getContext()
									.getResources().getColor(ResourceIds.color.normal));
							showFirstPanel();
						} else if (checkedId == secondRadio.getId()
								&& secondRadio.isChecked()) {
							firstRadio.setTextColor(getContext().getResources()
									.getColor(ResourceIds.color.normal));
							secondRadio.setTextColor(getContext()
									.getResources().getColor(ResourceIds.color.highlight));
							showSecondPanel();
						}
					}
				});

	}

	@Override
	protected void onPanelAttached(NdPlatformPanelHelper helper) {
		// Seeds settings before the first load, and loadSettings may then overwrite it with the
		// counts.
		settings = helper.getBottomBarLocation();
	}

	@Override
	protected void onLoad(boolean firstLoad, int direct) {
		if (firstLoad) {
			loadSettings();
		} else {

			// Later loads restart paging of the list whose radio is checked.
			if (firstRadio.isChecked()) {
				firstPanel.resetPages();
			} else if (secondRadio.isChecked()) {
				secondPanel.resetPages();
			}
		}
	}

}
