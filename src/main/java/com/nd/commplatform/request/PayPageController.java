/*
 * Handles a page URL that carries an auth action. It fetches auth packets for the order, launches
 * an external payment plugin activity with them, and turns the plugin's XML reply into a return
 * URL for the listener. handleUrl parses OrderType, Url, ReturnUrl and FReturnUrl and starts
 * AuthFetchTask. The task downloads JSON from Url off the main thread and, back on it, launches
 * the plugin if its request id is still the latest. broadcastXmlResult rebroadcasts the plugin's
 * reply inside this package. ResultReceiver, registered by clearState and removed by reset, parses
 * respCode and respDesc. It then gives OrderPayListener returnUrl on success, or fReturnUrl with
 * error parameters on failure.
 */
package com.nd.commplatform.request;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PayPageController {
	private static final String AUTH_ACTION = "GetUnionPayAuthPackets";

	private Context context;
	private int orderType;
	/**
	 * Set by handleUrl and read later: url is copied when a task is created, while returnUrl and
	 * fReturnUrl are read when a reply arrives, so a new handleUrl changes where a pending reply
	 * leads.
	 */
	private String url, returnUrl, fReturnUrl;
	private AsyncTask<Void, Void, String> task;

	/**
	 * Incremented for every new task; a finished task acts only if its own id still matches, so
	 * results from replaced tasks are dropped even if cancel did not stop them.
	 */
	private int requestId = 0;
	private ResultReceiver receiver = new ResultReceiver();
	private OrderPayListener listener;
	private boolean registered = false;

	public PayPageController(Context context) {
		this.context = context;
	}

	public void setResultCallback(OrderPayListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true only when the URL contains BASE_URL plus AUTH_ACTION. The query is then split
	 * on '&' and each value is URL-decoded, so "...&OrderType=2&Url=a%2Fb" gives orderType 2 and
	 * url "a/b". OrderType is matched anywhere in a segment, but the others only at its start.
	 * Missing values stay -1 or null, and the loop stops early once all four are set.
	 */
	public boolean handleUrl(String urlString) {
		boolean result = false;
		if (urlString.indexOf(PayUrls.BASE_URL + AUTH_ACTION) != -1) {
			orderType = -1;
			url = returnUrl = fReturnUrl = null;

			for (String s : urlString.split("&")) {
				if (orderType != -1 && url != null && returnUrl != null
						&& fReturnUrl != null) {
					break;
				} else if (s.indexOf("OrderType=") != -1) {
					orderType = Integer.parseInt(URLDecoder.decode(s
							.split("OrderType=")[1]));
				} else if (s.startsWith("Url=")) {
					url = URLDecoder.decode(s.split("Url=")[1]);
				} else if (s.startsWith("ReturnUrl=")) {
					returnUrl = URLDecoder.decode(s.split("ReturnUrl=")[1]);
				} else if (s.startsWith("FReturnUrl=")) {
					fReturnUrl = URLDecoder.decode(s.split("FReturnUrl=")[1]);
				}
			}
			startAuthTask();
			result = true;
		}
		return result;
	}

	/**
	 * Registers the result receiver at most once, tracked by the registered flag; reset undoes it.
	 * The receiver must be registered before the plugin replies, or the broadcast is missed.
	 */
	public void clearState() {
		if (!registered) {
			context.registerReceiver(receiver, new IntentFilter(ResultReceiver.ACTION_RESULT));
			registered = true;
		}
	}

	public void reset() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	private void startAuthTask() {
		if (task != null) {
			task.cancel(true);
		}
		task = new AuthFetchTask(++requestId);
		task.execute();
	}

	/**
	 * Null packets do nothing. The packets are sent as bytes in the platform default charset under
	 * "xml", in an explicit intent to the plugin activity class in this app's package, along with
	 * a command extra.
	 */
	private void launchPlugin(String authPackets) {
		if (authPackets != null) {
			byte[] xml = authPackets.getBytes();

			// 通过应用包名及启动Activity名直接启动
			ComponentName component = new ComponentName(context
					.getPackageName(),
					"com.unionpay.upomp.lthj.plugin.ui.MainActivity");
			Intent intent = new Intent();
			intent.setComponent(component);
			intent.putExtra("action_cmd", "cmd_pay_plugin");

			Bundle b = new Bundle();
			b.putByteArray("xml", xml);

			// 上送商户包名
			b.putString("merchantPackageName",
					"android.intent.huajian.unionpay.backview");

			intent.putExtras(b);
			context.startActivity(intent);
		}
	}

	final class AuthFetchTask extends AsyncTask<Void, Void, String> {
		private String url = PayPageController.this.url;
		/**
		 * Integer.MIN_VALUE means no response was parsed; any failure in requestAuth leaves it in
		 * place, and handleResult then shows the generic request_failed toast.
		 */
		private int resultCode = Integer.MIN_VALUE;
		private String errorMsg, authPackets;
		private int requestId = 0;

		public AuthFetchTask(int requestId) {
			this.requestId = requestId;
		}

		/**
		 * No network or Wi-Fi means a direct connection. A subtype name containing "cdma" uses the
		 * proxy only when the system default host and port are set; otherwise, extra info
		 * containing "wap" uses the proxy.
		 */
		private boolean needsProxy() {
			boolean result = false;
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || "wifi".equalsIgnoreCase(ni.getTypeName())) {
				// 无网络或wifi时直连
			} else if (ni.getSubtypeName().toLowerCase().contains("cdma")) {
				if (android.net.Proxy.getDefaultHost() != null
						&& android.net.Proxy.getDefaultPort() != -1) {
					result = true;
				}
			} else if (ni.getExtraInfo() != null && ni.getExtraInfo().contains("wap")) {
				result = true;
			}

			return result;
		}

		private void requestAuth() throws IOException, JSONException {
			URLConnection conn;
			if (!needsProxy()) {
				URL u = new URL(url);
				conn = u.openConnection();
			} else {
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				// The proxy host and port are read again here; if they are not set, the connection
				// falls back to direct.
				if (host != null && port != -1) {
					java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new InetSocketAddress(host, port));
					URL u = new URL(url);
					conn = u.openConnection(proxy);
				} else {
					URL u = new URL(url);
					conn = u.openConnection();
				}
			}
			// The timeouts are 15 s to connect and 10 s to read. Lines are joined without
			// separators, which is fine for a JSON body.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(10 * 1000);

			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String s = null;
			while ((s = reader.readLine()) != null) {
				sb.append(s);
			}

			parseResult(sb.toString());
		}

		private void parseResult(String jsonString) throws JSONException {
			JSONObject json = new JSONObject(jsonString);
			// ResultCode must be present, or getInt throws and the sentinel stays. Code 0 reads
			// AuthPackets, which is null if absent and then ignored by launchPlugin; any other
			// code reads the Result message.
			resultCode = json.getInt("ResultCode");
			if (resultCode == 0) {
				authPackets = json.optString("AuthPackets", null);
			} else {
				errorMsg = json.optString("Result", "");
			}
		}

		/**
		 * Errors are only printed, and null is always returned; the outcome is carried in
		 * resultCode, authPackets and errorMsg.
		 */
		protected String fetchInBackground(Void... params) {
			try {
				requestAuth();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread after the background work; a task whose id is no longer current
		 * shows nothing and launches nothing.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);
			if (requestId == PayPageController.this.requestId) {
				if (resultCode == 0) {
					launchPlugin(authPackets);
				} else {
					if (resultCode == Integer.MIN_VALUE) {
						ToastHelper.showToast(context, ResourceIds.string.request_failed);
					} else {
						ToastHelper.showToast(context, errorMsg);
					}
				}
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return fetchInBackground(arg0);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	static final class PayResponse {
		public String respCode = "", respDesc = "";

		/**
		 * Success means respCode equals this exact constant; the default "" makes a reply without
		 * respCode count as failure.
		 */
		public boolean isSuccess() {
			return "0000".equals(respCode);
		}
	}

	final class ResultReceiver extends BroadcastReceiver {
		public static final String ACTION_RESULT = "android.intent.action.hj.unionpay.result";

		/**
		 * Appends URL-encoded ErrorCode and ErrorDesc, using '&' when fReturnUrl already has a
		 * query and '?' otherwise. For example, "pay/fail" with code "01" and description "x y"
		 * gives "pay/fail?ErrorCode=01&ErrorDesc=x+y".
		 */
		private String buildErrorUrl(PayResponse response)
				throws UnsupportedEncodingException {
			StringBuilder sb = new StringBuilder(fReturnUrl);
			if (fReturnUrl.indexOf('?') != -1) {
				sb.append('&');
			} else {
				sb.append('?');
			}
			sb.append(URLEncoder.encode("ErrorCode", "UTF-8")).append('=');
			sb.append(URLEncoder.encode(response.respCode, "UTF-8"));
			sb.append("&").append(URLEncoder.encode("ErrorDesc", "UTF-8"))
					.append('=');
			sb.append(URLEncoder.encode(response.respDesc, "UTF-8"));
			return sb.toString();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_RESULT.equals(intent.getAction())) {
				String xml = intent.getExtras().getString("xml");

				try {
					PayResponse response = parseResponse(xml);
					String jumpUrl = null;
					// On failure a jump URL exists only when fReturnUrl was given; the listener is
					// called only when it is set and a jump URL was built.
					if (response.isSuccess()) {
						jumpUrl = returnUrl;
					} else {
						if (fReturnUrl != null) {
							jumpUrl = buildErrorUrl(response);
						}
					}
					if (PayPageController.this.listener != null
							&& jumpUrl != null) {
						PayPageController.this.listener.onResult(jumpUrl);
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null input gives an empty response, which counts as failure. Every respCode or respDesc tag
	 * overwrites the field, so the last one wins, and other tags are skipped.
	 */
	private static PayResponse parseResponse(String xmlString)
			throws IOException, XmlPullParserException {
		PayResponse response = new PayResponse();
		if (xmlString != null) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(xmlString.getBytes("UTF-8")),
				    "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("respCode".equals(parser.getName())) {
						response.respCode = parser.nextText();
					} else if ("respDesc".equals(parser.getName())) {
						response.respDesc = parser.nextText();
					}
					break;
				}
				eventType = parser.next();
			}
		}
		return response;
	}

	interface OrderPayListener {
		void onResult(String callbackUrl);
	}

	/**
	 * 将银联插件返回的xml结果以广播形式转发给本应用
	 */
	public static void broadcastXmlResult(Context context, Intent intent) {
		// The reply is forwarded only when it holds an "xml" byte array. It is decoded as UTF-8
		// and limited by setPackage to receivers in this app's own package.
		Bundle b = intent.getExtras();
		if (b != null && b.containsKey("xml")) {
			byte[] xml = b.getByteArray("xml");
			try {
				String xmlResult = new String(xml, "utf-8");
				Intent newIntent = new Intent();
				newIntent
					.setPackage(context.getPackageName())
					.putExtra("xml", xmlResult)
					.setAction(ResultReceiver.ACTION_RESULT);
				context.sendBroadcast(newIntent);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
