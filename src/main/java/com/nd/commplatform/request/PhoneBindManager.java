/*
 * Asks the server whether the current account's phone binding needs attention and keeps the answer
 * in static fields that the phone bind screens share. bindPhone runs the full check and then
 * either calls onSuccess or opens the confirm or unbind screen. bindPhoneOnce only refreshes the
 * token, account and bound state, at most once until inProgress is cleared. bindPhoneFrom ties a
 * check to a content, which gets changeVisibleCount(true) until the answer calls
 * changeVisibleCount(false). LoginState loads and persists the bind flags that both paths read and
 * write.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 *  电话绑定
 */
public class PhoneBindManager {

	public interface PhoneBindCallback {
		/**
		 * 检查结束后回调
		 */
		void onSuccess();
	}
	
	public interface PhoneBindDoneCallback {
		/**
		 * 查询结束，无论成功失败
		 */
		void onComplete();
	}

	/**
	 * Label from the last option answer; the confirm screen displays it as the account.
	 */
	private static String account = null;
	private static String token = null;
	private static boolean bound = false; // 是否已绑定
	/**
	 * Set by a code-0 answer in bindPhone or by bindPhoneOnce itself, and cleared only through
	 * setInProgress. While it is true, bindPhoneOnce completes at once without asking the server.
	 */
	private static boolean inProgress = false;
	private static boolean needVerify = true; // 是否需验证码
	/**
	 * Content waiting on a bindPhone answer. It is set by bindPhoneFrom and cleared either when
	 * the answer arrives or at once when the account is already bound.
	 */
	private static NdFrameInnerContent pendingContent = null;

	public static String getToken() {
		return token;
	}
	
	public static void refreshBindState(Context context) {
		LoginState.persistBindState(context, true);
	}
	
	public static void bindPhone(final Context context, final PhoneBindCallback callback) {
		LoginState.loadState(context);
		// Already bound: the callback runs synchronously and no request is sent.
		if (LoginState.hasBound()) {
			pendingContent = null;
			callback.onSuccess();
		} else {
			if (pendingContent != null) {
				PhoneBindManager.pendingContent.changeVisibleCount(true);
			}
			
			ControlCenterManager.hideSoftKeyboard();			
			AccountManager.getInstance().getOptionList(context, new NdCallbackListener<OptionState>() {

				@Override
				public void callback(int responseCode, OptionState responseInfo) {
					if (pendingContent != null) {
						pendingContent.changeVisibleCount(false);
						pendingContent = null;
					}
					
        	        Log.d("bindPhone", "responseCode is " + responseCode);
        	        // Case 0 has no break on most paths and falls into default, so onSuccess runs
        	        // on every path except one: a checked answer while
        	        // LoginState.shouldPromptBind() holds and needVerify is true. Example:
        	        // checked, prompt needed, needVerify true and isSelected true opens the
        	        // confirm screen, and onSuccess is not called. Example: isChecked false
        	        // persists the bind state as true and then calls onSuccess.
        	        switch (responseCode) {
	        	        case 0: {
	        	        	inProgress = true;
	        	        	if (responseInfo != null) {
	        	        		token = responseInfo.getSubtitle();
	        	        		if (responseInfo.isChecked()) {
	        	        			if (LoginState.shouldPromptBind()) {
	        	        				refreshBindFlag(context);
	        	        				bound = responseInfo.isSelected();
		        	        			account = responseInfo.getLabel();
		        	        			if (!needVerify)  {
		        	        				callback.onSuccess();
		        	        			} else {
		        	        				if (responseInfo.isSelected()) {
		        	        					PhoneConfirmContent.startPhoneConfirm(context, null);
		        	        				} else {
		        	        					PhoneUnbindContent.startUnbind(context, null);
		        	        				}
		        	        			}
	        	        				break;
	        	        			}
	        	        		} else {
	        	        			LoginState.persistBindState(context, true);
	        	        		}
	        	        	}
	        	        }
	        	        default : {
        	        		callback.onSuccess();
	        	        }
					}
				}
			});
		}
	}
	
	public static void bindPhoneOnce(final Context context, final PhoneBindDoneCallback callback) {
		if (inProgress) {
			callback.onComplete();
		} else {
			inProgress = true;
			LoginState.loadState(context);
			AccountManager.getInstance().getOptionList(context, new NdCallbackListener<OptionState>() {

				@Override
				public void callback(int responseCode, OptionState responseInfo) {
        	        Log.d("bindPhone", "responseCode is " + responseCode);
        	        switch (responseCode) {
        	        	case 0: {
        	        		if (responseInfo != null) {
        	        			token = responseInfo.getSubtitle();
        	        			bound = responseInfo.isSelected();
        	        			account = responseInfo.getLabel();
        	        			// The saved flag is the inverse of isChecked. bindPhone, by
        	        			// contrast, persists true only when the answer is unchecked.
        	        			LoginState.saveBindState(context, !responseInfo.isChecked());
        	        		}
        	        	}
					}
					// Runs for every response code, including failures and a null answer.
					callback.onComplete();
				}
			});
		}
	}
	
	public static void bindPhoneFrom(NdFrameInnerContent content, PhoneBindCallback callback) {
		pendingContent = content;
		bindPhone(pendingContent.getContext(), callback);
	}
	
	public static void setAccount(String account) {
		PhoneBindManager.account = account;
	}

	public static void setNeedVerify(boolean needVerify) {
		PhoneBindManager.needVerify = needVerify;
	}

	public static String getAccount() {
		return account;
	}
	
	public static void resetBindState(final Context context) {
		LoginState.resetAndSave(context);
	}
	
	public static void setInProgress(boolean inProgress) {
		PhoneBindManager.inProgress = inProgress;
	}

	/**
	 * A bind check started from a content is waiting for its answer.
	 */
	public static boolean isBindInProgress() {
		return pendingContent != null;
	}
	
	public static boolean isBindReady() {
		return LoginState.hasBound();
	}

	private static void refreshBindFlag(final Context context) {
		LoginState.persistBindState(context, false);
	}

	public static boolean isBound() {
		return bound;
	}

	public static void setBound(boolean bound) {
		PhoneBindManager.bound = bound;
	}
}
