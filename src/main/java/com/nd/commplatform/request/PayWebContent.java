/*
 * Hosts a payment web page inside the control-center frame. On first load it reads the payment
 * parameters registered under callback 9001, encrypts them as JSON and posts them in a WebView to
 * the custom virtual pay URL. A custom WebViewClient intercepts action URLs to open record views,
 * return to the client, send an SMS, download an app or dial a number. The chrome client turns
 * JavaScript alerts and confirms into native dialogs and drives the progress bar. The orderSnUsed
 * flag decides whether leaving the page, by the back key or the BackToClient action, resumes the
 * control center or only refreshes the view. Results from PayPageController come back through
 * onResult as a URL to load.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PayWebContent extends NdFrameInnerContent implements PayPageController.OrderPayListener, NdFrameInnerContent.OnInvisibleListener
{
	/**
	 * Used both for the PendingIntent that sendSms hands to the SMS manager and for the filter
	 * smsReceiver is registered with, so the two must stay identical.
	 */
	public static final String SMS_SENT_ACTION = "com.android.sms.ndsns.MESSAGE_SENT";
	/**
	 * Once any intercepted URL contains this marker, orderSnUsed becomes true and nothing in this
	 * class sets it back.
	 */
	private static final String ORDER_SN_PARAM = "OrderSnUsed=";
	WebView webView;
	boolean shouldLogResult = false;
	/**
	 * Cleared and refilled on every SmsSend action with the keys Text, SPNo and ReturnUrl.
	 */
	HashMap<String,String> params = new HashMap<String,String>();
	
	BroadcastReceiver smsReceiver = new PayWebSmsSentReceiver(this);
	WebViewClient webViewClient;
	private boolean orderSnUsed = false;
	private ProgressBar progressBar;
	private PayPageController payHelper;
	private int pendingState;
	private AsyncTask task;
	/**
	 * Set on first load and used both as the POST target and as the base URL in loadHtmlResponse.
	 */
	String baseUrl;
	
	String resolveUrl(String url, String param)
	{
		// A null or empty param is returned unchanged, as is any absolute http or https link.
		if (param == null || param.length() == 0)
			return param;

		if (!param.startsWith("http://") && !param.startsWith("https://")) {
			// For a leading '/', only the scheme and host of url are kept; if url is not http or
			// https, param is returned as is.
			if (param.charAt(0) == '/') {
				// format url
				if (url.startsWith("http://") || url.startsWith("https://")) {
					String[] baseParts = url.split("//");
					
					String[] hostParts = baseParts[1].split("/");
					param = baseParts[0] + "//" + hostParts[0] + "/" + param;
				}
			} else {
				int pos = url.lastIndexOf('/');
				if (pos >= 1 && url.charAt(pos - 1) == '/') {
					param = url + "/" + param;
				} else {
					param = url.substring(0, pos + 1) + param;
				}
			}
		}
		
		return param;
	}
	
	
	/**
	 * Each dialog is non-cancelable, so the page's JsResult is settled only by a button. Returning
	 * true tells the WebView the dialog is handled here.
	 */
	class PayChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			// A window.close() from the page refreshes the control-center view.
			ControlCenterManager.refreshView(null);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(
					android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
			alertDialog.setMessage(message);
			
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
				}
			});
			alertDialog.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			
			alertDialog.setCancelable(false).create();
			alertDialog.show();
			return true;
		}

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Progress 0 to 99 shows the bar, and 100 hides it.
                    if (newProgress >= 0 && newProgress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
	}

	class PayWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
            // On every page start, an existing entry 2 is overwritten with -24003. Absent entries
            // are left alone.
            if (ActionReporter.hasEntry(2)) {
                ActionReporter.putEntry(2, -24003);
            }
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the whole content, WebView included, with the load-error layout, which
			// shows the WebView's error description.
			removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View layout = inflater.inflate(ResourceIds.LayoutIds.loadError, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			addView(layout, lp);
			TextView tv = (TextView)findViewById(ResourceIds.ViewIds.errorText);
			tv.setText(description);
		}
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                SslError error) {
                        // Any SSL error cancels the load instead of proceeding.
                        handler.cancel();
                }
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checked before dispatch, so a URL that carries the marker and is also an action
			// still counts.
			if (url.indexOf(ORDER_SN_PARAM) != -1) {
				orderSnUsed = true;
			}
			// Actions are matched by substring in this order, and the first match wins.
			if (url.indexOf(PayUrls.ACTION_PREFIX + "QueryConsumeRecord") != -1) {
				ControlCenterManager.showView(1107, null);
			} else if (url.indexOf(PayUrls.ACTION_PREFIX + "QueryCreditRecord") != -1) {
				ControlCenterManager.showView(1112, null);
			} else if (url.indexOf(PayUrls.ACTION_PREFIX + "BackToClient") != -1) {
				// Same decision as the back key in onKeyDown.
				if (orderSnUsed) {
					if (BackHandler.isPayPending()) {
						ControlCenterManager.refreshView(null);
					}
					else {
						ControlCenterManager.resumeControlCenter();
					}
				} else {
					ControlCenterManager.refreshView(null);
				}
			} else if (url.indexOf(PayUrls.ACTION_PREFIX + "SmsSend") != -1) {
				// Each '&' piece is tested for a key and split on it; the text after the key is
				// URL-decoded.
				String[] splits = url.split("&");
				params.clear();
				for (String s : splits) {
					if (s.indexOf("Text=") != -1) {
						String[] ss = s.split("Text=");
						params.put("Text", URLDecoder.decode(ss[1]));
					} else if (s.indexOf("SPNo=") != -1) {
						String[] ss = s.split("SPNo=");
						params.put("SPNo", URLDecoder.decode(ss[1]));
					} else if (s.indexOf("ReturnUrl=") != -1) {
						String[] ss = s.split("ReturnUrl=");
						params.put("ReturnUrl", URLDecoder.decode(ss[1]));
					}
				}
				// The SMS goes to SPNo with the Text body only when at least one key was found.
				if (!params.isEmpty()) {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(SMS_SENT_ACTION);
					getContext().registerReceiver(smsReceiver,
							new IntentFilter(SMS_SENT_ACTION));
					sendSms(getContext(), params.get("SPNo"), params.get("Text"));
				}
			} else if (url.indexOf(PayUrls.ACTION_PREFIX + "DownApp") != -1) {
				// The handler's return value decides whether the WebView still loads the URL.
				return new DownloadAppHandler().handle(PayWebContent.this, getContext(),
                                        url);
			}
                  
			else if (url.indexOf(PayUrls.ACTION_PREFIX + "CallPhone") != -1)
			{
				// This local array shadows the params field. Only the first PhoneNo piece is used.
				String[] params = url.split("&");
				String phoneNo = null;
				for (String param : params)
				{
					if (param.indexOf("PhoneNo=") != -1)
					{
						// The -1 limit keeps trailing empties, so a bare "PhoneNo=" yields an
						// empty number rather than a one-element array.
						String[] split = param.split("PhoneNo=", -1);
						phoneNo = URLDecoder.decode(split[1]);
						break;
					}
				}
				
				if (phoneNo != null)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel://" + phoneNo));
					try
					{
						// A failure to start the dialer is swallowed, and the URL is still
						// consumed.
						ControlCenterManager.getActivity().startActivity(intent);
					}
					catch (Exception e)
					{
						;
					}
				}
				return true;
			}
				
			
			else {
				// Non-action URLs get the default handling, which lets the WebView load them
				// itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			// All other matched actions end here and consume the URL, so the WebView never
			// navigates to it.
			return true;
		}
	}

	

	public PayWebContent(Context context) {
		super(context);
		shouldLogResult = false;
		payHelper = new PayPageController(context);
	}

	/**
	 * Opens the control center on view 1114 with no parameters.
	 */
	public static void openOrderPage(Context context) {
		ControlCenterManager.launchControlCenter(context, -1, 1114, null);
	}

	/**
	 * Shows view 1114 with the serial carried in bundle 5001.
	 */
	public static void showOrderSerial(String orderSerial) {
		MessageBundle paramBag = new MessageBundle(5001);
		paramBag.put("OrderSerial", orderSerial);
		ControlCenterManager.showView(1114, paramBag);
	}

	/**
	 * Start a payment progress from web page
	 * @param cooOrderSerial
	 * @param productCount
	 * @param payDescription
	 * @param context
	 */
	public static final void startPayment(String cooOrderSerial, int productCount, String payDescription, Context context) {
		// Bundle 9001 is what onLoad later fetches with getCallback(9001). A null description
		// becomes an empty string.
		MessageBundle paramBag = new MessageBundle(9001);
		paramBag.put("cooOrderSerial", cooOrderSerial);
		paramBag.put("productCount", productCount);
		paramBag.put("payDescription", payDescription == null ? "" : payDescription);
		
		ControlCenterManager.launchControlCenter(context, -1, 1122, paramBag);
	}
	
	/**
	 * Reads the whole body line by line, rejoins the lines with CRLF and renders the result
	 * against baseUrl. If a read fails partway, whatever was read is still loaded.
	 */
	private void loadHtmlResponse(HttpResponse httpResp)
	{
		try {
			InputStream is = httpResp.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder buffer = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					buffer.append(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
 				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String html = buffer.toString();
			if (webView != null)
				webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Copies every HttpClient cookie into the WebView cookie store under domain+path. Example:
	 * domain "a.com" and path "/pay" set "name=value" for "a.com/pay". Returns true only when at
	 * least one cookie existed.
	 */
	private boolean syncCookies(DefaultHttpClient client)
	{
		boolean result = false;
		
		List<Cookie> cookies = client.getCookieStore().getCookies();
		
		if (cookies.size() > 0)
		{
			// The CookieSyncManager instance is created before CookieManager is used.
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				String cookieString = cookie.getName() + "=" + cookie.getValue();
				cookieManager.setCookie(cookie.getDomain() + cookie.getPath(), cookieString);
			}
			
			result = true;
		}

		return result;
	}
	
	/**
	 * Cancels with interruption and drops the reference, so repeated calls do nothing.
	 */
	private void cancelTask()
	{
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
	
	private void clearSessionCookies()
	{
		CookieSyncManager.createInstance(getContext());
		CookieManager.getInstance().removeSessionCookie();
	}


        /**
         * The message is split into parts. One sent intent with request code 0 raises
         * SMS_SENT_ACTION, and no delivery intent is supplied.
         */
        public void sendSms(final Context context,final String dest,final String msg)
        {
            SmsManager sm = SmsManager.getDefault();
            ArrayList<String> contents = sm.divideMessage(msg);
            ArrayList<PendingIntent> sentIntent = new ArrayList<PendingIntent> (1);
            ArrayList<PendingIntent> devireIntent = new ArrayList<PendingIntent> (1);
            sentIntent.add(PendingIntent.getBroadcast(context, 0, new Intent(
                                    SMS_SENT_ACTION), 0));
            sm.sendMultipartTextMessage(dest, null, contents, sentIntent, devireIntent);
        }
        @Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.payWebPage, null);
	}
	
        @Override
	protected void onPrepare() {
		// The frame shows no title, panel or scroll wrapper; the WebView scrolls on its own.
		needsReload = false;
		needsRefresh = false;
		titleText = null;
		hasPanel = false;
		text = null;
        clickListener = null;
		useScrollView = false;
		showTitle = false;
	}

	@Override
	protected void onViewCreated(View view) {
		progressBar = (ProgressBar)view.findViewById(ResourceIds.ViewIds.progressBar);
		
		LinearLayout ll = (LinearLayout)findViewById(ResourceIds.ViewIds.webContainer);
		
		webView = new WebView(getContext());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(true);
		// JavaScript is enabled so the page's scripts run and their alert and confirm calls reach
		// PayChromeClient.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);

		ll.addView(webView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	
        @Override
	protected void onLoad(boolean firstLoad, int viewToken) {
		if (webView != null)
			webView.requestFocus();
		
		// This extra is removed from the current intent on every load, not just the first.
		ControlCenterManager.getCurrentIntent().removeExtra("ND2Bean91ManageView_smsValueParam");
		
		// Full setup happens only on first load; later loads just refocus the WebView.
		if (firstLoad) {
			// read the payment parameters
			MessageBundle paramBag = ControlCenterManager.getCallback(9001);
			String cooOrderSn = (String)paramBag.get("cooOrderSerial");
			int productCount = (Integer)paramBag.get("productCount");
			String payDesc = (String)paramBag.get("payDescription");
			// The parameters are read once and the callback is unregistered straight away.
			ControlCenterManager.unregisterCallback(paramBag);
                        
			baseUrl = AccountManager.getInstance().getCustomVirtualPayUrl(this.getContext());
			// Downloads go to an external viewer through ACTION_VIEW instead of staying in the
			// WebView.
			webView.setDownloadListener(new DownloadListener() {
				
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent web_intent = new Intent(Intent.ACTION_VIEW,uri);
					webView.getContext().startActivity(web_intent);
					
				}
			});
			webViewClient = new PayWebViewClient();
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(new PayChromeClient());

			try {
				JSONObject json = new JSONObject();
				json.put("CooOrderSerial", cooOrderSn);
				json.put("ProductCount", productCount);
				json.put("PayDescription", payDesc);

				// The JSON body is encrypted by RequestPacker and sent as the POST body. Any
				// failure is only printed, and nothing is posted.
				RequestPacker packer = new RequestPacker((byte)2, (short)-1, getContext());
				byte[] data = json.toString().getBytes("utf-8");
				data = packer.encrypt(data);
				
				webView.postUrl(baseUrl, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener and result callback are registered after the post. Then the helper's
			// state is cleared.
			this.setOnInvisibleListener(this);
			payHelper.setResultCallback(this);
			payHelper.clearState();
		}
		
	}

	@Override
	public void onInvisible(int type) {
		// Only type 1 resets the payment helper.
		if (1 == type) {
			payHelper.reset();
		}
	}
	
	@Override
	public void onResult(String url) {
		// A null URL from the payment helper is ignored.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed. With a used order serial and no pending payment it resumes
			// the control center; otherwise it refreshes the view.
			if (orderSnUsed) {
				if (BackHandler.isPayPending()) {
					ControlCenterManager.refreshView(null);
				}
				else {
					ControlCenterManager.resumeControlCenter();
				}
			} else {
				ControlCenterManager.refreshView(null);
			}
			break;
		default:
			// Other keys go to the frame's default handling.
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

}
