/*
 * Shows a web page inside the control center for an app key passed under message 3010. onPrepare
 * takes the key from the bundle, and createContentView and onViewCreated build the page controller
 * and attach a WebView. The first onLoad loads the controller's URL directly when a session id is
 * held. Otherwise it fetches a session token first, retrying until RETRY_LIMIT fetches have failed
 * and then showing the error panel.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class WebPageContent extends NdFrameInnerContent
{	
	private static final String APP_KEY_PARAM = "APP_KEY";
	
	/**
	 * With 2, the error panel appears after the second failed token fetch and no third fetch is
	 * made.
	 */
	private static final int RETRY_LIMIT = 2;
	
	/**
	 * No bundle is passed, so restoreState finds none and appId keeps its current value.
	 */
	public static void show(Context context)
	{
		ControlCenterManager.launchControlCenter(
				context,
				3,
				4,
				null);
	}
	
	public static void show(Context context, int appKey)
	{
		MessageBundle bundle = new MessageBundle(3010);
		bundle.put(APP_KEY_PARAM, appKey);
		ControlCenterManager.launchControlCenter(
				context,
				3,
				4,
				bundle);
	}
	
	/**
	 * Sends the app key through showView instead of launching the control center.
	 */
	public static void notifyAppKey(int appKey)
	{
		MessageBundle bundle = new MessageBundle(3010);
		bundle.put(APP_KEY_PARAM, appKey);
		ControlCenterManager.showView(4, bundle);
	}
	
	private AppCenterWebController pageController;
	
	private LayoutInflater inflater;
	
	private int appId;
	
	private WebView webView;
	
	private ProgressBar progressBar;
    private View errorView;
    
    private int retryCount = 0;
    
	public WebPageContent(Context context)
	{
		super(context);
	}
	
	/**
	 * A null, empty or whitespace-only session id counts as no session.
	 */
	private boolean hasLoginSession()
	{
		String sessionId = AccountManager.getInstance().getSessionId();
		if (sessionId == null || sessionId.trim().equals(""))
			return false;
		return true;
	}
	
	private void restoreState()
	{
		MessageBundle bundle = ControlCenterManager.getCallback(3010);
		if (bundle != null)
		{
			appId = (Integer)bundle.get(APP_KEY_PARAM);
		}
		// Removed after reading, so the app key is used once.
		ControlCenterManager.removeCallback(3010);
	}
	
	// 会话无效时先刷新会话，超过重试次数则显示错误提示
	private void loadPageWithRetry(final int type)
	{
		// The WebView stays hidden while a token is fetched. changeVisibleCount is called with
		// true before the request and with false in its callback, so the two calls pair up. A
		// success resets retryCount and loads the page; each failure counts up and calls this
		// method again.
		webView.setVisibility(View.INVISIBLE);
		if (retryCount >= RETRY_LIMIT)
		{
			TextView label = (TextView) errorView.findViewById(ResourceIds.ViewIds.errorText);
			label.setText(ResourceIds.StringIds.loadFailed);
			errorView.setVisibility(View.VISIBLE);
		}
		else
		{
			NdCallbackListener listener = new NdCallbackListener()
			{

				@Override
				public void callback(int digest, Object body)
				{
					changeVisibleCount(false);
					if (digest == 0)
					{
						retryCount = 0;
						loadPage(type);
					}
					else
					{
						retryCount++;
						loadPageWithRetry(type);
					}
				}
				
			};
			addGlobalListener(listener);
			changeVisibleCount(true);
			AccountManager.getInstance().fetchSessionToken(getContext(), listener);
		}
	}
	
	private void loadPage(int type)
	{
		webView.setVisibility(View.VISIBLE);
		// The URL is built by the controller from appId and the tab type.
		webView.loadUrl(pageController.buildUrl(appId, type));
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater)
	{
		// Both fields are used by onViewCreated, so this method must run before it.
		this.inflater = inflater;
		pageController = new AppCenterWebController(this);
		return pageController.inflateView(inflater);
	}

	@Override
	public NdFrameInnerContent selectTab(int tab)
	{
		// The controller refreshes its drawable for the tab before the base class switches tabs.
		pageController.refreshDrawable(tab);
		return super.selectTab(tab);
	}

	@Override
	protected void onPrepare()
	{
		restoreState();
		
		needsRefresh = false;
		showTitle = true;
		useScrollView = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onViewCreated(View view)
	{
		LinearLayout layout = (LinearLayout) findViewById(ResourceIds.ViewIds.webContainer);
		
        // The WebView is inflated on its own and added to webContainer below rather than found in
        // the layout; a background color of 0 makes it transparent.
        webView = (WebView) inflater.inflate(ResourceIds.LayoutIds.webView, null);
        progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.webProgress);
        errorView = findViewById(ResourceIds.ViewIds.errorPanel);
        WebSettings settigs = webView.getSettings();
        settigs.setJavaScriptEnabled(true);
        webView.setBackgroundColor(0);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        
        pageController.bindWebView(errorView, webView, progressBar, false);
        
        // Added only after pageController.bindWebView has received the view.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onLoad(boolean firstTime, int type)
	{
		// Only the first load fetches the page; later loads leave it as it is.
		if (firstTime)
		{
			if (!hasLoginSession())
			{
				loadPageWithRetry(type);
			}
			else
			{
				loadPage(type);
			}
		}
	}
}
