/*
 * Hosts the pay web page inside a framed panel. A WebView loads the virtual-pay URL, and a custom
 * WebViewClient catches links carrying PayUrls.ACTION_PREFIX commands to open other control-center
 * views, send an SMS, download an app or dial a number. postData sends a raw POST with redirects
 * off, copies the returned cookies into the WebView's CookieManager, then either follows a 3xx
 * Location or renders the body against baseUrl. The orderUsed flag decides whether leaving the
 * page refreshes or resumes the control center. onViewCreated must build webView and set baseUrl
 * before onLoad(isOpen=true) attaches the clients and loads the page.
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

import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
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
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class OrderWebView extends NdFrameInnerContent implements PayPageController.OrderPayListener, 
NdFrameInnerContent.OnInvisibleListener{
	
	/**
	 * Action of the sent PendingIntent built in sendSms; smsReceiver is registered for this same
	 * action just before each send.
	 */
	public final static String SMS_SENT_ACTION = "com.android.sms.ndsns.MESSAGE_SENT";
	private ProgressBar progressBar;
	WebView webView;
	WebViewClient webViewClient;
	String baseUrl;
	boolean notifyOnReturn = false;
	/**
	 * Holds the Text, SPNo and ReturnUrl values from the most recent SmsSend URL; it is cleared
	 * before each parse so no value from an earlier send carries over.
	 */
	HashMap<String, String> smsParams = new HashMap<String, String>();
	
	/**
	 * Built with this view so the receiver can reach its state; it is registered only when an
	 * SmsSend command is handled.
	 */
	BroadcastReceiver smsReceiver = new OrderWebSmsSentReceiver(this);
	/**
	 * Sticky flag: only shouldOverrideUrlLoading sets it, and once true it stays true for the life
	 * of this instance.
	 */
	private boolean orderUsed = false;
	private static final String ORDER_SN_USED_PARAM = "OrderSnUsed=";

	/**
	 * The POST currently running; cancelPost cancels it and drops the reference.
	 */
	private AsyncTask postTask;

	private PayPageController presenter;

	private int retryCount;

	public OrderWebView(Context context) {
		super(context);
		notifyOnReturn = false;
		
		// One presenter per view; onLoad makes this view its result callback.
		this.presenter = new PayPageController(context);
	}

	// 供同包的短信回执处理解析返回地址
	static String resolve(OrderWebView owner, String baseUrl, String action) {
		return owner.resolveUrl(baseUrl, action);
	}

	private String resolveUrl(String baseUrl, String action) {
		do {
			if (action == null || action.length() == 0) {
				break;
			}
			if (action.startsWith("http://") || action.startsWith("https://")) {
				break;
			}
			if (action.charAt(0) == '/'){
				if (baseUrl.startsWith("http://") || baseUrl.startsWith("https://")) {
					String[] results = baseUrl.split("//");
					String host = results[1].split("/")[0];
					action = results[0] + "//" + host + "/" + action;
				}
				break;
			}
			int lastPos = baseUrl.lastIndexOf('/');
			if (lastPos >= 1 && baseUrl.charAt(lastPos-1) == '/'){
				action = baseUrl + "/" + action;
			} 
			else {
				action = baseUrl.substring(0, lastPos+1) + action;
			}
		} while (false);
		return action;
	}
	
	public static void openConsumePage(Context context) {
		// Opens the control center straight onto the same view id that sendOrderSerial addresses.
		ControlCenterManager.launchControlCenter(context, -1, 1114, null);	
	}
	
	public static void sendOrderSerial(String orderSerial) {
		// Message 5001 carries the serial to view 1114 under the key OrderSerial.
		MessageBundle mb = new MessageBundle(5001);
		mb.put("OrderSerial", orderSerial);
		ControlCenterManager.showView(1114, mb);
	}
	
	/**
	 * Runs on the UI thread because it touches progressBar and starts an AsyncTask; the bar is
	 * hidden later when onProgressChanged reaches 100.
	 */
	private void postData(String url, byte[] data) {
		progressBar.setVisibility(View.VISIBLE);
		// Session cookies are cleared first, so the cookies synced after the response come from
		// this exchange.
		clearSessionCookies();
		BasicHttpParams httpParams = new BasicHttpParams();
		// Redirects are off so onPostExecute sees the 3xx itself and passes the Location to the
		// WebView, which then loads the target with the synced cookies.
		HttpClientParams.setRedirecting(httpParams, false);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
		ByteArrayEntity entity = new ByteArrayEntity(data);
		httpPost.setEntity(entity);
		
		httpPost.addHeader("Content-type", "text/html");
		httpPost.addHeader("Connection", "Close");
		
		// Untyped AsyncTask taking (post, client); the task's own httpClient field is set in the
		// background and read again in onPostExecute.
		postTask = new AsyncTask() {

			private DefaultHttpClient httpClient;

			@Override
			protected Object doInBackground(Object... params) {
				HttpPost httpPost = (HttpPost) params[0];
				httpClient = (DefaultHttpClient) params[1];
				HttpResponse httpResponse = null;
				try {
					httpResponse = httpClient.execute(httpPost);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// On a failed request the connections close here and onPostExecute does nothing,
				// so the progress bar stays as it was.
				if (httpResponse == null) {
					httpClient.getConnectionManager().shutdown();
				}
				return httpResponse;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				HttpResponse httpResponse = (HttpResponse) result;
				if (httpResponse != null) {
					int code = httpResponse.getStatusLine().getStatusCode();
					syncCookies(httpClient);
					String codeStr = String.valueOf(code);
					// Any status whose decimal form starts with 3 and has more than one digit
					// counts as a redirect, e.g. 302.
					if (codeStr.length() > 1 && codeStr.charAt(0) == '3') {
						String url = null;
						Header[] headers = httpResponse.getHeaders("location");
						if (headers != null && headers.length > 0) {
							url = headers[0].getValue();
						}
						if (url != null) {
							StringBuilder urlToLoad = new StringBuilder();
							// A Location that does not begin with "http" is resolved against
							// baseUrl; the "https" test is already covered by the "http" one.
							if (url.indexOf("http") != 0 && url.indexOf("https") != 0) {
								urlToLoad.append(resolveUrl(baseUrl, url));
							}
							else {
								urlToLoad.append(url);
							}
							// The body of a redirect is never read, so the connections close
							// before the WebView loads the target.
							httpClient.getConnectionManager().shutdown();
							webView.loadUrl(urlToLoad.toString());
							return;
						}
					}
					// Reached for non-3xx statuses and for a 3xx with no Location header; the body
					// is shown as the page.
					loadResponse(httpResponse);
					httpClient.getConnectionManager().shutdown();
				}	
			}
		}.execute(httpPost, httpClient);
	}

	/**
	 * Reads the whole entity line by line, joins the lines with CRLF using the platform default
	 * charset, and loads the result as HTML with baseUrl as base so relative links in the body
	 * resolve against the pay URL. A read error keeps whatever was read before it.
	 */
	private void loadResponse(HttpResponse httpResponse) {
		try {
			InputStream is = httpResponse.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			try {
				for (String line = null; (line = br.readLine()) != null;) {
					sb.append(line + "\r\n");
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			String data = sb.toString();
			if (webView != null) {
				webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
			}
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies each client cookie as "name=value" onto the URL domain+path, e.g. domain "a.com" and
	 * path "/pay" give "a.com/pay". Returns whether any cookie existed; postData ignores this
	 * result.
	 */
	private boolean syncCookies(DefaultHttpClient httpClient) {
		boolean hasCookies = false;
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		if (cookies.size() > 0) {
			hasCookies = true;
			// createInstance is called before CookieManager is used, as clearSessionCookies also
			// does.
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			for (int i = 0; i<cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				String cookieString = cookie.getName() + "=" + cookie.getValue();
				cookieManager.setCookie(cookie.getDomain() + cookie.getPath(), cookieString);
			}
		}
		return hasCookies;
	}

	/**
	 * A second call does nothing because the field is set to null.
	 */
	private void cancelPost() {
		if (postTask != null) {
			postTask.cancel(true);
			postTask = null;
		}
	}
	
	private void clearSessionCookies() {
		CookieSyncManager.createInstance(getContext());
		CookieManager.getInstance().removeSessionCookie();
	}
	
	@Override
	protected View createContentView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(LayoutIds.pay_web_page, null);
		return view;
	}

	@Override
	protected void onPrepare() {
		// Configures the frame with no title, panel, text or scroll view, so the web view fills
		// the content area.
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
	 * Splits the text into parts but adds a single sent PendingIntent whatever the part count, and
	 * no delivery intents; the sent broadcast carries SMS_SENT_ACTION.
	 */
	public void sendSms(Context context, String phoneNumber, String sms) {
		// create the sentIntent parameter
		SmsManager smsManger = SmsManager.getDefault(); 
		ArrayList<String> list = smsManger.divideMessage(sms);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(1);
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(1);
		// register for sending confirmation.
        sentIntents.add(PendingIntent.getBroadcast(context, 0, 
        		new Intent(SMS_SENT_ACTION), 0));
        
        smsManger.sendMultipartTextMessage(phoneNumber, null, list, sentIntents, deliveryIntents);
	}

	@Override
	protected void onViewCreated(View view) {
		// The progress bar comes from the inflated view, while the content layout is looked up
		// through this frame.
		progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
		LinearLayout background = (LinearLayout) findViewById(ViewIds.content_layout);
		webView = new WebView(getContext());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Color 0 makes the web view background transparent.
		webView.setBackgroundColor(0);
		webView.setVerticalScrollBarEnabled(true);
		// baseUrl is fixed here; it is both the start page and the base for every relative URL.
		baseUrl = AccountManager.getInstance().getVirtualPayUrl(getContext());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		background.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
	}

	
	@Override
	protected void onLoad(boolean isOpen, int orientation) {
		if (webView != null) {
			webView.requestFocus();
		}
		// This extra is removed from the current intent on every load, not only on open.
		ControlCenterManager.getCurrentIntent()
			.removeExtra("ND2Bean91ManageView_smsValueParam");
		// Listeners and clients are attached only when the page opens; later loads only restore
		// focus.
		if (isOpen) {
			// Downloads are not handled in place; each one goes to an external ACTION_VIEW
			// handler.
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					webView.getContext().startActivity(intent);
				}
			});
			webViewClient = new OrderWebViewClient();
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(new OrderChromeClient());
			webView.loadUrl(baseUrl);
			
			setOnInvisibleListener(this);
			this.presenter.setResultCallback(this);
			// Presenter state is reset at every open.
			this.presenter.clearState();
		}
	}

	
	
	class OrderWebViewClient extends WebViewClient {
		
		private OrderWebViewClient() {
			super();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Entry 2 is updated only when it already exists.
			if (ActionReporter.hasEntry(2)) {
				ActionReporter.putEntry(2, 
						-24003);	
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defaults to true, so command URLs are consumed; only DownApp and unmatched URLs let
			// the handler decide.
			boolean ret = true;
			
			// 记录页面是否已使用订单号
			orderUsed = url.indexOf(ORDER_SN_USED_PARAM) != -1 ? true 
					: orderUsed;
			
			// Commands match as substrings anywhere in the URL and are tested in this order, so
			// the first match wins.
			if (url.indexOf(PayUrls.ACTION_PREFIX +"QueryConsumeRecord") != -1) {
				ControlCenterManager.showView(1107, null);
			}
			else if (url.indexOf(PayUrls.ACTION_PREFIX +"QueryCreditRecord") != -1) {
				ControlCenterManager.showView(1112, null);
			}
			else if (url.indexOf(PayUrls.ACTION_PREFIX +"BackToClient") != -1) {
				// Same rule as the back key in onKeyDown.
				if (orderUsed) {
					if (BackHandler.isPayPending()) {
						ControlCenterManager.refreshView(null);
					} else {
						ControlCenterManager.resumeControlCenter();
					}
				} else {
					ControlCenterManager.refreshView(null);	
				}
			}
			else if (url.indexOf(PayUrls.ACTION_PREFIX +"SmsSend") != -1) {
				// Each "&" piece is split on its key and URL-decoded, e.g. "SPNo=10%2B1" gives
				// "10+1".
				String[] queries = url.split("&");
				smsParams.clear();
				for (String query : queries) {
					if (query.indexOf("Text=") != -1) {
						String[] temp = query.split("Text=");
						smsParams.put("Text", URLDecoder.decode(temp[1]));
					}
					else if (query.indexOf("SPNo=") != -1) {
						String[] temp = query.split("SPNo=");	
						smsParams.put("SPNo", URLDecoder.decode(temp[1]));
					}
					else if (query.indexOf("ReturnUrl=") != -1) {
						String[] temp = query.split("ReturnUrl=");
						smsParams.put("ReturnUrl", URLDecoder.decode(temp[1]));
					}
				}
				// The receiver is registered before sending so the sent broadcast for this message
				// is caught.
				if(!smsParams.isEmpty()) {
					IntentFilter filter2 = new IntentFilter();
					filter2.addAction(SMS_SENT_ACTION);
					getContext().registerReceiver(
							smsReceiver, new IntentFilter(SMS_SENT_ACTION));
					sendSms(getContext(), smsParams.get("SPNo"), smsParams.get("Text"));		
				}
			}
			else if (url.indexOf(PayUrls.ACTION_PREFIX +"DownApp") != -1) {
				// 下载应用
				DownloadAppHandler downHandler = new DownloadAppHandler();
				// The handler's return value decides whether the WebView still loads the URL.
				ret = downHandler.handle(OrderWebView.this, getContext(), url);
			}
			else if (url.indexOf(PayUrls.ACTION_PREFIX +"CallPhone") != -1) {
				// 拨打电话
				String phoneNo = null;
				String[] queries = url.split("&");
				for (String query : queries) {
					if (query.indexOf("PhoneNo=") != -1) {
						// A limit of -1 keeps the trailing empty field, so "PhoneNo=" yields an
						// empty number rather than a one-element array.
						String[] temp = query.split("PhoneNo=", -1);
						phoneNo = URLDecoder.decode(temp[1]);	
						break;
					}
				}
				if (phoneNo != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("tel://" + phoneNo));
					try {
						// Any failure to open the dialer is swallowed, as the existing note says.
						ControlCenterManager.getActivity().startActivity(intent);
					} catch (Exception e) {
						// 无法打开拨号界面时忽略
					}
				}
			}
			else {
				// Unmatched URLs use the default handling, which returns false so the WebView
				// loads them itself.
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error the whole frame content, web view included, is replaced by the error
			// page showing the description.
			removeAllViews();
			addView(LayoutInflater.from(getContext()).inflate(
					LayoutIds.error_page, null), 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.FILL_PARENT));
			TextView error = (TextView) findViewById(ViewIds.error_text);
			error.setText(description);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// SSL errors always cancel the load; there is no path that proceeds.
			handler.cancel();
		}
	}
	

	class OrderChromeClient extends WebChromeClient {
		private OrderChromeClient() {
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A page calling window.close refreshes the control center view.
			ControlCenterManager.refreshView(null);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Non-cancelable dialog: the JsResult is confirmed only by OK, so the page waits until
			// the user taps it.
			new AlertDialog.Builder(getContext())
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, 
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
				})
				.setCancelable(false)
				.create()
				.show();
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getContext());
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							result.confirm();
						}
					});
			
			// Cancel sits on the neutral button; because the dialog cannot be dismissed, one of
			// the two buttons always resolves the JsResult.
			builder.setNeutralButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			builder.setCancelable(false).create();
			builder.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar shows for progress 0 to 99 and hides at 100 or any other value.
			if (newProgress >= 0 && newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			}
			else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onInvisible(int orientation) {
		// The presenter is reset only when the orientation value is 1.
		if (1 == orientation){
			presenter.reset();
		}
	}


	

	

	@Override
	public void onResult(String url) {
		// Loads the URL returned by the presenter; a null result is ignored.
		if (url!=null) {
		webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch(keyCode) {
		// Back is always consumed and follows the same orderUsed rule as the BackToClient command.
		case KeyEvent.KEYCODE_BACK:
			if (orderUsed) {
				if (BackHandler.isPayPending()) {
					ControlCenterManager.refreshView(null);
				} else {
					ControlCenterManager.resumeControlCenter();
				}
			}
			else {
				ControlCenterManager.refreshView(null);
			}
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
}
