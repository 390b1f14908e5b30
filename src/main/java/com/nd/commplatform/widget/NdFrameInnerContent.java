/*
 * Abstract base for a page shown inside a platform frame: a LinearLayout that builds its body once
 * through subclass hooks, keeps request callback listeners keyed by id, and tells an outer frame
 * whether it should show as visible. initView calls createContentView, then onPrepare, then wraps
 * the body in a ScrollView if useScrollView is still set, then calls onViewCreated. reload forces
 * the first load, reports visibility from visibleCount, reattaches the panel helper, then calls
 * onLoad. A STATE_DEFAULT state change destroys and drops every listener before the invisible
 * listener is told.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.core.request.ListenerEntry;

import java.util.Vector;

public abstract class NdFrameInnerContent extends LinearLayout {
	/**
	 * STATE_DEFAULT and STATE_ONE share the value 1, so onStateChanged treats either one as the
	 * default state that clears listeners.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_DEFAULT = 1;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	public static final int STATE_FOUR = 4;
	public static final int STATE_FIVE = 5;
	public static final int FLAG_NONE = 0;
	public static final int MODE_NONE = 0;
	
	/**
	 * Created on the first add; entries with the same id can repeat unless they are added through
	 * setListener with singleton set.
	 */
	private Vector<ListenerEntry> listeners;
	private OnInvisibleListener invisibleListener;
	private OnUpdateContentOuterFrameListener outerFrameListener;
	
	private boolean flag;
	
	protected String titleText;
	protected boolean showTitle = true;
	protected boolean useScrollView = true;
	
	protected View.OnClickListener clickListener;
	protected boolean needsRefresh;
	protected boolean needsReload;
	protected NdPlatformPanelHelper panelHelper;
	protected String text;
	protected boolean hasPanel;
	
	/**
	 * Net count of increments minus decrements, held at zero or above; any value above zero is
	 * reported to the outer frame as visible.
	 */
	protected int visibleCount = 0;
	
	/**
	 * Guards initView so the body is built at most once, even when createContentView returned
	 * null.
	 */
	private boolean viewCreated = false;
	
	/**
	 * False until the first reload, which it forces.
	 */
	private boolean firstLoad  = false;
	
	public NdFrameInnerContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdFrameInnerContent(Context context) {
		super(context);
	}
	
	
	
	protected abstract View createContentView(LayoutInflater inflater);
	protected abstract void onPrepare();
	protected abstract void onViewCreated(View view);
	protected void onPanelAttached(NdPlatformPanelHelper panelHelper){};
	protected abstract void onLoad(boolean needRefresh, int flag);
	
	
	public void initView() {
		if (!viewCreated) {
			viewCreated = true;
			Context context = getContext();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = createContentView(inflater);
			if (contentView != null) {
				// onPrepare runs before useScrollView is read, so a subclass can change the
				// wrapping there; it is skipped when no body was created.
				onPrepare();
				
				// Full size with weight 1, so the body (or its ScrollView) takes all the space
				// left in this layout.
				LayoutParams lp = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT,
						1);
				contentView.setLayoutParams(lp);
				
				if (!useScrollView) {
					addView(contentView);
				}
				else {
					ScrollView sv = new ScrollView(context);
					// Filling the viewport stretches a body shorter than the screen to full
					// height.
					sv.setFillViewport(true); 
					sv.setFadingEdgeLength(0);
					sv.setLayoutParams(lp);
					
					addView(sv);
					sv.addView(contentView);
				}
				
				onViewCreated(contentView);
			}
		}
	}
	
	public void onResume() {
		
	}
	
	public void setPanelHelper(NdPlatformPanelHelper panelHelper) {
		this.panelHelper = panelHelper;
	}
	
	public final NdCallbackListener<?> addListener(
			int listenerId, NdCallbackListener<?> listener) {
		if (listener != null) {
			if (listeners == null) {
				listeners = new Vector<ListenerEntry>();
				
			}
			
			listeners.add(new ListenerEntry(listenerId, listener));
			return listener;
		}
		return null;
	}
	
	// With singleton set, an existing listener with the same id is destroyed and replaced.
	public final NdCallbackListener<?> setListener(
			int listenerId, NdCallbackListener<?> listener, boolean singleton) {
		
		if (!singleton) {
			return addListener(listenerId, listener);
		}
		else if (listener != null) {
			if (listeners == null) {
				listeners = new Vector<ListenerEntry>();
				
			}
			
			// Only the first entry with this id is destroyed and removed; the new entry is then
			// appended at the end.
			final int ct = listeners.size();
			for (int i = 0; i < ct; i++) {
				ListenerEntry le = listeners.elementAt(i);
				if (le.id == listenerId) {
					le.listener.destroy();
					listeners.remove(i);
					break;
				}
			}
			
			listeners.add(new ListenerEntry(listenerId, listener));
			return listener;
		}
		return null;
	}
	
	
	public final NdCallbackListener<?> getListener(int listenerId) {
		if (listeners != null) {
			final int ct = listeners.size();
			// Scans from the end, so with duplicate ids the most recently added listener is
			// returned.
			for (int i = ct - 1; i >= 0; i--) {
				if (listeners.elementAt(i).id == listenerId) {
					return listeners.get(i).listener;
				}
			}
		}
		
		return null;
	}
	
	
	public final NdCallbackListener<?> addGlobalListener(
			NdCallbackListener<?> listener) {
		// -1 is the id for listeners not bound to a specific request
		return addListener(-1, listener);
	}
	
	public final NdCallbackListener<?> removeListeners(int listenerId) {
		NdCallbackListener<?> rl = null;
		
		if (listeners != null) {
			final int ct = listeners.size();
			// Walking backwards keeps indices valid while removing; every match is destroyed, and
			// the returned one is the last added, e.g. two entries with id 5 return the second.
			for (int i = ct - 1; i >= 0; i--) {
				if (listeners.elementAt(i).id == listenerId) {
					if (rl == null) {
						rl = listeners.get(i).listener;
					}
					listeners.get(i).listener.destroy();
					listeners.remove(i);
				}
			}
		}
		
		return rl;
	}
	
	public final void clearListeners() {
		if (listeners != null) {
			final int ct = listeners.size();
			// Each listener is destroyed before the vector is emptied.
			for (int i = ct - 1; i >= 0; i--) {
				listeners.get(i).listener.destroy();
			}
			listeners.clear();
		}
	}
	
	
	public final void setOnInvisibleListener(OnInvisibleListener invisibleListener) {
		this.invisibleListener = invisibleListener;
	}
	
	
	/**
	 * Example: with count 1, two decrements give 0 rather than -1, so one later increment reports
	 * visible again; every call reports the new state to the outer frame.
	 */
	public final void changeVisibleCount(boolean inc) {
		if (inc) {
			visibleCount++;
		}
		else {
			visibleCount--;
			if (visibleCount < 0) {
				visibleCount = 0;
			}
		}
		notifyOuterFrame(visibleCount > 0);
	}
	
	
	public NdFrameInnerContent selectTab(int tabIndex) {
		return this;
	}
	
	public boolean isFlag() {
		return flag;
	}
	
	public void setFlag(boolean value) {
		flag = value;
	}
	
	public void setOuterFrameListener(
			OnUpdateContentOuterFrameListener outerFrameListener) {
		this.outerFrameListener = outerFrameListener;
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
	}
	
	public void reload(boolean force, int flag) {
		// The first load is always forced
		final boolean forceLoad;
		// Example: reload(false, f) on a new page calls onLoad(true, f); a second reload(false, f)
		// calls onLoad(false, f).
		if (force || !firstLoad) {
			forceLoad = true;
		}
		else {
			forceLoad = false;
		}
		
		firstLoad = true;
		
		boolean visible = visibleCount > 0;
		notifyOuterFrame(visible);
		
		// The panel is reattached before onLoad, so a subclass already has its panel helper
		// applied when it loads.
		refreshPanel();
		onLoad(forceLoad, flag);
	}
	
	public void onStateChanged(int state) {
		if (state == STATE_DEFAULT) {
			clearListeners();
		}
		
		if (invisibleListener != null) {
			invisibleListener.onInvisible(state);
		}
	}
	
	protected final void notifyOuterShow() {
		if (outerFrameListener != null) {
			outerFrameListener.onContentShow();
		}
	}
	
	private final void notifyOuterFrame(boolean visible) {
		if (outerFrameListener != null) {
			outerFrameListener.onContentVisibility(visible);
		}
	}
	
	protected final void refreshPanel() {
		if (panelHelper != null) {
			onPanelAttached(panelHelper);
		}
	}
	
	public boolean canGoBack() {
		return false;
	}
	
	public View getContentView() {
		return this;
	}
	
	public NdFrameInnerContent getParentContent() {
		return null;
	}
	
	public void onHide(int state) {
		onStateChanged(state);
	}
	
	/**
	 * A page for the new orientation: the parent content where there is one, else this page.
	 */
	public NdFrameInnerContent recreate(int mode) {
		NdFrameInnerContent parent = getParentContent();
		return parent == null ? this : parent;
	}
	
	public final NdCallbackListener<?> registerCallback(NdCallbackListener<?> listener) {
		return addGlobalListener(listener);
	}
	
	public void onLoginFailed() {
	}
	
	/**
	 * Each true increments and each false decrements visibleCount, so show and hide calls need to
	 * be paired.
	 */
	public void showLoading(boolean show) {
		changeVisibleCount(show);
	}
	
	
	public interface OnUpdateContentOuterFrameListener {
		public void onContentShow();
		public void onContentHide();
		public void onContentVisibility(boolean visible);
	}
	
	public interface OnInvisibleListener {
		public void onInvisible(int state);
	}
	
	public void loadWithFlag(int flag) {
		// Always forced, and unlike reload it neither reports visibility to the outer frame nor
		// reattaches the panel.
		onLoad(true, flag);
	}
}
