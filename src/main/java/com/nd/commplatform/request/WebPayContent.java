/*
 * Shows a payment page in a WebView and bridges it to native actions. onLoad picks one of three
 * start modes: an order serial posted through postData with manual redirect and cookie handling,
 * an encrypted product description posted by the WebView itself, or a plain load of the recharge
 * URL; each mode appends its own Ver parameter to baseUrl. PayWebViewClient intercepts command
 * URLs to open views, send an SMS, dial or download, and PayChromeClient turns script dialogs into
 * native ones. baseUrl, smsParams, payAfterRecharge and webView are package-visible so
 * SmsSentReceiver can finish an SMS send against them.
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

import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

public class WebPayContent extends NdFrameInnerContent implements
		PayPageController.OrderPayListener, NdFrameInnerContent.OnInvisibleListener {
	/**
	 * Shared by the PendingIntent in sendSms, the filter registered in shouldOverrideUrlLoading
	 * and the checks in SmsSentReceiver; all three must match for the send result to arrive.
	 */
	public static final String MESSAGE_SENT_ACTION = "com.android.sms.ndsns.MESSAGE_SENT";

	/**
	 * Marker whose presence anywhere in an intercepted URL sets orderSnUsed.
	 */
	private static final String ORDER_SN_USED_PARAM = "OrderSnUsed=";

	private PayPageController payController;
	private int unusedState;
	WebView webView;
	private AsyncTask httpTask;
	private ProgressBar progressBar;
	/**
	 * Recharge URL read in onViewCreated, with a Ver parameter appended in onLoad; also the base
	 * for resolveUrl and loadDataWithBaseURL.
	 */
	String baseUrl;
	/**
	 * Read from the current intent in onLoad; when true the page runs with Ver=2 and
	 * ActionReporter entry 2 is updated on page starts and on SMS success.
	 */
	boolean payAfterRecharge = false;
	/**
	 * Text, SPNo and ReturnUrl decoded from the last SmsSend URL; cleared before each parse and
	 * read later by SmsSentReceiver.
	 */
	HashMap<String, String> smsParams = new HashMap<String, String>();
	BroadcastReceiver sentReceiver = new SmsSentReceiver(this);
	/**
	 * Once set by a URL containing OrderSnUsed= it stays true; it decides whether leaving the page
	 * refreshes or resumes the control center.
	 */
	private boolean orderSnUsed = false;

	public WebPayContent(Context context) {
		super(context);
		payAfterRecharge = false;
		payController = new PayPageController(context);
	}

	// Resolves a relative url against the given base url.
	String resolveUrl(String baseUrl, String url) {
		if (url == null || url.length() == 0) {
			return url;
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		} else {
			if (url.charAt(0) == '/') {
				if (baseUrl.startsWith("http://")
						|| baseUrl.startsWith("https://")) {
					String protocol = null;
					String[] protocolSplit = baseUrl.split("//");
					protocol = protocolSplit[0];
					String[] ipSplit = protocolSplit[1].split("/");
					String ip = ipSplit[0];
					return protocol + "//" + ip + "/" + url;
				} else {
					return url;
				}
			} else {
				int i = baseUrl.lastIndexOf('/');
				if (i >= 1 && baseUrl.charAt(i - 1) == '/')
					return baseUrl + "/" + url;
				else
					return baseUrl.substring(0, i + 1) + url;
			}
		}
	}

	/**
	 * Uses view id 1114, the same id sendOrderSerial shows.
	 */
	public static void closePay(Context context) {
		ControlCenterManager.launchControlCenter(context, -1, 1114, null);
	}

	/**
	 * Packs the serial in a MessageBundle with id 5001, the id onLoad looks up through getCallback
	 * to start the Ver=3 flow.
	 */
	public static void sendOrderSerial(String paySerial) {
		MessageBundle param = new MessageBundle(5001);
		param.setParam("OrderSerial", paySerial);
		ControlCenterManager.showView(1114, param);
	}

	/**
	 * Posts the encrypted order body outside the WebView so redirects can be handled here:
	 * automatic redirects are off, and on a 3xx the Location target is loaded in the WebView after
	 * the client's cookies are copied over. Session cookies are cleared first.
	 */
	private void postData(String url, byte[] data) {
		progressBar.setVisibility(View.VISIBLE);
		clearSessionCookies();
		BasicHttpParams params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, false);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(data));
		post.addHeader("Content-type", "text/html");
		post.addHeader("Connection", "Close");
		// The client goes in as an execute argument and is kept in a field so onPostExecute, on
		// the UI thread, can read its cookies and shut its connection manager down.
		httpTask = (new AsyncTask() {
			private DefaultHttpClient httpClient;

			@Override
			protected Object doInBackground(Object... params) {
				HttpPost post = (HttpPost) params[0];
				httpClient = (DefaultHttpClient) params[1];

				try {
					HttpResponse httpResponse = httpClient.execute(post);
					return httpResponse;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// On a protocol or I/O failure the connection is shut down here and null is
				// returned, so onPostExecute does nothing and the page is left as it was.
				ClientConnectionManager mgr = httpClient
						.getConnectionManager();
				mgr.shutdown();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				HttpResponse httpResponse = (HttpResponse) result;
				if (httpResponse != null) {
					int state = httpResponse.getStatusLine().getStatusCode();
					// Cookies are copied before either branch so the redirected or loaded page
					// sees the session the POST set up.
					syncCookies(httpClient);
					String state_str = String.valueOf(state);
					// Any status whose first digit is 3, such as 302, counts as a redirect;
					// without a Location header the body is shown instead.
					if (state_str.length() > 1 && state_str.charAt(0) == '3') {
						String movedUrl = null;
						Header[] headers = httpResponse
								.getHeaders("location");
						if (headers != null && headers.length > 0)
							movedUrl = headers[0].getValue();
						if (movedUrl != null) {
							StringBuilder url = new StringBuilder();
							// Targets beginning with "http" are used as they are; anything else is
							// resolved against baseUrl.
							if (movedUrl.indexOf("http") == 0
									|| movedUrl.indexOf("https") == 0) {
								url.append(movedUrl);
							} else {
								url.append(resolveUrl(baseUrl, movedUrl));
							}
							httpClient.getConnectionManager().shutdown();
							webView.loadUrl(url.toString());
							return;
						}
					}

					loadResponseBody(httpResponse);
					httpClient.getConnectionManager().shutdown();
				}
			}

		}).execute(post, httpClient);

	}

	/**
	 * Reads the whole body as text, rejoining lines with \r\n, and loads it with baseUrl as base
	 * so relative links resolve against that URL. A read error keeps whatever was read so far.
	 */
	private void loadResponseBody(HttpResponse httpResponse) {
		try {
			InputStream inputStream = httpResponse.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String body = sb.toString();
			if (webView != null) {
				webView.loadDataWithBaseURL(baseUrl, body, "text/html",
						"utf-8", null);
			}

		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies each cookie from the HTTP client's store into the WebView CookieManager as name=value
	 * under domain plus path; returns true only when there was at least one cookie.
	 */
	private boolean syncCookies(DefaultHttpClient httpClient) {
		boolean synced = false;
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		if (cookies.size() > 0) {
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				StringBuilder cookieValue = new StringBuilder();
				cookieValue.append(cookie.getName()).append("=")
						.append(cookie.getValue());
				cookieManager
						.setCookie(cookie.getDomain() + cookie.getPath(),
								cookieValue.toString());
			}
			synced = true;
		}
		return synced;
	}

	/**
	 * Cancels and forgets the pending POST task, if any; cancel(true) allows doInBackground to be
	 * interrupted.
	 */
	private void cancelHttpTask() {
		if (httpTask != null) {
			httpTask.cancel(true);
			httpTask = null;
		}
	}

	/**
	 * Drops the WebView's session cookies so each posted order starts without the previous
	 * session's cookies.
	 */
	private void clearSessionCookies() {
		CookieSyncManager.createInstance(getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.web_pay_content, null);
	}

	/**
	 * Clears every frame option: no title, panel, text, click listener, scroll view, refresh or
	 * reload.
	 */
	@Override
	protected void onPrepare() {
		needsRefresh = false;
		needsReload = false;
		titleText = null;
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = false;
		useScrollView = false;
	}

	/**
	 * Splits the text into SMS-sized parts and sends them with one sent PendingIntent carrying
	 * MESSAGE_SENT_ACTION and an empty delivery list, so no delivery reports are requested; the
	 * sent broadcast is what SmsSentReceiver waits for.
	 */
	public void sendSms(final Context context, String btPhoneNumber,
			String btMessage) {
		PendingIntent sentPendingIntent = null;

		SmsManager smsm = SmsManager.getDefault();
		ArrayList<String> divideMessage = smsm.divideMessage(btMessage);
		ArrayList<PendingIntent> alSendPI = null, alDeliverPI = null;
		alDeliverPI = new ArrayList<PendingIntent>(1);
		alSendPI = new ArrayList<PendingIntent>(1);
		Intent scintent = new Intent(MESSAGE_SENT_ACTION);
		sentPendingIntent = PendingIntent.getBroadcast(context, 0, scintent, 0);
		alSendPI.add(sentPendingIntent);

		smsm.sendMultipartTextMessage(btPhoneNumber, null, divideMessage,
				alSendPI, alDeliverPI);
	}

	/**
	 * Handles page events and turns command URLs from the payment page into native actions.
	 */
	class PayWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// On a pay-after-recharge page, each page start writes -4004 to entry 2 when the entry
			// exists, unless it already holds -6004, which SmsSentReceiver sets after a successful
			// SMS; that value therefore survives later navigation.
			if (payAfterRecharge) {
				if (ActionReporter.hasEntry(2)
						&& ActionReporter.getEntryValue(2) != -6004)
					ActionReporter.putEntry(2, -4004);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error replaces all content with the error layout, showing the WebView's
			// description in error_text.
			removeAllViews();
			addView(LayoutInflater.from(getContext()).inflate(
					R.layout.web_load_error,
					null), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			((TextView) findViewById(R.id.error_text)).setText(description);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Every SSL error cancels the load, so such a page is never shown.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the URL was handled here and must not be loaded;
			// only unmatched URLs fall through to the default.
			boolean result = true;
			orderSnUsed = url.indexOf(ORDER_SN_USED_PARAM) != -1 ? true
					: orderSnUsed;
			// Commands are recognised by PayUrls.URL_PREFIX plus a name anywhere in the URL,
			// tested in this order; the first match wins.
			if (url.indexOf(PayUrls.URL_PREFIX + "QueryConsumeRecord") != -1) {
				ControlCenterManager.showView(1107, null);
			} else if (url.indexOf(PayUrls.URL_PREFIX + "QueryCreditRecord") != -1) {
				ControlCenterManager.showView(1112, null);
			} else if (url.indexOf(PayUrls.URL_PREFIX + "BackToClient") != -1) {
				// Once an order serial was used, leaving resumes the control center unless
				// BackHandler still has a pay pending; otherwise the current view is refreshed.
				// onKeyDown repeats this rule for the back key.
				if (orderSnUsed) {
					if (BackHandler.isPayPending()) {
						ControlCenterManager.refreshView(null);
					} else
						ControlCenterManager.resumeControlCenter();
				} else {
					ControlCenterManager.refreshView(null);
				}
			} else if (url.indexOf(PayUrls.URL_PREFIX + "SmsSend") != -1) {
				// Parameters are found by splitting the whole URL on '&' and matching a key
				// anywhere in each piece, then URL-decoding the value: for
				// "...SmsSend?SPNo=123&Text=a%20b" the map gets SPNo "123" and Text "a b".
				String[] params = url.split("&");
				smsParams.clear();
				String[] t = null;
				for (String param : params) {
					if (param.indexOf("Text=") != -1) {
						t = param.split("Text=");
						smsParams.put("Text", URLDecoder.decode(t[1]));
					} else if (param.indexOf("SPNo=") != -1) {
						t = param.split("SPNo=");
						smsParams.put("SPNo", URLDecoder.decode(t[1]));
					} else if (param.indexOf("ReturnUrl=") != -1) {
						t = param.split("ReturnUrl=");
						smsParams.put("ReturnUrl", URLDecoder.decode(t[1]));
					}
				}
				// The receiver is registered before the send so the sent broadcast is not missed;
				// SmsSentReceiver unregisters it after one result.
				if (!smsParams.isEmpty()) {
					IntentFilter filter = new IntentFilter();
					filter.addAction(MESSAGE_SENT_ACTION);
					getContext().registerReceiver(
							sentReceiver,
							new IntentFilter(MESSAGE_SENT_ACTION));
					sendSms(getContext(), smsParams.get("SPNo"),
							smsParams.get("Text"));
				}
			} else if (url.indexOf(PayUrls.URL_PREFIX + "DownApp") != -1) {
				// The handler's return value decides whether the WebView skips the URL.
				result = new DownloadAppHandler().handle(WebPayContent.this,
						getContext(), url);
			} else if (url.indexOf(PayUrls.URL_PREFIX + "CallPhone") != -1) {
				String[] params = url.split("&");
				String phoneNumber = null;
				for (String param : params) {
					if (param.indexOf("PhoneNo=") != -1) {
						// The -1 limit keeps a trailing empty value, so "PhoneNo=" yields an empty
						// number rather than a missing element.
						String[] t = param.split("PhoneNo=", -1);
						phoneNumber = URLDecoder.decode(t[1]);
						break;
					}
				}
				if (phoneNumber != null) {
					// ACTION_VIEW with a tel URI opens the dialer with the number without placing
					// the call.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("tel://" + phoneNumber));
					try {
						ControlCenterManager.getActivity().startActivity(intent);
					} catch (Exception e) {
						// failures to start the dialer are ignored
					}
				}
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

	}

	/**
	 * Replaces the page's script dialogs with native AlertDialogs and drives the progress bar.
	 */
	class PayChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			ControlCenterManager.refreshView(null);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					getContext());
			dialog.setMessage(message).setPositiveButton(
					android.R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							result.confirm();
						}
					});
			// The dialog cannot be cancelled, so the JsResult is always resolved by a button;
			// returning true tells the WebView the alert is shown here.
			dialog.setCancelable(false).create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					getContext());
			dialog.setMessage(message);
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							result.confirm();
						}
					});
			dialog.setNeutralButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							result.cancel();
						}
					});
			dialog.setCancelable(false);
			dialog.create();
			dialog.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar shows while progress is 0 to 99 and hides at 100.
			if (newProgress >= 0 && newProgress < 100)
				progressBar.setVisibility(View.VISIBLE);
			else
				progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the WebView from its own layout and adds it to the container, filling it; baseUrl is
	 * read here, so onLoad must run after this.
	 */
	@Override
	protected void onViewCreated(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		LinearLayout viewContainer = (LinearLayout) findViewById(R.id.content_container);
		webView = (WebView) LayoutInflater.from(getContext()).inflate(
				R.layout.web_view, null);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(true);
		webView.requestFocus();

		baseUrl = AccountManager.getInstance().getRechargeUrl(getContext());
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the page's alert and confirm calls to reach PayChromeClient.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NORMAL);
		viewContainer.addView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Set in onLoad; SmsSentReceiver loads the ReturnUrl only once this is non-null.
	 */
	WebViewClient webViewClient;

	@Override
	protected void onLoad(boolean autoLoad, int lastError) {
		if (webView != null) {
			webView.requestFocus();
		}

		// The SMS extra is dropped on every load, whether or not autoLoad is set.
		ControlCenterManager.getCurrentIntent().removeExtra("ND2Bean91ManageView_smsValueParam");

		// Clients and the first request are set up only on an auto load; any other load just
		// refocuses the WebView.
		if (autoLoad) {
			webView.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {

					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// Downloads are handed to whatever activity views the URL, outside this
					// WebView.
					webView.getContext().startActivity(intent);
				}
			});

			webViewClient = new PayWebViewClient();
			webView.setWebViewClient(webViewClient);

			webView.setWebChromeClient(new PayChromeClient());

			// A 5001 callback selects the Ver=3 order-serial flow; without it the product or
			// recharge flow runs.
			final MessageBundle param = ControlCenterManager.getCallback(5001);
			if (param == null) {
				payAfterRecharge = ControlCenterManager
						.getCurrentIntent()
						.getBooleanExtra("SNSBalanceNoEnoughView_payAfterRecharge", false);

				ControlCenterManager
						.getCurrentIntent()
						.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
				// Ver is added as a further query parameter joined with '&': 2 for pay after
				// recharge, 1 otherwise.
				if (payAfterRecharge)
					baseUrl += "&Ver=2";
				else
					baseUrl += "&Ver=1";
				final Intent params = ControlCenterManager.getCurrentIntent();
				NdBuyInfo productInfo = null;
				// A pending payment in BackHandler takes precedence over the productInfo intent
				// extra.
				if (BackHandler.isPayPending()) {
					productInfo = BackHandler.getBuyInfo();
				} else
					productInfo = params
							.getParcelableExtra("productInfo");
				// With no product the recharge page is simply loaded; otherwise the product fields
				// become JSON, are encrypted by a RequestPacker built with (byte) 2, and are
				// posted by the WebView itself.
				if (productInfo == null) {
					webView.loadUrl(baseUrl);
				} else {
					try {
						JSONObject json = new JSONObject();
						json.put("CooOrderSerial", productInfo.getSerial());
						json.put("ProductId", productInfo.getProductId());
						json.put("ProductName", productInfo.getProductName());
						json.put("ProductPrice",
								productInfo.getProductPrice());
						json.put("ProductOrginalPrice",
								productInfo.getProductOrginalPrice());
						json.put("ProductCount", productInfo.getCount());
						String payDescription = productInfo
								.getPayDescription();
						if (payDescription != null)
							json.put("PayDescription", payDescription);

						RequestPacker packetBuilder = new RequestPacker(
								(byte) 2, (short) -1,
								getContext());
						byte[] data = packetBuilder.encrypt(json.toString()
								.getBytes("utf-8"));
						webView.postUrl(baseUrl, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				baseUrl += "&Ver=3";
				String orderSerial = (String) param
						.getParam("OrderSerial");
				// Removing the callback keeps a later load from repeating this order.
				ControlCenterManager
						.removeCallback(5001);
				try {
					JSONObject json = new JSONObject();
					json.put("AgencyBuyOrderSerial", orderSerial);
					// This flow uses a RequestPacker built with (byte) 0 and goes through postData
					// rather than webView.postUrl, so redirects and cookies take the manual path
					// there.
					RequestPacker packetBuilder = new RequestPacker(
							(byte) 0, (short) -1,
							getContext());
					byte[] data = packetBuilder.encrypt(json.toString()
							.getBytes("utf-8"));
					postData(baseUrl, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The invisible listener and result callback are registered only after an auto load.
			setOnInvisibleListener(this);
			payController.setResultCallback(this);
			payController.clearState();
		}

	}

	@Override
	public void onInvisible(int operation) {
		// Only operation 1 resets the pay controller.
		if (1 == operation) {
			payController.reset();
		}
	}

	@Override
	public void onResult(String url) {
		if (url != null)
			webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// The back key follows the same rule as the BackToClient command; every other key goes to
		// the superclass.
		case KeyEvent.KEYCODE_BACK:
			if (orderSnUsed) {
				if (BackHandler.isPayPending()) {
					ControlCenterManager.refreshView(null);
				} else
					ControlCenterManager.resumeControlCenter();
			} else {
				ControlCenterManager.refreshView(null);
			}

			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
