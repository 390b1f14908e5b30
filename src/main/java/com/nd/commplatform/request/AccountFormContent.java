/*
 * Builds a login form page with account and password fields and a submit button on the panel.
 * onPrepare sets the frame flags and the button listener, and onViewCreated looks up the two
 * inputs, which the listener reads when the button is clicked. A non-blank account and password
 * are passed to AccountManager.loginByAccount, and a non-zero result code is shown as an error
 * toast.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AccountFormContent extends NdFrameInnerContent {
	private EditText accountInput;
	private EditText passwordInput;

	public AccountFormContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.account_form, null);
	}

	@Override
	protected void onPrepare() {
		Context context = super.getContext();
		needsRefresh = true;
		needsReload = true;

		titleText = context.getString(ResourceIds.StringIds.account_form_title);
		hasPanel = true;
		text = context.getString(ResourceIds.StringIds.account_form_submit);

		clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = accountInput.getText().toString();
				String password = passwordInput.getText().toString();
				// Input made only of whitespace counts as empty, so "  " shows the account_empty
				// toast and no login call is made.
				if (user == null || user.trim().equals("".trim())) {
					ToastHelper.showToast(getContext(), ResourceIds.StringIds.account_empty);
				} else if (password == null
						|| password.trim().equals("".trim())) {
					ToastHelper.showToast(getContext(), ResourceIds.StringIds.password_empty);
				} else {
					NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
						@Override
						public void callback(int code, Object ret) {
							if (code != 0) {
								ToastHelper.showErrorToast(this,
										getContext(), code);
							}
						}
					};

					// The listener is registered with addGlobalListener before the request starts,
					// and only failures are reported here; code 0 shows no toast.
					addGlobalListener(listener);
					AccountManager.getInstance().loginByAccount("1", user,
							password, getContext(), listener);
				}
			}
		};

		showTitle = true;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View contentView) {
		accountInput = (EditText)findViewById(ResourceIds.ViewIds.account_input);
		passwordInput = (EditText)findViewById(ResourceIds.ViewIds.password_input);
	}

	@Override
	protected void onLoad(boolean needPrepare, int pageIndex) {
	}

	public static void openPage() {
		ControlCenterManager.showView(115, null);
	}
}
