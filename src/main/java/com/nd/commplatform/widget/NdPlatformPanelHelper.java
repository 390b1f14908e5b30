/*
 * Builds and drives the platform panel. attach inflates the title bar, content area and bottom bar
 * once, floats a large indeterminate spinner over the window, and starts a PanelPresenter that
 * reports back through the Callback methods. showContent swaps one NdFrameInnerContent into the
 * content area and registers this helper as its outer-frame listener, and updateVisibility then
 * sets both bars from that content's flags. Badge counts arrive through onRefresh and
 * refreshContent, and presenter.update runs when the panel stops being busy or the new-app badge
 * hides. attach must run before showContent, updateVisibility or destroy, which use its fields
 * unchecked.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.MessageBundle;
import com.nd.commplatform.internal.core.PanelPresenter;
import com.nd.commplatform.request.ResourceIds;

public class NdPlatformPanelHelper implements
		View.OnClickListener, NdFrameInnerContent.OnUpdateContentOuterFrameListener,
		NdBottomBar.OnNewAppVisibility, PanelPresenter.Callback {
	
	private static final String TAG = "NdPlatformPanelHelper";
	
	// UI
	private View rootView;
	private NdTitleBar titleBar;
	private RelativeLayout contentContainer;
	private NdBottomBar bottomBar;
	private ProgressBar progressBar;
	/**
	 * Window parameters for the floating spinner: wrap-content, not focusable and not touchable,
	 * so touches pass to the panel beneath.
	 */
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	
	private Context context;
	/**
	 * A new presenter is created and started on every attach call, even when the views already
	 * exist, and destroy stops it.
	 */
	private PanelPresenter presenter;

	public View getRootView() {
		return rootView;
	}	
	
	public void attach(final Context context) {
		this.context = context;
		
		// The views and the spinner are built only on the first attach; later calls reuse them and
		// replace only the context and the presenter.
		if (null == rootView) {
			int layoutId = ResourceIds.LayoutIds.platformPanel;
			rootView = LayoutInflater.from(context).inflate(layoutId, null);
			
			titleBar = (NdTitleBar)rootView.findViewById(
													ResourceIds.ViewIds.panelTitleBar);
			contentContainer = (RelativeLayout)rootView.findViewById(
													ResourceIds.ViewIds.panelContent);
			bottomBar = (NdBottomBar)rootView.findViewById(
													ResourceIds.ViewIds.panelBottomBar);
			// A tab switch is passed to ControlCenterManager.openView with the tab's mode; the tab
			// index is not used here.
			bottomBar.setSwitchListener(new NdBottomBar.OnSwitchInnerContentListener() {
				@Override
				public void onTabSwitched(int i, int mode) {
					ControlCenterManager.openView(mode, null);
				}
			});
			bottomBar.setNewAppListener(this);
			// 进度条以浮层方式加到窗口上
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,		WindowManager.LayoutParams.WRAP_CONTENT, 
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					-3); // TRANSLUCENT
			windowManager = (WindowManager) this.context.getSystemService(
					Context.WINDOW_SERVICE);
			progressBar = new ProgressBar(this.context, null,
					android.R.attr.progressBarStyleLarge);
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setIndeterminateDrawable(progressBar.getContext()
					.getResources().getDrawable(ResourceIds.DrawableIds.progressIndicator));
			// The spinner is added to the window, not to rootView, so it sits above the panel;
			// destroy removes it from the same WindowManager.
			windowManager.addView(progressBar, layoutParams);
		}
		presenter = new PanelPresenter();
		presenter.start(this.context, this);
	}
	
	/**
	 * Any current content is removed first, so the container holds at most one child, which
	 * getCurrentContent relies on. A null inner only clears the container and leaves both bars as
	 * they were. saveState and index go unchanged to reload, which runs after the view is added
	 * and the listener is set.
	 */
	public void showContent(NdFrameInnerContent inner, boolean saveState, int index) {
		// 移除当前显示的content
		if (null != getCurrentContent()) {
			contentContainer.removeAllViews();
		}
		if (null != inner) {
			inner.onResume();
			// 将helper作为参数set到NdFrameInnerContent里面
			inner.setPanelHelper(this);
			inner.initView();
			// 将NdFrameInnerContent 的内容添加到contentContainer中
			contentContainer.addView(inner.getContentView(),
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, 
							RelativeLayout.LayoutParams.FILL_PARENT));
			// 将当前显示的NdFrameInnerContent同 NdFrame建立起联系
			inner.setOuterFrameListener((NdFrameInnerContent.OnUpdateContentOuterFrameListener) this);
			inner.reload(saveState, index);
			updateVisibility();
		}
	}
	
	/**
	 * An empty container hides both bars. With more than one child getCurrentContent returns null,
	 * so the bars are left unchanged.
	 */
	protected void updateVisibility() {
		int count = contentContainer.getChildCount();
		if (count <= 0) {
			titleBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		} else {
			// 第一个子View
			NdFrameInnerContent inner = getCurrentContent();
			if (null != inner) {
				updateTitleBar(inner);
				updateBottomBar(inner);
			}
		}
	}
	
	/**
	 * The title bar is shown only when needsRefresh is set. needsReload adds the left button,
	 * which goes back through onClick, and hasPanel adds the right button with the content's own
	 * text and listener.
	 */
	private void updateTitleBar(NdFrameInnerContent inner) {
		if (!inner.needsRefresh) {
			titleBar.setVisibility(View.GONE);
		} else {
			titleBar.setVisibility(View.VISIBLE);
			if (!inner.needsReload) {
				titleBar.setLeftButton(false, null, null);
			} else {
				titleBar.setLeftButton(true, context.getString(
						ResourceIds.StringIds.titleBarLeftButtonText), this);
			}
			titleBar.setTitle(inner.titleText);
			if (!inner.hasPanel) {
				titleBar.setRightButton(false, null, null);
			} else {
				titleBar.setRightButton(true, inner.text, inner.clickListener);
			}
		}
	}
	
	private void updateBottomBar(NdFrameInnerContent inner) {
		if (!inner.showTitle) { // 有部分的InnerContent不需要显示底部面板
			bottomBar.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Expects attach to have run. Nulling progressBar turns later onContentVisibility calls into
	 * no-ops.
	 */
	public void destroy() {
		windowManager.removeView(progressBar);
		progressBar = null;
		presenter.stop();
		
		bottomBar.cancelAutoHide();
	}
	
	/**
	 * 显示底部面板
	 */
	public void showBottomBar() {
		if (null != this.bottomBar) {
			this.bottomBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏底部面板
	 */
	public void hideBottomBar() {
		if (null != this.bottomBar) {
			this.bottomBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 底部面板上的新消息数
	 */
	public int[] getBottomBarLocation() {
		return (bottomBar != null) ? bottomBar.getBadgeCounts() : null;
	}
	
	/**
	 * 获得底部面板
	 */
	public NdBottomBar getBottomBar() {
		return bottomBar;
	}

	/**
	 * The title bar left button uses this listener, so any click leaves the current view.
	 */
	@Override
	public void onClick(View v) {
		ControlCenterManager.refreshView((MessageBundle) null);
	}
	
	@Override
	public void onContentVisibility(boolean showContent) {
		// true shows the spinner and reapplies its window layout parameters; false only makes it
		// invisible, leaving it in the window.
		if (this.progressBar != null) {
			this.progressBar.setVisibility(showContent? View.VISIBLE : View.INVISIBLE);
			if (showContent) {
				windowManager.updateViewLayout(this.progressBar, this.layoutParams);
			}
		}
	}

	@Override
	public void onContentShow() {
		// Only the title bar is refreshed here; onContentHide below refreshes only the bottom bar.
		NdFrameInnerContent inner = getCurrentContent();
		if (null != inner) {
			updateTitleBar(inner);
		}
	}

	@Override
	public void onContentHide() {
		NdFrameInnerContent inner = getCurrentContent();
		if (null != inner) {
			updateBottomBar(inner);
		}		
	}

	@Override
	public void onBusyChanged(boolean busy) {
		// The presenter updates only when the busy state clears; turning busy changes nothing
		// here.
		if (!busy) {
			presenter.update();
		}
	}
	
	private NdFrameInnerContent getCurrentContent() {
		// Returns content only when exactly one child is present, and the cast expects that child
		// to be an NdFrameInnerContent.
		return (1 == contentContainer.getChildCount()) ? (NdFrameInnerContent)contentContainer.getChildAt(0) : null;
	}

	@Override
	public void onRefresh(int mode, int message) {
		// The presenter's mode and message become refreshContent's message and arg1, and from
		// there the bottom bar's badge counts.
		refreshContent(mode, message);
	}
	
	/**
	 * Selects the bottom bar tab for the mode; before attach this does nothing.
	 */
	public void setBottomBarMode(int mode) {
		if (null != this.bottomBar) {
			bottomBar.setSelectedTab(mode);
		}
	}
	
	/**
	 * Badge counts are set before the current content refreshes its panel; with no content only
	 * the badges change.
	 */
	public void refreshContent(int message, int arg1) {
		if (null != bottomBar) {
			bottomBar.setBadgeCounts(message, arg1);		
		}
		
		NdFrameInnerContent inner = getCurrentContent();
		if (null != inner) {
			inner.refreshPanel();
		}		
	}

	/**
	 * Once the new-app badge is hidden the apps count as seen.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		if (!visible) {
			presenter.update();
		}
	}

	@Override
	public void onBottomBarModeChanged(int mode) {
		// The mode from the presenter is passed on as the value of the third tab's badge.
		if (null != bottomBar) {
			bottomBar.setTab3Badge(mode);
		}
	}
}
