/*
 * Manages a stack of ViewRecord entries for each tab and shows the top page through
 * NdPlatformPanelHelper. Each lookup goes through getStack with currentTab. Unregistered tabs
 * share defaultStack, and after destroy getStack returns null. Navigation methods push, pop,
 * replace or rebuild entries and then call postShowEntry, which shows the top page after a short
 * delay and sets up the bottom bar.
 */
package com.nd.commplatform.request;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdPlatformPanelHelper;

import java.util.HashMap;
import java.util.Stack;

public class ControlCenterHost {
	protected Activity activity;
	protected NdPlatformPanelHelper panelHelper;
	protected HashMap<Integer, Integer> defaultIds;
	protected HashMap<Integer, Stack<ViewRecord>> tabStacks;
	protected Stack<ViewRecord> defaultStack;
	protected int currentTab = -1;
	
	public ControlCenterHost(Activity activity,
			NdPlatformPanelHelper panelHelper) {
		this.activity = activity;
		this.panelHelper = panelHelper;
		defaultIds = new HashMap<Integer, Integer>();
		tabStacks = new HashMap<Integer, Stack<ViewRecord>>();
		defaultStack = new Stack<ViewRecord>();
	}

	/**
	 * If the page canGoBack, its parent content replaces it. Otherwise, if the page's landscape
	 * flag differs from the current orientation, recreate(0) supplies a new page. Example: a page
	 * flagged false shown after a turn to landscape gives false ^ true = true, so it is rebuilt. A
	 * replacement is put into the current stack at the same index. If the entry is not in that
	 * stack, the original entry is returned.
	 */
	private ViewRecord rebuildEntry(ViewRecord entry) {
		ViewRecord result = entry;
		boolean isLandScape = ControlCenterManager.isLandscape();
		if (entry.getContent().canGoBack()) {
			NdFrameInnerContent rebuiltContent = entry.content.getParentContent();
			rebuiltContent.onResume();
			rebuiltContent.setId(entry.content.getId());
			rebuiltContent.setFlag(isLandScape);
			if (rebuiltContent != entry.content) {
				Stack<ViewRecord> stack = getStack(currentTab);
				int index = stack.indexOf(entry);
				if (-1 != index) {
					stack.remove(index);
					// A new ViewRecord starts as MODE_SINGLE, so the old mode is copied over right
					// after it is built.
					result = new ViewRecord(entry.id, rebuiltContent);
					result.mode = entry.mode;
					stack.add(index, result);
				}
			}
		} else if (entry.content.isFlag() ^ isLandScape) {
			NdFrameInnerContent rebuiltContent = entry.content.recreate(0);
			rebuiltContent.onResume();
			rebuiltContent.setId(entry.content.getId());
			rebuiltContent.setFlag(isLandScape);
			if (rebuiltContent != entry.content) {
				Stack<ViewRecord> stack = getStack(currentTab);
				int index = stack.indexOf(entry);
				if (-1 != index) {
					stack.remove(index);
					result = new ViewRecord(entry.id, rebuiltContent);
					result.mode = entry.mode;
					stack.add(index, result);
				}
			}
		}
		return result;
	}

	/**
	 * Acts only when ActionReporter entry 1 holds 0. The welcome toast is skipped if entry 3
	 * exists, and entry 3 is discarded in either case.
	 */
	private void resetLoginState() {
		if (ActionReporter.hasEntry(1)) {
			if(0 == ActionReporter.getEntryValue(1)) {
				if (!ActionReporter.hasEntry(3)) {
					ToastHelper.showWelcomeIfLoggedIn(getActivity());
				}

				ActionReporter.discardEntry(3);
				
				PlatformFacade.getInstance().startMessageService();
			}
		}
	}
	
	/**
	 * Compares pages by reference and counts positions from the bottom of the stack, where 0 is
	 * the root.
	 */
	public int indexOfContent(NdFrameInnerContent content) {
		Stack<ViewRecord> stack = getStack(currentTab);
		
		if (null != stack) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.elementAt(i).content == content) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public ViewRecord findEntryById(int id) {
		Stack<ViewRecord> stack = getStack(currentTab);
		
		if (null != stack) {
			int count = stack.size();
			for (int i = 0; i < count; i++) {
				if (stack.elementAt(i).getId() == id) {
					return stack.elementAt(i);
				}
			}
		}
		return null;
	}
	
	public NdPlatformPanelHelper getPanelHelper() {
		return panelHelper;
	}
	
	/**
	 * Registering a tab again replaces its stack with an empty one and does not call onHide on the
	 * old entries.
	 */
	public void registerTab(int tabId, int rootId) {
		defaultIds.put(tabId, rootId);
		tabStacks.put(tabId, new Stack<ViewRecord>());
	}

	public void switchTab(int tabId, int defaultId, boolean isAnimated) {
		// 1. Change the current tab.
		currentTab = tabId;

		// 2. Move the content to that tab.
		showContent(defaultId, isAnimated);
	}

	/**
	 * Every new ViewRecord starts as MODE_SINGLE. Unless a record's mode is changed, finding an
	 * existing id therefore takes the single branch, which pushes a fresh page for that id and
	 * leaves the older record in the stack.
	 */
	public void showContent(int id, boolean isAnimated) {
		int lastId = -1;
		Stack<ViewRecord> stack = getStack(currentTab);
		if (null != stack) {
			ViewRecord record = findEntryById(id);
			if (null == record) {
				ViewRecord entry = createEntry(id);
				if (null != entry) {
					if (!stack.isEmpty()) {
						// With animation the old top stays underneath and is hidden with argument
						// 0. Without animation it is popped and hidden with 1, so the stack does
						// not grow.
						ViewRecord parent = isAnimated ? stack.peek() : stack.pop();
						lastId = parent.getId();
						parent.getContent().onHide(isAnimated ? 0 : 1);
					}
					stack.push(entry);
					postShowEntry(entry, lastId, true, 0);
				}
			} else {
				if (0 != (record.getMode() & ViewRecord.MODE_SINGLE)) {
					ViewRecord parent = isAnimated ? stack.peek() : stack.pop();
					lastId = parent.getId();
					parent.getContent().onHide(isAnimated ? 0 : 1);
					
					ViewRecord entry = createEntry(id);
					stack.push(entry);
					postShowEntry(entry, lastId, true, 0);
				} else {
					// The entry is not on top, so takeEntry first removes it from its lower slot,
					// and it is then pushed back on top.
					if (id != stack.peek().getId()) {
						ViewRecord entry = takeEntry(id);
						if (0 != (entry.getMode() & ViewRecord.MODE_FIXED)) {
							entry = createEntry(id);
						}
						if (!stack.isEmpty()) {
							ViewRecord parent = isAnimated ? stack.peek() : stack.pop();
							lastId = parent.getId();
							parent.getContent().onHide(isAnimated ? 0 : 1);
						}
						stack.push(entry);
						postShowEntry(
								entry, 
								lastId, 
								0 != (entry.getMode() & ViewRecord.MODE_FIXED),
								0);
					} else {
						// The entry is already on top. A fixed entry is rebuilt in place; any
						// other mode leaves the display unchanged.
						if (0 != (record.getMode() & ViewRecord.MODE_FIXED)) {
							ViewRecord entry = createEntry(id);
							stack.pop().getContent().onHide(1);
							stack.push(entry);
							postShowEntry(entry, -1, true, 0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * newConfig is not read. Only the top entry is checked, and it is shown again without
	 * animation only when rebuildEntry replaced it.
	 */
	public void onConfigChanged(Configuration newConfig) {
		Stack<ViewRecord> stack = getStack(currentTab);
		if (null != stack && stack.size() > 0) {
			ViewRecord oldTop = stack.peek();
			ViewRecord currentTop = rebuildEntry(oldTop);
			if (currentTop != oldTop) {
				postShowEntry(currentTop, -1, false, 0);
			}
		}
	}
	
	/**
	 * Returns without doing anything if the activity, panel, root view, entry or page is missing.
	 * The show always runs 10 ms later whatever delayed holds, and it checks the activity again
	 * because the activity may be gone by then.
	 */
	protected void postShowEntry(final ViewRecord entry, final int lastId, final boolean animated, int delayed) {
		if (null != ControlCenterManager.getActivity()
				&& null != panelHelper
				&& null != panelHelper.getRootView()
				&& null != entry
				&& null != entry.getContent()) {
			panelHelper.getRootView().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (null != ControlCenterManager.getActivity()) {
						panelHelper.showContent(entry.getContent(), animated, lastId);

						Stack<ViewRecord> stack = getStack(currentTab);
						if (null != stack) {
							// The stack is read when the runnable runs, not when it was posted.
							// Example: with only the root on tab 2 the result is
							// setBottomBarMode(2). After a second page is pushed, the bar is set
							// to GONE.
							if ((stack.size() <= 1 && currentTab >= 0)
									|| null == panelHelper.getBottomBar()) {
								panelHelper.setBottomBarMode(currentTab);
							} else {
								panelHelper.getBottomBar().setVisibility(View.GONE);
							}
						}
					}
				}
			}, 10L);
		}
	}

	public void refresh(boolean hasAnimation) {
		onConfigChanged(null);
	}
	
	/**
	 * Grant the available context to callers.
	 */
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Find the specified entry and remove it.
	 * 
	 * @param id
	 *            Id of the entry to be retrieved.
	 * @return Entry with id, or null if doesn't exist.
	 */
	public ViewRecord takeEntry(int id) {
		Stack<ViewRecord> stack = getStack(currentTab);
		ViewRecord result = null;
		if (null == stack) {
			result = null;
		} else if (stack.isEmpty() || stack.peek().getId() != id) {
			// A lower entry is removed directly, without onHide and without showing anything new.
			int count = stack.size();
			for (int i = 0; i < count; i++) {
				if (stack.elementAt(i).getId() == id) {
					return stack.remove(i);
				}
			}
			result = null;
		} else {
			// For the top entry, popEntry(false) hides it and shows the page beneath. On a
			// one-entry stack popEntry(false) does nothing, so the entry is returned while it is
			// still on the stack.
			result = stack.peek();
			popEntry(false);
		}
		return result;
	}

	/**
	 * Switch to a specified tab and replace its view stack with a new one.
	 * 
	 * @param id
	 *            Id of the tab.
	 * @param rootId
	 *            Id of the content placed on the new stack.
	 */
	public void switchTabWithId(int id, int rootId) {
		// 1. Change the current tab.
		currentTab = id;

		// 2. Create a new stack for the tab.
		replaceStack(rootId);
	}
	
	/**
	 * With at most one entry, going back ends the host through destroy, while any other pop does
	 * nothing. Otherwise the popped page is hidden, a fixed page beneath it is recreated, and the
	 * new top passes through rebuildEntry before it is shown.
	 */
	public void popEntry(boolean isGoingBack) {
		Stack<ViewRecord> stack = getStack(currentTab);
		if (null != stack) {
			if (stack.size() <= 1) {
				if (isGoingBack) {
					destroy();
				}
			} else {
				ViewRecord popContent = stack.pop();
				int lastId = popContent.getId();
				popContent.getContent().onHide(1);
				
				ViewRecord topContent = stack.peek();
				boolean isFixed = 0 != (topContent.getMode() & ViewRecord.MODE_FIXED);
				if (isFixed) {
					stack.pop();
					ViewRecord newContent = createEntry(topContent.getId());
					stack.push(newContent);
					topContent = stack.peek();
				}
				postShowEntry(rebuildEntry(stack.peek()), lastId, isFixed, 0);
			}
		}
	}
	
	public NdFrameInnerContent getCurrentContent() {
		Stack<ViewRecord> stack = getStack(currentTab);
		return null != stack && !stack.isEmpty() ? stack.peek().getContent()
				: null;
	}
	
	/**
	 * Does nothing when tabID is already the current tab. A tab with entries shows its rebuilt top
	 * again; an empty stack is filled with the tab's registered root.
	 */
	public void changeTab(int tabID) {
		int lastTabID = currentTab;
		currentTab = tabID;
		
		if (lastTabID != tabID) {
			Stack<ViewRecord> stack = getStack(currentTab);
			if (null != stack && !stack.isEmpty()) {
				ViewRecord entry = rebuildEntry(stack.peek());
				postShowEntry(entry, -1, false, 0);
			} else {
				replaceStack(defaultIds.get(tabID));
			}
		}
	}
	
	/**
	 * Keeps only the records whose id equals the top's id. Example: ids [1,7,3,7] become [7,7].
	 * Nothing is hidden or shown again, and going from the end keeps the indexes valid while
	 * removing.
	 */
	public void popToRoot() {
		Stack<ViewRecord> stack = getStack(currentTab);
		if (null != stack && stack.size() > 1) {
			ViewRecord lastRecord = stack.peek();
			int count = stack.size();
			for (int i = count - 1; i >= 0; i--) {
				if (stack.elementAt(i).getId() != lastRecord.getId()) {
					stack.remove(i);
				}
			}
		}
	}
	
	/**
	 * The new entry is built before anything is popped. Each old page is hidden from the top down,
	 * so lastId ends as the id of the old bottom entry.
	 */
	public void replaceStack(int id) {
		int lastId = -1;
		Stack<ViewRecord> stack = getStack(currentTab);
		if (null != stack) {
			ViewRecord entry = createEntry(id);
			if (null != entry) {
				while (!stack.isEmpty()) {
					ViewRecord popContent = stack.pop();
					lastId = popContent.getId();
					popContent.getContent().onHide(1);
				}
				stack.clear();
				stack.push(entry);
				postShowEntry(entry, lastId, true, 0);
			}
		}
	}
	
	public int getCurrentTab() {
		return currentTab;
	}

	public void showById(int tabID) {
		showContent(tabID, true);
	}
	
	public void goBack() {
		popEntry(true);
	}

	/**
	 * Pops and hides the entries above the first match, searching from the top, and passes the
	 * original top's id on as lastId. Example: [1,4,9] with id 4 pops 9 and shows 4 with lastId 9.
	 * With no match the stack empties, and replaceStack builds the id fresh.
	 */
	public void popUntil(int id) {
		Stack<ViewRecord> stack = getStack(currentTab);
		if (null != stack) {
			int lastId = -1;
			while (!stack.isEmpty()) {
				ViewRecord popContent = stack.peek();
				if (-1 == lastId) {
					lastId = popContent.getId();
				}
				if (popContent.getId() == id) {
					break;
				}
				stack.pop().getContent().onHide(1);
			}
			if (stack.isEmpty()) {
				replaceStack(id);
			} else {
				ViewRecord topContent = stack.peek();
				boolean isFixed = 0 != (topContent.getMode() & ViewRecord.MODE_FIXED);
				if (isFixed) {
					stack.pop();
					ViewRecord newContent = createEntry(topContent.getId());
					stack.push(newContent);
					topContent = stack.peek();
				}
				postShowEntry(rebuildEntry(stack.peek()), lastId, isFixed, 0);
			}
		}
	}

	/**
	 * Only the top page is hidden. Once the stacks are dropped, getStack returns null and the
	 * navigation methods stop doing anything. The activity is finished last, after the login-state
	 * and callback work.
	 */
	public void destroy() {
		Stack<ViewRecord> stack = getStack(currentTab);
		if (null != stack && !stack.isEmpty()) {
			stack.peek().getContent().onHide(1);
		}
		
		if (null != defaultIds) {
			defaultIds.clear();
		}
		defaultIds = null;
		
		if (null != tabStacks) {
			tabStacks.clear();
		}
		tabStacks = null;
		
		if (null != defaultStack) {
			defaultStack.clear();
		}
		defaultStack = null;
		
		resetLoginState();
		ActionReporter.fireCallback();
		
		BackHandler.reset();
		activity.finish();
	}
	
	public void goBackFrom(int id) {
		if (id == currentTab) {
			goBack();
		} else {
			Stack<ViewRecord> stack = getStack(currentTab);
			if (null != stack && 0 != stack.size()) {
				stack.pop();
			}
		}
	}

	/**
	 * Each caller in this class checks for a null result, except getViewStack, which passes it on.
	 */
	protected Stack<ViewRecord> getStack(int id) {
		Stack<ViewRecord> stack;
		if (null == tabStacks) {
			stack = defaultStack;
		} else {
			stack = tabStacks.get(id);
			if (null == stack) {
				stack = defaultStack;
			}
		}
		return stack;
	}

	protected ViewRecord createEntry(int id) {
		NdFrameInnerContent content = ContentFactory.createWrapper(activity, id);
		return null == content ? null : new ViewRecord(id, content);
	}

	public void showView(int category, int view) {
		if (category >= 0) {
			switchTab(category, view, true);
		} else {
			showContent(view, true);
		}
	}

	/**
	 * The bottom bar passes a registered tab index; any other id is opened on the current stack.
	 */
	public void openView(int view) {
		if (null != defaultIds && defaultIds.containsKey(view)) {
			changeTab(view);
		} else {
			showContent(view, true);
		}
	}

	public void showView(int view) {
		showById(view);
	}

	public void updateView(int view, boolean viewReset) {
		// A reset turns animation off, so the old top is popped rather than kept under the new
		// page.
		showContent(view, !viewReset);
	}

	public void replaceView(int view) {
		replaceStack(view);
	}

	public void popView(int view) {
		popUntil(view);
	}

	public void dismissView(int view) {
		takeEntry(view);
	}

	/**
	 * currentTab is set directly, with no registration check. An existing view is popped back to;
	 * otherwise updateView shows it.
	 */
	public void resumeView(int category, int view, boolean viewReset) {
		currentTab = category;
		if (null != findEntryById(view)) {
			popUntil(view);
		} else {
			updateView(view, viewReset);
		}
	}

	public Stack<ViewRecord> getViewStack(int category) {
		return getStack(category);
	}

	public int getContentIndex(NdFrameInnerContent content) {
		return indexOfContent(content);
	}

	public int getCurrentView() {
		Stack<ViewRecord> stack = getStack(currentTab);
		return null != stack && !stack.isEmpty() ? stack.peek().getId() : -1;
	}

	public void refresh() {
		refresh(false);
	}

	public void resume() {
		destroy();
	}

	public void reset() {
		destroy();
	}

	/**
	 * The top entry is built again, so its wrapper picks the page for the new login state.
	 */
	public void setLoginState(boolean logined) {
		// logined is not read. The rebuilt record is a fresh MODE_SINGLE record, so any mode the
		// old record had is lost.
		Stack<ViewRecord> stack = getStack(currentTab);
		if (null != stack && !stack.isEmpty()) {
			ViewRecord top = stack.pop();
			top.getContent().onHide(1);
			ViewRecord entry = createEntry(top.getId());
			stack.push(entry);
			postShowEntry(entry, -1, false, 0);
		}
	}
}
