/*
 * A frame content page that shows the app-center and forum web page. createContentView creates the
 * AppCenterWebController and inflates its layout, onViewCreated inflates the WebView and binds it
 * in login-page mode, and onLoad on first start builds the address from login state, an optional
 * appId bundle and a pending URL. openWithUrl stores a pending URL in a static field shared by all
 * instances and sends the user through login or relogin, so the next first load carries it.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class LoginPage extends NdFrameInnerContent {
	
	private static String pendingUrl = null;
	private WebView webView;
	private View loadingView;
	private ProgressBar progressBar;
	private AppCenterWebController webController;
	private LayoutInflater inflater;

	/**
	 * A non-empty appId travels in a bundle under callback id 119, which onLoad reads and removes.
	 * An empty or null appId launches without a bundle.
	 */
	public static void startAppCenter(Context context, String appId) {
		if (!(appId == null || appId.length() == 0)) {
			MessageBundle bundle = new MessageBundle(119);
			bundle.setAttr("appId", appId);
			ControlCenterManager.launchControlCenter(context, -1,
					601, bundle);
		} else {
			ControlCenterManager.launchControlCenter(context,
					3, 601, null);
		}
	}
	
	public static void showAppCenter(String appId) {
		if (!(appId == null || appId.length() == 0)) {
			MessageBundle bundle = new MessageBundle(119);
			bundle.setAttr("appId", appId);
			ControlCenterManager.showView(601, bundle);
		} else {
			ControlCenterManager.showView(601, null);
		}
	}
	
	private void setPendingUrl(String url) {
		pendingUrl = url;
	}

	public LoginPage(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		this.inflater = inflater;
		
		webController = new AppCenterWebController(this);
		return webController.inflateView(inflater);
	}
	
	@Override
	public NdFrameInnerContent selectTab(int index) {
		webController.refreshDrawable(index);
		return super.selectTab(index);
	}
	
	/**
	 * The scroll view is off because the WebView scrolls itself.
	 */
	@Override
	protected void onPrepare() {
		super.needsRefresh = false;
		super.showTitle = true;
		super.useScrollView = false;
	}
	
	@Override
	protected void onViewCreated(View view) {
		LinearLayout laLinearLayout = (LinearLayout) this
				.findViewById(ResourceIds.ViewIds.web_container);

		// The WebView is inflated with no parent, bound to the controller, and only then added to
		// the container, filling it.
		webView = (WebView) inflater.inflate(ResourceIds.LayoutIds.web_view, null);

		progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.progress_bar);
		loadingView = (View) findViewById(ResourceIds.ViewIds.loading_view);
		webView.getSettings().setJavaScriptEnabled(true);// 可用JS
		webView.setBackgroundColor(0); // 设置背景色
		webView.requestFocus();
		webView.setVerticalScrollBarEnabled(true);

		webController.bindWebView(loadingView, webView, progressBar, true);

		laLinearLayout.addView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onLoad(boolean firstStart, int count) {
		// Only the first start loads a URL; later loads keep the current page.
		if (firstStart) {
			String appId = null;
			MessageBundle bundle = ControlCenterManager
					.getCallback(119);
			if (bundle != null) {
				appId = (String) bundle.getAttr("appId");
				// The callback is removed after reading, so a later launch without a bundle does
				// not reuse this appId.
				ControlCenterManager.removeCallback(119);
			}

			String url;
			// When logged in, the session id is appended directly to the login URL. A pending URL
			// takes precedence over appId and is cleared once used.
			if (AccountManager.getInstance().isLoggedIn()) {
				StringBuilder sb = new StringBuilder(AccountManager.getInstance().getLoginUrl(PayUrls.APP_CENTER_URL));
				sb.append(AccountManager.getInstance().getSessionId());
				if (pendingUrl != null) {
					sb.append("&Url=");
					sb.append(pendingUrl);
					clearPendingUrl();
				} else if (appId != null){
					sb.append("&appID=");
					sb.append(appId);
				}
				url = sb.toString();
			}
			else {
				String key = AccountManager.getInstance().getSessionKey();
				if (key == null || key.trim().equals("")) {
					// With no session key, everything from the first '?' is dropped and appID
					// becomes the only query. For example "page?k=" with appId 7 gives
					// "page?appID=7".
					String[] httpUrlSplits = AccountManager.getInstance().getLoginUrl(PayUrls.APP_CENTER_URL).split("\\?");
					StringBuilder sb = new StringBuilder(httpUrlSplits[0]);
					if (appId != null) {
						sb.append("?appID=");
						sb.append(appId);
					}
					url = sb.toString();
				}
				else {
					StringBuilder sb = new StringBuilder(AccountManager.getInstance().getLoginUrl(PayUrls.APP_CENTER_URL));
					sb.append(key);
					if (appId != null) {
						sb.append("&appID=");
						sb.append(appId);
					}
					url = sb.toString();
				}
			}
			webView.loadUrl(url);
		}
	}
	
	public void clearPendingUrl() {
		pendingUrl = null;
	}
	
	/**
	 * A guest login starts a full login, and any other status triggers relogin.
	 */
	public void openWithUrl(String url) {
		setPendingUrl(url);
		if (PlatformFacade.getInstance().getLoginStatus() == NdLoginStatus.GuestLogin) {
			ControlCenterManager.startLogin(this);
		}
		else {
			ControlCenterManager.relogin(this);
		}
	}
}
