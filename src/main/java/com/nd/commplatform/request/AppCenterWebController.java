/*
 * Hosts the app-center web page inside an NdFrameInnerContent and bridges it to native screens.
 * buildUrl puts together the list-page address from session data, display flags, a signature, the
 * network type and the host app id. bindWebView stores the WebView and installs clients that turn
 * custom-scheme links into native actions, ask before app downloads, show JavaScript dialogs
 * natively and drive the progress bar. inflateView and bindWebView must run before
 * refreshDrawable, which uses the stored WebView. When bindWebView gets isLoginPage true, the
 * content passed to the constructor must be a LoginPage, because the LoginForum link casts it.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;

public class AppCenterWebController {
	
	/**
	 * Used only to log the mimetype in the download listener.
	 */
	private static final String TAG = "GameWebView";

	private Context context;
	private NdFrameInnerContent content;
	private WebView webView;
	private View rootView;

	public AppCenterWebController(NdFrameInnerContent content) {
		this.content = content;
		this.context = content.getContext();
	}
	
	/**
	 * The shown code never assigns this, so a DownApp link without a parsable appID passes -1 to
	 * startDownload.
	 */
	private int appId = -1;

	/**
	 * 签名：平台标识、版本号、用户ID（已登录时）与签名盐以分隔符连接后取MD5
	 */
	private static String buildSignature() throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		// Layout is delimiter, platform, delimiter, SDK version, then delimiter and uin only when
		// logged in, then delimiter, salt, delimiter; the same fields give the same signature.
		StringBuilder sb = new StringBuilder();
		sb.append("@!#");
		sb.append("android");
		sb.append("@!#");
		sb.append(ServiceConstants.SDK_VERSION);
		if (AccountManager.getInstance().isLoggedIn()) {
			String nickName = AccountManager.getInstance().getLoginUin();
			// A null uin still adds its delimiter and an empty field, so the string keeps the
			// logged-in layout.
			if (nickName == null) {
				Log.d("App Center", "Invalid User ID.");
				nickName = "";
			}
			sb.append("@!#");	
			sb.append(nickName);	
		}
		sb.append("@!#");
		sb.append("SALT_PLACEHOLDER");
		sb.append("@!#");
		
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The digest covers the UTF-8 bytes of the whole joined string, and the 16-byte MD5 result
		// is passed through Base64Util.encode.
		byte[] dataBytes = sb.toString().getBytes("utf-8");
		md.update(dataBytes, 0, dataBytes.length);
		byte[] nDigestBytes = md.digest();

		if (nDigestBytes != null) {
			return Base64Util.encode(nDigestBytes);
		}
		return null;
	}
	
	private String getQueryParam(String url, String key) {
		String[] splits = url.split("&");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		
		for (String str : splits) {
			if (str.indexOf(key + "=") != -1) {
				String k = key;
				String v = str.split(k + "=", -1)[1];
				paramMap.put(k, v);
				break;
			}
		}
		
		return paramMap.get(key);
	}
	
	private String formatDownloadInfo(String name, String version, long filesize) {
		StringBuilder sb = new StringBuilder();
		DecimalFormat df = new DecimalFormat("##.##");
		
		// Thresholds are strict: 3145728 bytes gives "3MB", 1536 gives "1.5KB", exactly 1048576
		// gives "1024KB", and zero or negative gives "--".
		if (filesize > 1024*1024) {
			double size = (double)filesize / (1024*1024);
			sb.append(df.format(size));
			sb.append("MB");
		} else if (filesize > 1024) {
			double size = (double)filesize / 1024;
			sb.append(df.format(size));
			sb.append("KB");
		} else if (filesize <= 0) {
			sb.append("--");
		} else {
			sb.append(filesize);
			sb.append("B");
		}
		
		if (version == null) {
			version = "--";
		}
		
		// The resource string is filled with name, version and size in that order, and the warning
		// text is appended to the format before filling. The caller renders the result as HTML.
		StringBuilder formatter = new StringBuilder(context.getString(ResourceIds.StringIds.download_info_format));
		if (needsDataWarning(filesize)) {
			formatter.append(context.getString(ResourceIds.StringIds.download_data_warning));
		}
		
		return String.format(formatter.toString(), name, version, sb.toString());
	}
	
	/**
	 * 2*10*1024*1024 = 20971520 bytes, which is 20 MB. It is computed in int arithmetic, which
	 * fits.
	 */
	private static final long DATA_WARNING_THRESHOLD = 2*10*1024*1024;
	/**
	 * The listener is registered with the content as a global listener before the download starts.
	 * Only event 0 carrying the value 8 shows the status toast; all other events are ignored.
	 */
	private void startDownload(final String url, final String appName, String pkgName, int id) {
		NdCallbackListener listener = new NdCallbackListener() {
			
			public void handleCallback(int event, Integer data) {
				switch (event) {
				case 0:
					if (data.intValue() == 8) {
						ToastHelper.showToast(context, ResourceIds.StringIds.download_status_tip);
					}
					break;

				default:
					break;
				}
			}
			
			public void callback(int event, Object data) {
				handleCallback(event, (Integer)data);
			}
		};
		content.addGlobalListener(listener);
		DownloadTracker.downloadAndInstallApp(false, false, url, context, appName, id, pkgName, listener);
	}
	
	/**
	 * Warns only for packages of at least 20 MB when not on Wi-Fi, so both "gprs" and "other"
	 * trigger it.
	 */
	private boolean needsDataWarning(long filesize) {
		if (filesize >= DATA_WARNING_THRESHOLD) {
			if (getNetworkType().equalsIgnoreCase("wifi")) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Wi-Fi is checked first and wins even if mobile is also connected. A connected mobile network
	 * is classified by its telephony type, and anything else is "other".
	 */
	private String getNetworkType() {

		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi != null && mWifi.isAvailable() && mWifi.isConnected()) {
			return "wifi";
		} else {
			NetworkInfo mMobile = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobile != null && mMobile.isAvailable() && mMobile.isConnected()) {
				TelephonyManager ts = (TelephonyManager) context
						.getSystemService(context.TELEPHONY_SERVICE);
				int netType = ts.getNetworkType();
				return mapNetworkType(netType);
			}
		}
		return "other";
	}
	
	/**
	 * Only GPRS maps to "gprs"; every other telephony type reports "other".
	 */
	private static String mapNetworkType(int netType) {
		String ret = "other";
		switch (netType)
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
				ret = "gprs";
				break;
		}
		
		return ret;
	}

	public View inflateView(LayoutInflater inflater) {
		rootView = inflater.inflate(ResourceIds.LayoutIds.app_center, null);
		return rootView;
	}

	/**
	 * appId 0 omits the id parameter, and notshowBackBtn -1 gives back=false while any other value
	 * gives back=true. For example, buildUrl(0, -1) appends "&pt=android&back=false&fv=" plus the
	 * version, then uid and un when logged in, and then ct, iscurrent, network and appid.
	 */
	public String buildUrl(int appId, int notshowBackBtn) {
		boolean isLoggedIn = AccountManager.getInstance().isLoggedIn();
		StringBuffer urlSb = new StringBuffer(AccountManager.getInstance().buildSessionUrl(PayUrls.APP_LIST_URL));
		if (appId != 0) {
			urlSb.append("&id=").append(appId).append("&pt=android");
		} else {
			urlSb.append("&pt=android");
		}
		if (notshowBackBtn == -1) {
			urlSb.append("&back=false");
		} else {
			urlSb.append("&back=true");
		}
		
		urlSb.append("&fv=");
		urlSb.append(ServiceConstants.SDK_VERSION);
		
		if (isLoggedIn) {
			String uin = AccountManager.getInstance().getLoginUin();
			if (uin == null) {
				Log.d("App Center", "Invalid User ID.");
				uin = "";
			}
			urlSb.append("&uid=").append(uin);
			String nickname = AccountManager.getInstance().getLoginNickName();
			if (nickname != null) {
				// Only the nickname is URL-encoded, using the platform default charset; the uid is
				// appended as is.
				nickname = URLEncoder.encode(nickname);
			} else {
				Log.d("App Center", "Invalid User Nick Name.");
				nickname = "";
			}
			urlSb.append("&un=").append(nickname);
		}
		
		// If signing throws, "&ct=" is already appended, so the parameter goes out empty and the
		// rest of the URL is still built.
		try {
			urlSb.append("&ct=");
			urlSb.append(buildSignature());
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		boolean urlAppIdEqMyAppId = (appId == AccountManager.getInstance().getAppId());
		if (urlAppIdEqMyAppId) {
			urlSb.append("&iscurrent=1");
		} else {
			urlSb.append("&iscurrent=0");
		}
		
		urlSb.append("&network=");
		urlSb.append(getNetworkType());
		urlSb.append("&appid=");
		urlSb.append(AccountManager.getInstance().getAppId());
		
		return urlSb.toString();
	}

	/**
	 * The index is ignored. This needs bindWebView to have stored the WebView first.
	 */
	public void refreshDrawable(int index) {
		webView.refreshDrawableState();
	}

	/**
	 * isLoginPage chooses which set of custom-scheme links is handled. The WebView reference is
	 * kept for refreshDrawable.
	 */
	public void bindWebView(final View loadingView, final WebView webView, 
			final ProgressBar progressBar, final boolean isLoginPage) {
		// 隐藏加载View
		loadingView.setVisibility(View.GONE);
		// 设定滚动条
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 显示webView
		webView.setVisibility(View.VISIBLE);
		// 设定 缓存模式
		webView.getSettings().setCacheMode(0);
		
		// 保存WebView引用
		this.webView = webView;

		if(webView != null) {
			// Downloads started by the page are not fetched here; the URL is handed to the system
			// as an ACTION_VIEW intent.
			webView.setDownloadListener(new DownloadListener() {
				
				public void onDownloadStart(String url, String userAgent, String contentDisposition,
						String mimetype, long contentLength) {
					Log.d(AppCenterWebController.TAG, mimetype);
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					webView.getContext().startActivity(intent);
				}
			});
			// 设置Web视图
			webView.setWebViewClient(new WebViewClient() {

				// Any SSL error cancels the load; the page is never shown over a failed
				// certificate.
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler,
						SslError error) {
					handler.cancel();
				}

				// Matching is by substring anywhere in the URL, and the first match returns, so
				// order decides. Returning true consumes the link. BackToClient is checked for
				// every page. Login pages handle only ShowUser and LoginForum, and other pages
				// handle the Go* links and DownApp.
				public boolean shouldOverrideUrlLoading(WebView view, String url) { 
					if (url.indexOf(PayUrls.SCHEME + "BackToClient") != -1) {
						ControlCenterManager.refreshView(null);
						return true;
					}
					
					if (isLoginPage) {
						
						if (url.indexOf(PayUrls.SCHEME + "ShowUser") != -1) {
							String uin = getQueryParam(url, "uin");
							// The link is consumed even when logged out, in which case nothing
							// opens.
							if (AccountManager.getInstance().isLoggedIn()) {
								ProfileLauncher.openContact(uin);
							}
							
							return true;
						}
						
						if (url.indexOf(PayUrls.SCHEME + "LoginForum") != -1) {
							// Url is taken raw, without decoding, and appID is appended to it
							// separately. openWithUrl then stores it and sends the user through
							// login.
							String pageUrl = getQueryParam(url, "Url");
							String appID = getQueryParam(url, "appID");
							
							if (appID != null) {
								StringBuilder sb = new StringBuilder(pageUrl);
								sb.append("&appID=");
								sb.append(appID);
								pageUrl = sb.toString();
							}
							
							((LoginPage)content).openWithUrl(pageUrl);
							return true;
						}
						return super.shouldOverrideUrlLoading(webView, url);
					}
					
					if (url.indexOf(PayUrls.SCHEME + "GoLeaderBoard") != -1) {
						String uin = getQueryParam(url, "uin");
						String appId = getQueryParam(url, "appID");
						int rankAppId = 0;
						// A missing appID falls back to 0.
						if (appId != null) {
							rankAppId = Integer.parseInt(appId);
						}
						RankListContent.startRankPage(uin, rankAppId);						
						return true;
					}
					
					if (url.indexOf(PayUrls.SCHEME + "GoAchievement") != -1) {
						String uin = getQueryParam(url, "uin");
						String appId = getQueryParam(url, "appID");
						int gameId = 0;
						if (appId != null) {
							gameId = Integer.parseInt(appId);
						}
						
						AchievementListContent.openAchievementList(uin, gameId);
						return true;
					}
					
					if (url.indexOf(PayUrls.SCHEME + "GoWhoPlay") != -1) {
						String appID = getQueryParam(url, "appID");
						int int_appID = 0;
						if (appID != null) {
							int_appID = Integer.parseInt(appID);
						}
						AppStrangerListContent.launchForApp(int_appID);
						return true;
					}
					
					// The raw appID string is forwarded; a null or empty value opens the app
					// center without a bundle.
					if (url.indexOf(PayUrls.SCHEME + "GoBBS") != -1) {
						String appId = getQueryParam(url, "appID");
						LoginPage.showAppCenter(appId);
						return true;
					}
					
					if (url.indexOf(PayUrls.SCHEME + "GoInviteFriend") != -1) {
						InviteContent.openInviteApp(AccountManager.getInstance().getAppId());
						return true;
					}
					
					if (url.indexOf(PayUrls.SCHEME + "DownApp") != -1) {
						// The SD card is checked before any parsing, and the link is consumed with
						// a toast if it is not mounted.
						String sdcardState = Environment.getExternalStorageState();
						// SD卡不可用时提示
						if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
							ToastHelper.showToast(context, ResourceIds.StringIds.sdcard_unavailable);
							return true;
						}
						String appName = null;
						String appUrl = null;
						String appPack = null;
						long filesize = 0;
						String version = null;
						int urlAppId = appId;
						String[] splits = url.split("&");
						HashMap<String, String> paramMap = new HashMap<String, String>();
						
						for (String str : splits) {
							if (str.indexOf("name=") != -1) {
								String key = "name";
								String value = str.split(key + "=", -1)[1];
								paramMap.put(key, value);
							} else if (str.indexOf("url=") != -1) {
								String key = "url";
								String value = str.split(key + "=", -1)[1];
								paramMap.put(key, value);
							} else if (str.indexOf("package=") != -1) {
								String key = "package";
								String value = str.split(key + "=", -1)[1];
								paramMap.put(key, value);
							} else if (str.indexOf("appID=") != -1) {
								String[] temp = str.split("appID=");
								try {
									urlAppId = Integer.parseInt(temp[1]);
								} catch (Exception e) {
								}
							} else if (str.indexOf("packagesize=") != -1) {
								String[] temp = str.split("packagesize=");
								try {
									filesize = Integer.parseInt(temp[1]);
								} catch (Exception e) {
								}
							} else if (str.indexOf("version=") != -1) {
								String[] temp = str.split("version=");
								try {
									version = temp[1];
								} catch (Exception e) {
								}
							}
						}
						
						
						appName = paramMap.get("name");
						// The name is decoded with the default charset only when non-blank; a null
						// name stays null in the dialog text.
						if (appName != null && !appName.trim().equals("".trim())) {
							appName = URLDecoder.decode(appName);
						}
						
						String rawUrl = paramMap.get("url");
						appUrl = rawUrl != null ? URLDecoder.decode(rawUrl) : null;
						// The dialog appears only when the decoded url is non-blank; otherwise the
						// link is consumed and nothing happens.
						if (appUrl != null && !appUrl.trim().equals("".trim())) {
								appPack = paramMap.get("package");
								final String downloadUrl = appUrl;
								final String nameCopy = appName;
								final int appIdFinal = urlAppId;
								final String packageName = appPack;
								// The dialog is not cancelable, so the user must choose a button,
								// and the negative button does nothing.
								AlertDialog.Builder tBuilder = new AlertDialog.Builder(context);
		
								tBuilder.setTitle(ResourceIds.StringIds.download_title)
								.setCancelable(false)
								.setPositiveButton(ResourceIds.StringIds.download_confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di, int i) {
										startDownload(downloadUrl, nameCopy, packageName, appIdFinal);
									}
								})
								.setNegativeButton(ResourceIds.StringIds.download_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di, int i) {
										
									}
								});

								String hint = formatDownloadInfo(appName, version, filesize);
								tBuilder.setMessage(Html.fromHtml(hint));
								tBuilder.show();
						}
						return true;
					}
					
					// Unmatched URLs get WebViewClient's default handling.
					return super.shouldOverrideUrlLoading(webView, url);
				}

				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {
					// On a load error the WebView is hidden and the loading view reappears, with
					// the error description in its message field.
					loadingView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);

					TextView errorMessage = (TextView) loadingView
							.findViewById(ResourceIds.ViewIds.error_message);
					errorMessage.setText(description);

					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onCloseWindow(WebView window) {
					ControlCenterManager.refreshView(null);
				}

				// Returning true means the page waits on JsResult. OK confirms and back-cancel
				// cancels, so the result is always settled.
				public boolean onJsAlert(WebView view, String url, String message,
						final JsResult result) {

					new AlertDialog.Builder(context).setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									result.cancel();
								}
							}).setCancelable(true).create().show();
					return true;
				}

				// The dialog is not cancelable, so the JavaScript confirm is always settled by one
				// of the two buttons.
				public boolean onJsConfirm(WebView view, String url, String message,
						final JsResult result) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(message);

					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});

					builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
					builder.setCancelable(false);
					builder.create();
					builder.show();
					return true;
				}

				// The bar shows for progress 0 through 99 and hides at 100.
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress >= 0 && newProgress < 100) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
