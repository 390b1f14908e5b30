package com.nd.commplatform;

/**
 * Listeners the game hands to the platform for things that do not answer one request: the end
 * of a login or pay process, the platform going to the background, an invalid session and a
 * switch of account, with the static members that hold and call them.
 */
public class NdMiscCallbackListener {

	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}

	public interface OnPayProcessListener {
		void finishPayProcess(int code);
	}

	public interface OnPlatformBackground {
		void onPlatformBackground();
	}

	public interface OnSessionInvalidListener {
		void onSessionInvalid();
	}

	public interface OnSwitchAccountListener {
		void onSwitchAccount(int code);
	}

	public static OnLoginProcessListener loginProcessListener;
	public static OnPayProcessListener payProcessListener;
	public static OnSessionInvalidListener sessionInvalidListener;
	public static OnSwitchAccountListener switchAccountListener;

	public static void setOnLoginProcessListener(OnLoginProcessListener listener) {
		loginProcessListener = listener;
	}

	public static void setLoginProcessListener(OnLoginProcessListener listener) {
		setOnLoginProcessListener(listener);
	}

	public static void notifyLoginResult(int code) {
		if (loginProcessListener != null) {
			loginProcessListener.finishLoginProcess(code);
		}
	}

	public static void onLoginProcessFinished(int code) {
		notifyLoginResult(code);
	}

	public static void setPayProcessListener(OnPayProcessListener listener) {
		payProcessListener = listener;
	}

	public static void setSwitchAccountListener(OnSwitchAccountListener listener) {
		switchAccountListener = listener;
	}

	/**
	 * Account status the user changed in the platform: -4 log out, -50 switch account, -51 restart.
	 */
	public static void notifyStatus(int code) {
		if (switchAccountListener != null) {
			switchAccountListener.onSwitchAccount(code);
		}
	}

	public static void onSessionInvalid() {
		if (sessionInvalidListener != null) {
			sessionInvalidListener.onSessionInvalid();
		}
	}
}
