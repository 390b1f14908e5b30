/*
 * Provides the account registration screen inside a control-center frame. onPrepare sets frame
 * flags from fromControlCenter, and onViewCreated inflates the portrait or landscape form and
 * wires its widgets. onLoad reads tips and fromControlCenter back from the bundle that
 * openWithTips registered under 11006. selectTab rebuilds the form through buildView, carrying the
 * typed account, password and title into the fresh layout. The submit button is shown only while
 * the agreement box is checked. Submitting validates the input, disables the button and calls
 * AccountManager.registerAccount; its callback either updates the login state or shows an error
 * and re-enables the button.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class RegisterFormContent extends NdFrameInnerContent {
	
	protected EditText accountInput;
	protected EditText passwordInput;
	protected RadioGroup radioGroup;
	protected CheckBox agreeCheck;
	protected TextView agreementLink;
	protected View loginPanel;
	protected View agreementPanel;
	protected EditText extraInput;
	private TextView titleText3;
	private String tips;
	private ClickHandler clickHandler;
	private Button skipButton;
	private Button submitButton;
	private boolean fromControlCenter;
	
	/**
	 * Ties the submit button to the agreement box: checking it enables and shows the button,
	 * unchecking disables it and sets it to GONE so it takes no space.
	 */
	class CheckedListener implements CompoundButton.OnCheckedChangeListener {

		private CheckedListener() {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			submitButton.setEnabled(isChecked);
			requestLayout();
			submitButton.setVisibility(isChecked?View.VISIBLE:View.GONE);
		}
		
	}
	
	/**
	 * Makes only the link phrase inside the agreement text clickable, draws it in blue, and opens
	 * view 1007, the same view the plain link opens.
	 */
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
			ds.setColor(Color.BLUE);
		}
		
	}
	
	/**
	 * One handler is shared by the agreement link, the submit button and the skip button, which it
	 * tells apart by identity. The soft keyboard is hidden first in every case.
	 */
	class ClickHandler implements OnClickListener {

		private ClickHandler() {
		}

		@Override
		public void onClick(View v) {
			ControlCenterManager.hideSoftKeyboard();
			// Skip returns to the control-center login when the form came from there, and to the
			// account login page otherwise.
			if (v == agreementLink) {
				// 展示用户协议
				ControlCenterManager.showView(1007, null);
			} else if (v == submitButton) {
				// 提交注册
				submit();
			} else if (v == skipButton) {
				// 跳过注册
				if (fromControlCenter)
					ControlCenterManager.login(fromControlCenter);
				else
					AccountLoginContent2.showLoginPage();
			}
		}
		
	}
	
	/**
	 * Passes tips and fromControlCenter through a MessageBundle keyed 11006, which restoreTips
	 * reads back and unregisters when the content loads.
	 */
	public static void openWithTips(Context context, String tips, boolean fromControlCenter) {
		MessageBundle mb = new MessageBundle(11006);
		mb.setAttr("tips", tips);
		mb.setAttr("fromControlCenter", fromControlCenter);
		ControlCenterManager.launchControlCenter(context, -1, 1014, mb);
	}
	
	public RegisterFormContent(Context context) {
		super(context);
	}
	
	/**
	 * The flag set here can be replaced by the bundle value when restoreTips runs.
	 */
	public RegisterFormContent(Context context, boolean fromControlCenter) {
		super(context);
		this.fromControlCenter = fromControlCenter;
	}
	
	/**
	 * The account is checked first, so when both fields are invalid only the account toast
	 * appears. Returns true only when both checks pass.
	 */
	private boolean validateInput(String account, String password) {
		if (!ActivityUtils.isValidUsername(account)) {
			ToastHelper.showToast(getContext(), StringIds.invalid_account);
		} else if (!ActivityUtils.isValidPassword(password)) {
			ToastHelper.showToast(getContext(), StringIds.invalid_password);
		} else {
			return true;
		}
		return false;
	}
	
	private void submit() {
		String account = accountInput.getText().toString();
		String password = passwordInput.getText().toString();
		
		if (validateInput(account, password)) {
			// The visible count raised here is lowered at the start of the callback, on success
			// and on failure alike.
			changeVisibleCount(true);
			NdCallbackListener<Object> cbl = new NdCallbackListener<Object>() {
				@Override
				public void callback(int code, Object data) {
					changeVisibleCount(false);
					PhoneBindManager.setInProgress(false);
					if (code == 0) {
						ActionReporter.putEntry(1, -31);
						ActionReporter.putEntry(3, -31);
						// On success, a form opened from the control center sets the login state;
						// any other form just refreshes the view.
						if (fromControlCenter)
							ControlCenterManager.setLoginState(true);
						else
							ControlCenterManager.refreshView(null);
					} else {
						// 注册失败
						ToastHelper.showErrorToast(this, getContext(), code);
						// Only the failure path re-enables submit; after a successful registration
						// the button stays disabled.
						submitButton.setEnabled(true);
					}
				}
			};
			
			// Disabled before sending, so a second tap cannot start another registration while
			// this one is pending.
			submitButton.setEnabled(false);
			addGlobalListener(cbl);
			AccountManager acm = AccountManager.getInstance();
			acm.registerAccount(account, password, getContext(), cbl);
		}
	}
	
	/**
	 * Builds a fresh form for the current orientation and swaps it into the frame's first child.
	 * The title, account and password are copied from the old views, which findViewById still
	 * finds because the new layout is not attached until the end. Clearing the parent any earlier
	 * would lose those values.
	 */
	private void buildView() {
		View contentView;
		if (ControlCenterManager.isLandscape()) {
			contentView = inflate(getContext(), LayoutIds.register_form_land, null);
		} else {
			contentView = inflate(getContext(), LayoutIds.register_form, null);
		}
		View backView = contentView.findViewById(ViewIds.back_button);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ControlCenterManager.refreshView(null);
			}
		});
		
		if (fromControlCenter) {
			contentView.findViewById(ViewIds.back_button).setVisibility(View.GONE);
		}
		
		titleText3 = (TextView) contentView.findViewById(ViewIds.title_text);
		TextView title = (TextView) findViewById(ViewIds.title_text);
		titleText3.setText(title.getText().toString());
		
		accountInput = (EditText) contentView.findViewById(ViewIds.account_input);
		EmailSuffixHelper.attach(accountInput);
		EditText OldAccountInput = (EditText) findViewById(ViewIds.account_input);
		accountInput.setText(OldAccountInput.getText());
		passwordInput = (EditText) contentView.findViewById(ViewIds.password_input);
		EditText OldPsdInput = (EditText) findViewById(ViewIds.password_input);
		passwordInput.setText(OldPsdInput.getText());
		
		submitButton = (Button) contentView.findViewById(ViewIds.submit_button);
		submitButton.setOnClickListener(clickHandler);
		agreeCheck = (CheckBox) contentView.findViewById(ViewIds.agree_check);
		agreeCheck.setOnCheckedChangeListener(new CheckedListener());
		agreementLink = (TextView) contentView.findViewById(ViewIds.agreement_link);
		String agreement = getContext().getString(StringIds.agreement_text);
		String target = getContext().getString(StringIds.agreement_link_text);
		if (agreement.indexOf(target) >= 0) {
			SpannableString text = new SpannableString(agreement);
			int start = agreement.indexOf(target);
			int end = start + target.length();
			text.setSpan(new AgreementSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementLink.setText(text);
			agreementLink.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			agreementLink.setText(agreement);
			agreementLink.setOnClickListener(clickHandler);
		}
		skipButton = (Button) contentView.findViewById(ViewIds.skip_button);
		skipButton.setOnClickListener(clickHandler);
		// Assumes the frame's first child is a ViewGroup holding the form. Its old content is
		// removed and the new form fills it, since -1 is MATCH_PARENT.
		ViewGroup parent = (ViewGroup) getChildAt(0);
		parent.removeAllViews();
		parent.addView(contentView, new LinearLayout.LayoutParams(-1, -1));
	}
	
	/**
	 * With no bundle, tips and fromControlCenter keep their current values. When a bundle is
	 * found, it is unregistered after reading.
	 */
	private void restoreTips() {
		MessageBundle mb = ControlCenterManager.getCallback(11006);
		if (mb != null) {
			tips = (String) mb.getAttr("tips");
			if (mb.getAttr("fromControlCenter") != null)
				fromControlCenter = (Boolean) mb.getAttr("fromControlCenter");
			ControlCenterManager.unregisterCallback(mb);
		}
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.register_frame, null);
	}

	/**
	 * Rebuilds the form before the tab switch, so a layout for the current orientation replaces
	 * the old one while the typed input is kept.
	 */
	@Override
	public NdFrameInnerContent selectTab(int index) {
		buildView();
		EmailSuffixHelper.attach(accountInput);
		return super.selectTab(index);
	}

	/**
	 * The title bar and scroll view are enabled only when fromControlCenter is set; every other
	 * frame option is fixed here.
	 */
	@Override
	protected void onPrepare() {
		needsRefresh = false;
		needsReload = true;
		titleText = null;
		hasPanel = false;
		text = null;
		clickListener = null;
		if (fromControlCenter) {
			showTitle = true;
			useScrollView = true;
		} else {
			showTitle = false;
			useScrollView = false;
		}
	}

	@Override
	protected void onViewCreated(View contentView) {
		// Must exist before any widget below registers it; buildView later reuses this same
		// instance.
		clickHandler = new ClickHandler();
		if (ControlCenterManager.isLandscape()) {
			((ViewGroup) contentView).addView(inflate(getContext(), LayoutIds.register_form_land, null), new LinearLayout.LayoutParams(-1, -1));
		} else {
			((ViewGroup) contentView).addView(inflate(getContext(), LayoutIds.register_form, null), new LinearLayout.LayoutParams(-1,-1));
		}
		
		View backView = contentView.findViewById(ViewIds.back_button);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ControlCenterManager.refreshView(null);
			}
		});
		
		if (fromControlCenter) {
			contentView.findViewById(ViewIds.back_button).setVisibility(View.GONE);
		}
		
		titleText3 = (TextView) contentView.findViewById(ViewIds.title_text);
		
		accountInput = (EditText) contentView.findViewById(ViewIds.account_input);
		EmailSuffixHelper.attach(accountInput);
		passwordInput = (EditText) contentView.findViewById(ViewIds.password_input);
		submitButton = (Button) contentView.findViewById(ViewIds.submit_button);
		submitButton.setOnClickListener(clickHandler);
		agreeCheck = (CheckBox) contentView.findViewById(ViewIds.agree_check);
		agreeCheck.setOnCheckedChangeListener(new CheckedListener());
		agreementLink = (TextView) contentView.findViewById(ViewIds.agreement_link);
		
		String agreement = getContext().getString(StringIds.agreement_text);
		String target = getContext().getString(StringIds.agreement_link_text);
		if (agreement.indexOf(target) >= 0) {
			SpannableString text = new SpannableString(agreement);
			int start = agreement.indexOf(target);
			int end = start + target.length();
			text.setSpan(new AgreementSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementLink.setText(text);
			agreementLink.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			agreementLink.setText(agreement);
			agreementLink.setOnClickListener(clickHandler);
		}
		skipButton = (Button) contentView.findViewById(ViewIds.skip_button);
		skipButton.setOnClickListener(clickHandler);
	}

	@Override
	protected void onLoad(boolean loaded, int containerIndex) {
		// Focus is cleared on every load, even when loaded is false.
		clearFocus();
		if (loaded) {
			restoreTips();
			// Blank or whitespace-only tips leave the title unchanged.
			if (tips != null && !tips.trim().equals("".trim())) {
				titleText3.setText(tips);
			}
		}
	}
}
