/*
 * Page that stands in for another page chosen by login state, passing most calls to whichever page
 * is current. onResume picks currentContent: when logged in, the page from contentCreator, rebuilt
 * if the logged-in uin changed; otherwise the fallbackCreator's page, or contentCreator's when the
 * fallback returns null. Pages it drops are sent STATE_DEFAULT first, which destroys their
 * listeners. reload, initView and selectTab use currentContent without a null check, so onResume
 * must run before them.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.ControlCenterManager;

public class NdFrameInnerContentWrapper extends NdFrameInnerContent {
	/**
	 * createContent may return null; from the fallback creator that means the main creator is used
	 * instead.
	 */
	public static interface IContentCreator {
		public NdFrameInnerContent createContent();
		public boolean isAvailable();
	}
	
	private IContentCreator contentCreator;
	private IContentCreator fallbackCreator;
	/**
	 * Page built for the logged-in user whose uin is kept in cachedUserId.
	 */
	private NdFrameInnerContent cachedContent;
	private String cachedUserId;
	/**
	 * Page used while logged out.
	 */
	private NdFrameInnerContent activeContent;
	private NdFrameInnerContent currentContent;

	public NdFrameInnerContentWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdFrameInnerContentWrapper(Context context) {
		super(context);
	}
	
	/**
	 * Hands both creators to a new wrapper, after sending STATE_DEFAULT to this wrapper's active
	 * and cached pages and dropping them.
	 */
	private void copyStateTo(NdFrameInnerContentWrapper wrapper) {
		if (activeContent != null) {
			activeContent.onStateChanged(STATE_DEFAULT);
			activeContent = null;
		}
		if (cachedContent != null) {
			cachedContent.onStateChanged(STATE_DEFAULT);
			cachedContent = null;
		}
		wrapper.contentCreator = contentCreator;
		wrapper.fallbackCreator = fallbackCreator;
	}
	
	private static boolean isUserLogged() {
		return AccountManager.getInstance().isLoggedIn();
	}
	
	private static String getCurrentUserId() {
		return AccountManager.getInstance().getLoginUin();
	}
	
	// Recreates the cached content when the logged-in user has changed
	private void refreshCachedContent() {
		if (cachedContent == null) {
			cachedContent = contentCreator.createContent();
			cachedUserId = getCurrentUserId();
		}
		else if (!cachedUserId.equals(getCurrentUserId())) {
			cachedContent = contentCreator.createContent();
			cachedUserId = getCurrentUserId();
		}
		// The logged-out page is not needed while logged in, so it is told STATE_DEFAULT and
		// released.
		if (activeContent != null) {
			activeContent.onStateChanged(STATE_DEFAULT);
			activeContent = null;
		}
	}
	
	private void resolveActiveContent() {
		if (activeContent == null) {
			// The fallback is tried first; only when it returns null is the cached page moved over
			// or a new main page created.
			activeContent = fallbackCreator.createContent();
			if (activeContent == null) {
				if (cachedContent != null) {
					activeContent = cachedContent;
					cachedContent = null;
				}
				else {
					activeContent = contentCreator.createContent();
				}
			}
			else if (cachedContent != null) {
				cachedContent.onStateChanged(STATE_DEFAULT);
				cachedContent = null;
			}
		}
	}
	

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public NdFrameInnerContent selectTab(int tabIndex) {
		NdFrameInnerContent content = currentContent.selectTab(tabIndex);
		NdFrameInnerContentWrapper wrapper;
		// A different page from selectTab means a switch: a fresh wrapper receives the creators,
		// and the returned page is kept in this wrapper as cached content when logged in, else as
		// active content.
		if (content != currentContent) {
			wrapper = new NdFrameInnerContentWrapper(getContext());
			copyStateTo(wrapper);
			if (isUserLogged()) {
				cachedContent = content;
				cachedUserId = getCurrentUserId();
			}
			else {
				activeContent = content;
			}
		}
		else {
			wrapper = this;
		}
		return wrapper;
	}

	@Override
	protected void onPrepare() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (currentContent != null) {
			currentContent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onViewCreated(View view) {
		
	}
	
	@Override
	public void setOuterFrameListener(
			OnUpdateContentOuterFrameListener outerFrameListener) {
		if (currentContent != null) {
			currentContent.setOuterFrameListener(outerFrameListener);
		}
	}
	
	public void setContentCreator(IContentCreator contentCreator) {
		this.contentCreator = contentCreator;
	}
	
	@Override
	public void setFlag(boolean value) {
		if (currentContent != null) {
			currentContent.setFlag(value);
		}
	}
	
	@Override
	protected void onLoad(boolean needRefresh, int flag) {
	}
	
	public void setFallbackCreator(IContentCreator fallbackCreator) {
		this.fallbackCreator = fallbackCreator;
	}
	
	@Override
	public void setPanelHelper(NdPlatformPanelHelper panelHelper) {
		if (currentContent != null) {
			currentContent.setPanelHelper(panelHelper);
		}
	}
	
	@Override
	public void reload(boolean force, int flag) {
		currentContent.reload(force, flag);
	}
	
	@Override
	public void onStateChanged(int state) {
		if (currentContent != null) {
			currentContent.onStateChanged(state);
		}
	}
	
	@Override
	public boolean isFlag() {
		if (currentContent == null) {
			// With no current page, the flag falls back to the landscape state.
			return ControlCenterManager.isLandscape();
		}
		else {
			return currentContent.isFlag();
		}
	}
	
	@Override
	public void onResume() {
		if (isUserLogged()) {
			refreshCachedContent();
			currentContent = cachedContent;
		}
		else {
			resolveActiveContent();
			currentContent = activeContent;
		}
	}
	
	@Override
	public boolean canGoBack() {
		// Logged out: with a cached page the fallback's availability decides, with only an active
		// page the answer is no, with neither it is yes. Logged in: no only while the cached page
		// is current.
		if (!isUserLogged()) {
			if (cachedContent != null) {
				return fallbackCreator.isAvailable();
			}
			else if (activeContent != null) {
				return false;
			}
		}
		else if (currentContent == cachedContent) {
			return false;
		}
		return true;
	}
	
	@Override
	public NdFrameInnerContent getParentContent() {
		// Each call builds a new wrapper and clears this one's pages, so recreate on a wrapper
		// always returns a fresh wrapper.
		NdFrameInnerContentWrapper wrapper = new NdFrameInnerContentWrapper(getContext());
		copyStateTo(wrapper);
		return wrapper;
	}
	
	@Override
	public void initView() {
		currentContent.initView();
	}
	
	@Override
	public View getContentView() {
		return currentContent;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The cached page takes key events ahead of the active page.
		if (cachedContent != null) {
			return cachedContent.onKeyDown(keyCode, event);
		}
		else if (activeContent != null) {
			return activeContent.onKeyDown(keyCode, event);
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
