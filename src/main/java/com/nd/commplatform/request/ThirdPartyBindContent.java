/*
 * Screen content for binding a third-party platform account. startBinding first asks
 * AccountManager for the third-party account types. If that fails, returns nothing, or the
 * platform's type is not validated, the platform is put in a MessageBundle with id 114 and view
 * 1009 is shown; otherwise the friend list opens directly. onPrepare reads the platform back from
 * that bundle. It builds the title and a click handler that checks both inputs and calls
 * bindThirdAccount; on success that handler opens the friend list and dismisses view 1009.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.HashMap;
import java.util.List;

public class ThirdPartyBindContent extends NdFrameInnerContent {
	private EditText accountInput;
	private EditText passwordInput;
	private TextView tipView;

	private NdThirdPartyPlatform platform;

	public ThirdPartyBindContent(Context context) {
		super(context);
	}

	public static void startBinding(NdFrameInnerContent content,
			NdThirdPartyPlatform platform) {
		fetchAccountTypes(content, platform);
	}

	/**
	 * Falls back to an empty NdThirdPartyPlatform when no bundle or attribute exists, so the later
	 * getName calls never meet a null platform; the bundle is removed so it is read only once.
	 */
	private void loadPlatform() {
		MessageBundle bundle = ControlCenterManager
				.getCallback(114);
		if (bundle != null) {
			platform = (NdThirdPartyPlatform)bundle
					.getAttr("ndThirdPartyPlatform");
		}
		if (platform == null) {
			platform = new NdThirdPartyPlatform();
		}

		ControlCenterManager.removeCallback(114);
	}

	private static void storePlatform(NdThirdPartyPlatform platform) {
		MessageBundle bundle = new MessageBundle(114);
		bundle.setAttr("ndThirdPartyPlatform", platform);
		ControlCenterManager.showView(1009,
				bundle);
	}

	private static void fetchAccountTypes(NdFrameInnerContent content,
			final NdThirdPartyPlatform platform) {
		NdCallbackListener<List<NdThirdAccountTypeInfo>> callback = new NdCallbackListener<List<NdThirdAccountTypeInfo>>() {
			@Override
			public void callback(int ret, List<NdThirdAccountTypeInfo> data) {
				onResult(ret, data);
			}

			public void onResult(int ret,
					List<NdThirdAccountTypeInfo> accountTypeList) {
				// Undoes the changeVisibleCount(true) made before the request, on every reply,
				// whether it succeeded or not.
				content.changeVisibleCount(false);
				if (ret != 0
						|| accountTypeList == null || accountTypeList.isEmpty()) {
					storePlatform(platform);
				} else {
					HashMap<Integer, NdThirdAccountTypeInfo> accountTypeMap = ActivityUtils
							.mapByAccountType(accountTypeList);
					bindIfValidated(accountTypeMap, platform);
				}
			}

		};
		content.addGlobalListener(callback);
		content.changeVisibleCount(true);
		AccountManager.getInstance().getThirdAccountTypes(content.getContext(),
				callback);
	}

	private static void bindIfValidated(
			HashMap<Integer, NdThirdAccountTypeInfo> doubleAccountTypeMap,
			NdThirdPartyPlatform platform) {
		// The platform type is a numeric string parsed into the map key, so type "3" looks up key
		// 3. A missing or unvalidated entry routes to storePlatform instead of the friend list.
		NdThirdAccountTypeInfo accountType = doubleAccountTypeMap.get(Integer
				.parseInt(platform.getType()));
		if (doubleAccountTypeMap == null || accountType == null
				|| !accountType.isValidated()) {
			storePlatform(platform);
		} else {
			ThirdPartyManager.openFriendList(platform);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.bindThirdPartyAccount, null);
	}

	@Override
	public NdFrameInnerContent selectTab(int tabIndex) {
		// Reattaches EmailSuffixHelper to the account field each time a tab is selected, before
		// the base class handles the selection.
		EmailSuffixHelper.attach(accountInput);
		return super.selectTab(tabIndex);
	}

	@Override
	protected void onPrepare() {
		loadPlatform();

		needsRefresh = true;
		needsReload = true;
		hasPanel = true;

		text = getContext().getString(ResourceIds.StringIds.bindTitle);
		// The title is the bind-title string followed directly by the platform name, with no
		// separator.
		titleText = text + platform.getName();

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String account = accountInput.getText().toString();
				final String password = passwordInput.getText().toString();
				// The account is checked before the password, so at most one toast appears per
				// click and no request starts until both are filled.
				if (TextUtils.isEmpty(account)) {
					ToastHelper.showToast(getContext(),
							ResourceIds.StringIds.accountEmpty);
				} else if (TextUtils.isEmpty(password)) {
					ToastHelper.showToast(getContext(),
							ResourceIds.StringIds.passwordEmpty);
				} else {
					NdCallbackListener<Void> callback = new NdCallbackListener<Void>() {
						@Override
						public void callback(int ret, Void data) {
							if (ret == 0) {
								// bindSuccess is formatted with the platform name, the account
								// just entered and the current user name, in that order.
								String message = getContext().getString(
										ResourceIds.StringIds.bindSuccess,
										new String[] { platform.getName(), account,
												AccountManager.getInstance().getUserName() });
								ToastHelper.showToast(getContext(), message);
								ThirdPartyManager.openFriendList(platform);
								ControlCenterManager.dismissView(1009);
							} else {
								ToastHelper.showErrorToast(this, getContext(), ret);
							}
						}
					};
					addGlobalListener(callback);
					AccountManager.getInstance().bindThirdAccount(getContext(),
							platform.getType(), "", account, password,
							false, callback);
				}
			}
		};
		showTitle = true;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View contentView) {
		accountInput = (EditText) contentView.findViewById(ResourceIds.ViewIds.accountInput);
		EmailSuffixHelper.attach(accountInput);
		passwordInput = (EditText) contentView
				.findViewById(ResourceIds.ViewIds.passwordInput);
		tipView = (TextView) contentView.findViewById(ResourceIds.ViewIds.tipText);
		tipView.setVisibility(View.GONE);
	}

	@Override
	protected void onLoad(boolean forceReload, int flag) {
		// The tip appears only on a forced reload; onViewCreated hides it until then.
		if (forceReload && platform != null) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(getContext().getString(ResourceIds.StringIds.bindTip,
					platform.getName()));
		}
	}
}
