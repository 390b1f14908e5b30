/*
 * Shows short toasts for plain text, string resources and error codes, plus a custom top-centered
 * welcome toast. showErrorToast picks its message in this order: no toast for code 0, then a
 * non-empty result text on the listener, then a string resource matched to the code, then a
 * generic string with the code appended. showWelcomeIfLoggedIn shows the welcome at once when
 * UserManager already holds user info. Otherwise it fetches the info first and falls back to the
 * error toast when the fetch fails.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdUserInfo;

public class ToastHelper {
	public static void showWelcomeIfLoggedIn(final Context context) {
		// Cached user info means no request is made; otherwise the toast waits for fetchUserInfo
		// to answer.
		if (UserManager.getInstance().getUserInfo() != null) {
			showWelcomeToast(context);
		} else {
			NdCallbackListener<NdUserInfo> listener = new NdCallbackListener<NdUserInfo>() {
				@Override
				public void callback(int ndcomCode, NdUserInfo user) {
					if (ndcomCode == 0) {
						showWelcomeToast(context);
					} else {
						// Passes this listener so that a non-empty getResult text on it is shown
						// in place of the code's mapped message.
						showErrorToast(this, context, ndcomCode);
					}
				}
			};
			UserManager.getInstance().fetchUserInfo(listener, context);
		}
	}

	/**
	 * Resolves the resource into a string here and shows it with the short duration.
	 */
	public static void showToast(Context context, int stringResId) {
		Toast.makeText(context, context.getString(stringResId),
				Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorToast(NdCallbackListener<?> listener,
			Context context, int errorCode) {
		// Code 0 is success and shows nothing.
		if (errorCode == 0)
			return;

		// A listener's own non-empty result text takes precedence over any lookup by code.
		if (listener != null && !TextUtils.isEmpty(listener.getResult())) {
			showToast(context, listener.getResult());
			return;
		}
		// -1 marks that no resource matched; it stays -1 when no case below matches.
		int stringResId = -1;
		// Each case maps code -N to the resource error_N. A code with no case, such as -99999,
		// falls through to the generic message below.
		switch (errorCode) {
			// -26003 is the lowest mapped code; -26004 gets the generic message.
			case -26003:
				stringResId = ResourceIds.string.error_26003;
				break;
			case -26002:
				stringResId = ResourceIds.string.error_26002;
				break;
			case -26001:
				stringResId = ResourceIds.string.error_26001;
				break;
			case -25013:
				stringResId = ResourceIds.string.error_25013;
				break;
			case -25012:
				stringResId = ResourceIds.string.error_25012;
				break;
			case -25011:
				stringResId = ResourceIds.string.error_25011;
				break;
			case -25010:
				stringResId = ResourceIds.string.error_25010;
				break;
			case -25009:
				stringResId = ResourceIds.string.error_25009;
				break;
			case -25008:
				stringResId = ResourceIds.string.error_25008;
				break;
			case -25007:
				stringResId = ResourceIds.string.error_25007;
				break;
			case -25006:
				stringResId = ResourceIds.string.error_25006;
				break;
			case -25005:
				stringResId = ResourceIds.string.error_25005;
				break;
			case -25004:
				stringResId = ResourceIds.string.error_25004;
				break;
			case -25003:
				stringResId = ResourceIds.string.error_25003;
				break;
			case -25002:
				stringResId = ResourceIds.string.error_25002;
				break;
			case -25001:
				stringResId = ResourceIds.string.error_25001;
				break;
			// Nothing is mapped between -25001 and -23004, so -24001, for example, gets the
			// generic message.
			case -23004:
				stringResId = ResourceIds.string.error_23004;
				break;
			case -23003:
				stringResId = ResourceIds.string.error_23003;
				break;
			case -23002:
				stringResId = ResourceIds.string.error_23002;
				break;
			case -23001:
				stringResId = ResourceIds.string.error_23001;
				break;
			case -22003:
				stringResId = ResourceIds.string.error_22003;
				break;
			case -22002:
				stringResId = ResourceIds.string.error_22002;
				break;
			case -22001:
				stringResId = ResourceIds.string.error_22001;
				break;
			case -21002:
				stringResId = ResourceIds.string.error_21002;
				break;
			case -21001:
				stringResId = ResourceIds.string.error_21001;
				break;
			// The -19xxx codes are mapped in three runs: -19046 to -19040, -19034 to -19030 and
			// -19004 to -19001. A code such as -19035 or -19010 gets the generic message.
			case -19046:
				stringResId = ResourceIds.string.error_19046;
				break;
			case -19045:
				stringResId = ResourceIds.string.error_19045;
				break;
			case -19044:
				stringResId = ResourceIds.string.error_19044;
				break;
			case -19043:
				stringResId = ResourceIds.string.error_19043;
				break;
			case -19042:
				stringResId = ResourceIds.string.error_19042;
				break;
			case -19041:
				stringResId = ResourceIds.string.error_19041;
				break;
			case -19040:
				stringResId = ResourceIds.string.error_19040;
				break;
			case -19034:
				stringResId = ResourceIds.string.error_19034;
				break;
			case -19033:
				stringResId = ResourceIds.string.error_19033;
				break;
			case -19032:
				stringResId = ResourceIds.string.error_19032;
				break;
			case -19031:
				stringResId = ResourceIds.string.error_19031;
				break;
			case -19030:
				stringResId = ResourceIds.string.error_19030;
				break;
			case -19004:
				stringResId = ResourceIds.string.error_19004;
				break;
			case -19003:
				stringResId = ResourceIds.string.error_19003;
				break;
			case -19002:
				stringResId = ResourceIds.string.error_19002;
				break;
			case -19001:
				stringResId = ResourceIds.string.error_19001;
				break;
			case -18004:
				stringResId = ResourceIds.string.error_18004;
				break;
			case -18003:
				stringResId = ResourceIds.string.error_18003;
				break;
			case -18002:
				stringResId = ResourceIds.string.error_18002;
				break;
			case -18001:
				stringResId = ResourceIds.string.error_18001;
				break;
			case -17002:
				stringResId = ResourceIds.string.error_17002;
				break;
			case -17001:
				stringResId = ResourceIds.string.error_17001;
				break;
			case -16005:
				stringResId = ResourceIds.string.error_16005;
				break;
			case -16004:
				stringResId = ResourceIds.string.error_16004;
				break;
			case -16003:
				stringResId = ResourceIds.string.error_16003;
				break;
			case -16002:
				stringResId = ResourceIds.string.error_16002;
				break;
			case -16001:
				stringResId = ResourceIds.string.error_16001;
				break;
			case -15003:
				stringResId = ResourceIds.string.error_15003;
				break;
			case -15002:
				stringResId = ResourceIds.string.error_15002;
				break;
			case -15001:
				stringResId = ResourceIds.string.error_15001;
				break;
			// -14001 is the only -14xxx code mapped; -14002 goes to the generic message.
			case -14001:
				stringResId = ResourceIds.string.error_14001;
				break;
			case -13002:
				stringResId = ResourceIds.string.error_13002;
				break;
			case -13001:
				stringResId = ResourceIds.string.error_13001;
				break;
			// -11001 has no case; only -11004 to -11002 are mapped.
			case -11004:
				stringResId = ResourceIds.string.error_11004;
				break;
			case -11003:
				stringResId = ResourceIds.string.error_11003;
				break;
			case -11002:
				stringResId = ResourceIds.string.error_11002;
				break;
			// Only -10012 and -10011 are mapped from the -10xxx range.
			case -10012:
				stringResId = ResourceIds.string.error_10012;
				break;
			case -10011:
				stringResId = ResourceIds.string.error_10011;
				break;
			// After -10011 the next mapped code is -7003, so -9001 or -8001 gets the generic
			// message.
			case -7003:
				stringResId = ResourceIds.string.error_7003;
				break;
			case -7002:
				stringResId = ResourceIds.string.error_7002;
				break;
			case -7001:
				stringResId = ResourceIds.string.error_7001;
				break;
			case -6003:
				stringResId = ResourceIds.string.error_6003;
				break;
			case -6002:
				stringResId = ResourceIds.string.error_6002;
				break;
			case -6001:
				stringResId = ResourceIds.string.error_6001;
				break;
			// -5001 is the only -5xxx code mapped.
			case -5001:
				stringResId = ResourceIds.string.error_5001;
				break;
			case -4003:
				stringResId = ResourceIds.string.error_4003;
				break;
			case -4002:
				stringResId = ResourceIds.string.error_4002;
				break;
			case -4001:
				stringResId = ResourceIds.string.error_4001;
				break;
			case -3003:
				stringResId = ResourceIds.string.error_3003;
				break;
			case -3002:
				stringResId = ResourceIds.string.error_3002;
				break;
			case -3001:
				stringResId = ResourceIds.string.error_3001;
				break;
			case -2004:
				stringResId = ResourceIds.string.error_2004;
				break;
			case -2003:
				stringResId = ResourceIds.string.error_2003;
				break;
			case -2002:
				stringResId = ResourceIds.string.error_2002;
				break;
			case -2001:
				stringResId = ResourceIds.string.error_2001;
				break;
			case -1002:
				stringResId = ResourceIds.string.error_1002;
				break;
			case -1001:
				stringResId = ResourceIds.string.error_1001;
				break;
			// Between -1001 and -100 the mapped codes are sparse, such as -802, -801 and -701.
			case -802:
				stringResId = ResourceIds.string.error_802;
				break;
			case -801:
				stringResId = ResourceIds.string.error_801;
				break;
			case -701:
				stringResId = ResourceIds.string.error_701;
				break;
			case -602:
				stringResId = ResourceIds.string.error_602;
				break;
			case -601:
				stringResId = ResourceIds.string.error_601;
				break;
			case -501:
				stringResId = ResourceIds.string.error_501;
				break;
			case -404:
				stringResId = ResourceIds.string.error_404;
				break;
			case -403:
				stringResId = ResourceIds.string.error_403;
				break;
			case -402:
				stringResId = ResourceIds.string.error_402;
				break;
			case -401:
				stringResId = ResourceIds.string.error_401;
				break;
			case -303:
				stringResId = ResourceIds.string.error_303;
				break;
			case -302:
				stringResId = ResourceIds.string.error_302;
				break;
			case -301:
				stringResId = ResourceIds.string.error_301;
				break;
			case -201:
				stringResId = ResourceIds.string.error_201;
				break;
			case -114:
				stringResId = ResourceIds.string.error_114;
				break;
			case -113:
				stringResId = ResourceIds.string.error_113;
				break;
			// -112 and -111 have no case between -113 and -110.
			case -110:
				stringResId = ResourceIds.string.error_110;
				break;
			case -109:
				stringResId = ResourceIds.string.error_109;
				break;
			case -108:
				stringResId = ResourceIds.string.error_108;
				break;
			case -107:
				stringResId = ResourceIds.string.error_107;
				break;
			case -106:
				stringResId = ResourceIds.string.error_106;
				break;
			case -105:
				stringResId = ResourceIds.string.error_105;
				break;
			case -104:
				stringResId = ResourceIds.string.error_104;
				break;
			case -103:
				stringResId = ResourceIds.string.error_103;
				break;
			case -102:
				stringResId = ResourceIds.string.error_102;
				break;
			case -101:
				stringResId = ResourceIds.string.error_101;
				break;
			case -100:
				stringResId = ResourceIds.string.error_100;
				break;
			// Codes -15 through -1 are all mapped; -16 through -99 are not.
			case -15:
				stringResId = ResourceIds.string.error_15;
				break;
			case -14:
				stringResId = ResourceIds.string.error_14;
				break;
			case -13:
				stringResId = ResourceIds.string.error_13;
				break;
			case -12:
				stringResId = ResourceIds.string.error_12;
				break;
			case -11:
				stringResId = ResourceIds.string.error_11;
				break;
			case -10:
				stringResId = ResourceIds.string.error_10;
				break;
			case -9:
				stringResId = ResourceIds.string.error_9;
				break;
			case -8:
				stringResId = ResourceIds.string.error_8;
				break;
			case -7:
				stringResId = ResourceIds.string.error_7;
				break;
			case -6:
				stringResId = ResourceIds.string.error_6;
				break;
			case -5:
				stringResId = ResourceIds.string.error_5;
				break;
			case -4:
				stringResId = ResourceIds.string.error_4;
				break;
			case -3:
				stringResId = ResourceIds.string.error_3;
				break;
			case -2:
				stringResId = ResourceIds.string.error_2;
				break;
			// For errorCode -1, stringResId takes the resource id error_1, so the check below
			// tests the looked-up id, not the code.
			case -1:
				stringResId = ResourceIds.string.error_1;
				break;

		}
		// The generic text is error_with_code with the code appended as it is, so -99999 yields
		// that string followed by "-99999".
		if (-1 == stringResId) {
			String message = context.getString(ResourceIds.string.error_with_code)
					+ errorCode;
			showToast(context, message);
		} else {
			// The resource is resolved to text first and shown through the String overload.
			showToast(context, context.getString(stringResId));

		}

	}

	/**
	 * Called only when getUserInfo was already non-null or fetchUserInfo reported code 0. It reads
	 * getUserInfo again rather than using the fetched object.
	 */
	private static void showWelcomeToast(Context context) {
		NdUserInfo userInfo = UserManager.getInstance().getUserInfo();
		// A null or empty nickname becomes "", so the welcome format never receives null.
		String nickName = (userInfo.getNickName() != null && userInfo.getNickName()
				.length() > 0) ? userInfo.getNickName() : "";
		Toast toast = new Toast(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(ResourceIds.layout.login_toast, null);
		TextView textView = (TextView) view.findViewById(ResourceIds.id.login_toast_text);
		// login_welcome is formatted with the nickname as its argument.
		textView.setText(context.getString(ResourceIds.string.login_welcome, nickName));
		toast.setView(view);
		// Uses LENGTH_LONG, unlike the short text toasts.
		toast.setDuration(Toast.LENGTH_LONG);
		// getDimension gives pixels as a float and the cast truncates, so 48.7 becomes 48.
		int offsetY = (int) context.getResources().getDimension(
				ResourceIds.dimen.login_toast_offset_y);
		// Anchored to the top center and pushed down by that offset.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offsetY);
		toast.show();
	}
}
