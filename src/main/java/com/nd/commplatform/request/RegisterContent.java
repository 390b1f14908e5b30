/*
 * Registration screen shown inside the platform's framed content. It inflates the register layout,
 * wires the account, nickname and password fields, the agreement checkbox and link, and submits
 * through AccountManager.registerAccount. When loaded with reload set for a non-guest user and no
 * remembered name, it asks AccountManager for a suggested account name and keeps it in the static
 * lastAccount. That remembered name later decides one flag of the registration call. Asynchronous
 * work is tracked in the base class's listener slots keyed by task id, which also blocks a second
 * submit while one is pending.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class RegisterContent extends NdFrameInnerContent {
	private static final int COUNTDOWN_SECONDS = 40;
	/**
	 * Task ids for the base class's listener slots; one slot each for the name suggestion and for
	 * registration.
	 */
	private static final int TASK_PREFILL_ACCOUNT = 1;
	private static final int TASK_REGISTER = 2;

	/**
	 * Static, so it is shared by every instance. It holds the last suggested name, is cleared when
	 * a view is created and after a successful registration, and is compared with the submitted
	 * account.
	 */
	private static String lastAccount = null;

	protected EditText accountInput;

	protected View cancelView;
	protected CheckBox agreeCheckBox;
	protected TextView agreementLink;

	private Handler countdownHandler;
	/**
	 * Decremented by each tick that CountdownHandler handles.
	 */
	private int countdown;

	protected RadioGroup radioGroup;

	protected View submitView;
	protected EditText passwordInput;

	protected EditText nickInput;

	public RegisterContent(Context context) {
		super(context);
	}

	/**
	 * Checks the account with isValidUsername, then the password with isValidPassword, showing a
	 * toast for the first one that fails; the nickname is not examined.
	 */
	private boolean validateInput(String account, String password,
			String nickname) {
		if (!ActivityUtils.isValidUsername(account)) {
			ToastHelper.showToast(getContext(), ResourceIds.Strings.login_toast_name_err);
			return false;
		}

		if (!ActivityUtils.isValidPassword(password)) {
			ToastHelper.showToast(getContext(), ResourceIds.Strings.login_toast_pwd_err);
			return false;
		}
		return true;
	}

	public static void openHelpPage() {
		ControlCenterManager.showView(1006, null);
	}

	private void onCountdown(int value) {

	}

	private void onDismissed() {

	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.Layouts.content_register, null);
	}

	@Override
	public NdFrameInnerContent selectTab(int oldTabId) {
		EmailSuffixHelper.attach(accountInput);
		return super.selectTab(oldTabId);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = false;
		needsReload = true;
		titleText = getContext().getString(
				ResourceIds.Strings.exstring_activity_user_register_title);
		hasPanel = true;
		text = getContext().getString(ResourceIds.Strings.action_submit);
		clickListener = new SubmitClickListener();
		showTitle = false;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		LinkClickListener linkListener = new LinkClickListener();
		
		view.findViewById(ResourceIds.ViewIds.cancel_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ControlCenterManager.refreshView((MessageBundle)null);
					}
					
				});
		view.findViewById(ResourceIds.ViewIds.submit_button)
				.setOnClickListener(new SubmitClickListener());
		
		accountInput = (EditText) view
				.findViewById(ResourceIds.ViewIds.account_name);
		EmailSuffixHelper.attach(accountInput);
		
		nickInput = (EditText) view.findViewById(ResourceIds.ViewIds.account_nickname);
		
		passwordInput = (EditText) view
				.findViewById(ResourceIds.ViewIds.account_password);
		
		agreeCheckBox = (CheckBox) view.findViewById(ResourceIds.ViewIds.agree_checkbox);
		agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckListener());
		
		agreementLink = (TextView) view.findViewById(ResourceIds.ViewIds.agreement_text);
		String text = getContext().getString(ResourceIds.Strings.register_agree);
		String text2 = getContext().getString(
				ResourceIds.Strings.register_agreement_name);
		if (text.indexOf(text2) >= 0) {
			SpannableString span = new SpannableString(text);
			int b = text.indexOf(text2);
			int e = b + text2.length();
			int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
			span.setSpan(new AgreementSpan(), b, e, flag);
			agreementLink.setText(span);
			agreementLink.setMovementMethod(LinkMovementMethod
					.getInstance());
		} else {
			agreementLink.setText(text);
			agreementLink.setOnClickListener(linkListener);
		}
		
		// Clears the shared name for each new view, so the next onLoad with reload fetches a fresh
		// suggestion.
		lastAccount = null;

		setOnInvisibleListener(new NdFrameInnerContent.OnInvisibleListener() {

			@Override
			public void onInvisible(int method) {
				// When hidden with method 1, removes queued tick messages and drops the handler,
				// so no later tick changes the countdown.
				if (method == 1 && countdownHandler != null) {
					countdownHandler
							.removeMessages(CountdownHandler.MSG_COUNTDOWN_TICK);
					countdownHandler = null;
				}
			}

		});
	}

	@Override
	protected void onLoad(boolean reload, int flags) {
		if (reload) {
			// setText(null) shows empty text, so a reload with nothing remembered clears the
			// field.
			accountInput.setText(lastAccount);
			if (reload && lastAccount == null
					&& !AccountManager.getInstance().isGuestLogin()) {
				prefillAccountName();
			}
		}
	}

	private void prefillAccountName() {
		NdCallbackListener<String> callback = new NdCallbackListener<String>() {
			public void callback(int code, String name) {
				// Balances the changeVisibleCount(true) made just before the fetch started.
				changeVisibleCount(false);
				if (code == 0) {
					lastAccount = name;
					// Fills the field only if it is still empty, so text the user has typed is
					// kept. The name is remembered either way.
					if (accountInput.getText().toString().length() == 0) {
						accountInput.setText(name);
					}
				}
			}
		};

		changeVisibleCount(false);
		// The callback is registered in its slot before the fetch begins, so the slot is already
		// set if the reply arrives.
		setListener(TASK_PREFILL_ACCOUNT, callback, true);
		changeVisibleCount(true);
		AccountManager.getInstance().fetchSuggestedName(getContext(), callback);
	}

	private void startCountdown() {
		onCountdown(COUNTDOWN_SECONDS);
	}

	private void submitRegister() {
		// Ignores repeated taps while an earlier registration is pending; the callback's first
		// step frees this slot again.
		if (getListener(TASK_REGISTER) != null) {
			return;
		}

		NdCallbackListener<Object> callback = new NdCallbackListener<Object>() {
			public void callback(int code, Object value) {
				removeListeners(TASK_REGISTER);
				changeVisibleCount(false);

				if (code == 0) {
					lastAccount = null;
					ActionReporter.putEntry(1, code);
					ActionReporter.putEntry(3, code);

					PhoneBindManager.bindPhone(getContext(),
							new PhoneBindManager.PhoneBindCallback() {
								@Override
								public void onSuccess() {
									ControlCenterManager.resumeControlCenter();
								}
							});
				} else {
					// On failure, shows the error toast and re-enables the submit button that was
					// disabled when submitting.
					ToastHelper.showErrorToast(this, getContext(), code);
					findViewById(ResourceIds.ViewIds.submit_button).setEnabled(true);
				}
			}
		};

		String account = accountInput.getText().toString();
		String password = passwordInput.getText().toString();
		String nickname = nickInput.getText().toString();
		if (!validateInput(account, password, nickname)) {
			return;
		}

		// The account is lowercased both for sending and for the comparison with lastAccount
		// below.
		String nameLower = account.toLowerCase();
		// An empty nickname defaults to the first ten characters of the lowercased account; for
		// example, "PlayerOneHero" becomes "playeroneh", and a shorter name is used whole.
		if (nickname == null || nickname.length() == 0) {
			nickname = nameLower.substring(0,
					(nameLower.length() > 10 ? 10 : nameLower.length()));
		}

		changeVisibleCount(false);
		setListener(TASK_REGISTER, callback, true);
		changeVisibleCount(true);
		// The fourth argument is true only when the lowercased account equals the name last
		// suggested by fetchSuggestedName.
		if (lastAccount != null && lastAccount.equals(nameLower)) {
			AccountManager.getInstance().registerAccount(nameLower, password,
					nickname, true, true, getContext(), callback);
		} else {
			AccountManager.getInstance().registerAccount(nameLower, password,
					nickname, false, true, getContext(), callback);
		}
		// Disabled once the call has started; it stays disabled after success and is re-enabled
		// only in the failure branch.
		findViewById(ResourceIds.ViewIds.submit_button).setEnabled(false);
	}

	class CountdownHandler extends Handler {
		public static final int MSG_COUNTDOWN_TICK = 31314341;

		private CountdownHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_COUNTDOWN_TICK) {
				// Pre-decrement: the field drops first and the new value is passed on, so a tick
				// at 40 reports 39.
				onCountdown(--countdown);
			}
		}
	}

	class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
		private AgreeCheckListener() {
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			// The panel flag mirrors the checkbox. INVISIBLE hides the submit button but keeps its
			// layout space.
			hasPanel = checked;
			notifyOuterShow();
			findViewById(ResourceIds.ViewIds.submit_button)
					.setVisibility(
							checked ? View.VISIBLE
									: View.INVISIBLE);
		}
	}

	class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
		private RadioCheckListener() {
		}

		public void onCheckedChanged(RadioGroup group, int checkedId) {

		}
	}

	class SubmitClickListener implements View.OnClickListener {
		private SubmitClickListener() {
		}

		public void onClick(View v) {
			submitRegister();
		}
	}

	class LinkClickListener implements View.OnClickListener {
		private LinkClickListener() {
		}

		public void onClick(View v) {
			// Reacts only to clicks on the agreement text view.
			if (v == agreementLink) {
				ControlCenterManager.showView(1007, null);
			}
		}
	}

	class AgreementSpan extends ClickableSpan {
		private AgreementSpan() {
		}

		@Override
		public void onClick(View widget) {
			System.out.println("AgreementSpan");
			ControlCenterManager.showView(1007, null);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Replaces the default link styling without calling super, so the span is drawn blue
			// with no underline.
			ds.setColor(Color.BLUE);
		}
	}
}
