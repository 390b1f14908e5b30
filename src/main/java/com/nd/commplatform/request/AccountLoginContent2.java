/*
 * Drives a login form inside a frame content. It builds the form from a landscape or portrait
 * layout and fills the user name and password from the saved login config, the cached account
 * history and the hosting activity's intent. It then sends the typed credentials to
 * AccountManager. Each asynchronous request registers its callback under a TAB_* key with
 * setListener, bracketed by changeVisibleCount calls, and each callback turns the count off before
 * acting on its return code. History can be picked from an adapter-backed dropdown with per-row
 * delete or from a plain single-choice dialog. Third-party platform icons are loaded, reordered
 * and laid out to fit the screen width.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.request.ResourceIds.DimenIds;
import com.nd.commplatform.request.ResourceIds.DrawableIds;
import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AccountLoginContent2 extends NdFrameInnerContent
{
	/**
	 * Caps the rows the dropdown adapter reports, and bounds the range in which
	 * showAccountChoiceDialog preselects the current account.
	 */
	private static final int MAX_VISIBLE_ACCOUNTS	= 5;
	/**
	 * These values are keys passed to setListener, getListener and removeListeners: TAB_ONE for
	 * account loading, TAB_TWO for platforms, TAB_FOUR for login, TAB_FIVE for a single delete and
	 * TAB_SIX for clear-all.
	 */
	private static final int TAB_ONE	= 1;
	private static final int TAB_TWO	= 2;
	private static final int TAB_THREE	= 3;
	private static final int TAB_FOUR	= 4;
	private static final int TAB_FIVE	= 5;
	private static final int TAB_SIX	= 6;
	/**
	 * Shown in the password box when the cached Account for the user name has a non-empty sign.
	 * LoginClickListener recognises this exact text and logs in with the sign instead of a typed
	 * password.
	 */
	private static final String MASKED_PASSWORD	= "********";

	/**
	 * Serves the dropdown from its own suggestions list rather than the base ArrayAdapter's store,
	 * which is why getCount, getItem and clear are overridden. It also acts as the click handler
	 * for each row's delete button.
	 */
	class AccountAdapter extends ArrayAdapter implements OnClickListener
	{
		private static final int MAX_SUGGESTIONS = 10;
		
		private NdFrameInnerContent content;
		private List<String> suggestions;
		private String selectedAccount;
		
		public AccountAdapter(Context context, NdFrameInnerContent content,
				int textViewResourceId, int textViewId)
		{
			super(context, textViewResourceId, textViewId);
			
			// Suggestions are fetched once, here, keyed by the current user name (or "" when there
			// is none). Afterwards the list only changes by removal or clear.
			String userName = AccountManager.getInstance().getUserName();
			userName = TextUtils.isEmpty(userName) ? "" : userName;
			
			this.content = content;
			// Up to MAX_SUGGESTIONS entries are loaded, but getCount exposes at most
			// MAX_VISIBLE_ACCOUNTS of them. For example, 8 suggestions show as 5 rows.
			this.suggestions = AccountCache.getSuggestions(context, userName, false, MAX_SUGGESTIONS);
			this.selectedAccount = "";
		}
		
		public String getAccount(int position)
		{
			return suggestions.get(position);
		}

		public void setSelectedAccount(String selectedAccount)
		{
			this.selectedAccount = selectedAccount;
		}
		
		@Override
		public void clear() {
			suggestions.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			if (suggestions.size() <= MAX_VISIBLE_ACCOUNTS)
			{
				return suggestions.size();
			}
			else
			{
				return MAX_VISIBLE_ACCOUNTS;
			}
		}

		@Override
		public Object getItem(int position)
		{
			return getAccount(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// super.getView inflates or reuses the row layout given at construction. The name,
			// delete tag and arrow are then set from suggestions for this position.
			View view = super.getView(position, convertView, parent);
			String account = getAccount(position);
			
			View delButton = view.findViewById(ViewIds.account_delete);
			// The tag carries the account string, so onClick knows which account to delete without
			// looking up a position.
			delButton.setTag(account);
			delButton.setOnClickListener(this);
			
			TextView accountText = (TextView) view.findViewById(ViewIds.account_name);
			accountText.setText(account);
			
			View arrow = view.findViewById(ViewIds.account_selected);
			// The arrow marks the row whose text equals selectedAccount, which showAccountDropdown
			// sets from the user name field.
			arrow.setVisibility(account.equals(selectedAccount) ? View.VISIBLE : View.GONE);
			
			return view;
		}

		/**
		 * Deletes the tagged account through AccountManager. On success the callback drops it from
		 * suggestions and clears the selection if it was selected. It empties both inputs when the
		 * deleted name matched the trimmed user field (so " bob " matches "bob") or when no rows
		 * remain. On failure it shows only an error toast.
		 */
		@Override
		public void onClick(View v)
		{
			final String account = (String) v.getTag();
			if (account != null)
			{
				NdCallbackListener listener = new NdCallbackListener<Object>() {
					@Override
					public void callback(int retCode, Object obj) {
						changeVisibleCount(false);
						if (retCode == 0) {
							
							if (account.equals(selectedAccount)) {
								selectedAccount = "";
								
							}
							suggestions.remove(account);
							notifyDataSetChanged();
							if (userNameInput.getText() != null && userNameInput.getText().toString().trim().equals(account)) {
					        	userNameInput.setText("");
					        	passwordInput.setText("");
							}
							if (getCount() == 0) {
								userNameInput.setText("");
			        			passwordInput.setText("");
							}
						} else {
							ToastHelper.showErrorToast(this, getContext(), retCode);
						}
					}
				};

				// The listener is registered under TAB_FIVE on the owning content, between a false
				// and a true changeVisibleCount, before the removal request is issued.
				changeVisibleCount(false);
				content.setListener(TAB_FIVE, listener, true);
				changeVisibleCount(true);

				AccountManager.getInstance().removeAccount(account,
						getContext(), listener);
			}
		}
	}

	/**
	 * Sets the bitmap on its ImageView only when retCode is 0 and both the icon and its image are
	 * non-null; in every other case the view is left untouched.
	 */
	class IconCallback extends NdCallbackListener<NdIcon>
	{
		private ImageView iv;
		private NdThirdPartyPlatform platform;

		public IconCallback(ImageView iv, NdThirdPartyPlatform platform)
		{
			this.iv = iv;
			this.platform = platform;
		}

		@Override
		public void callback(int retCode, NdIcon icon)
		{
			if (retCode == 0)
			{
				if (icon != null)
				{
					if (icon.getImg() != null)
					{
						iv.setImageBitmap(icon.getImg());
					}
				}
			}
		}
	}

	/**
	 * Opens the adapter-backed dropdown when the cached history has entries; otherwise it falls
	 * back to showAccountChoiceDialog.
	 */
	class AccountListClickListener implements OnClickListener
	{
		private AccountListClickListener()
		{
		}

		@Override
		public void onClick(View v)
		{
			List<String> history = AccountCache.getHistory();
			if(history != null && history.size() != 0)
				showAccountDropdown();
			else
				showAccountChoiceDialog(); 
		} // onClick
	}

	class HelpClickListener implements OnClickListener
	{
		private HelpClickListener()
		{
		}

		@Override
		public void onClick(View v)
		{
			RegisterContent.openHelpPage();
		}
	}

	class LoginClickListener implements OnClickListener
	{
		private LoginClickListener()
		{
		}

		@Override
		public void onClick(View v)
		{
			// A listener still registered under TAB_FOUR means a login is in flight, so further
			// taps return at once until its callback calls removeListeners.
			if (getListener(TAB_FOUR) != null)
			{
				return;
			}
			
			NdCallbackListener listener = new NdCallbackListener<Object>() {

				@Override
				public void callback(int retCode, Object obj) {
					// Removing the TAB_FOUR listener first reopens the guard above. Only the
					// failure branch re-enables the login button.
					removeListeners(TAB_FOUR);
					changeVisibleCount(false);
					// These two return codes clear the password box before the error toast is
					// shown.
					if (retCode == -104
							|| retCode == -114) {
						passwordInput.setText("");
					}
					if (retCode == 0) {
						ActionReporter.putEntry(1, retCode);
						// After a successful login the phone-bind flow runs, and the control
						// center is resumed only from its onSuccess.
						PhoneBindManager.bindPhoneFrom(AccountLoginContent2.this,
								new PhoneBindManager.PhoneBindCallback() {

									@Override
									public void onSuccess() {
										ControlCenterManager.resumeControlCenter();
									}

								});
					} else {
						ToastHelper.showErrorToast(this,
								getContext(), retCode);
						loginButton.setEnabled(true);
					}
				}

			};
			
			String userName = userNameInput.getText().toString();
			String password = passwordInput.getText().toString();
			autoLoginCheckBox.isChecked();
			
			// validateInput shows a toast and stops here if either field is empty, so no listener
			// is registered in that case.
			if (validateInput(userName, password))
			{
				changeVisibleCount(false);
				setListener(TAB_FOUR, listener, true);
				changeVisibleCount(true);
				
				// If the user name and password both equal the saved config, the login uses
				// loginWithSavedPassword. Anything else builds a fresh NdLoginConfig with
				// auto-login off and save-password on.
				if (loginConfig != null && password != null
						&& loginConfig.getPassword() != null
						&& password.equals(loginConfig.getPassword())
						&& loginConfig.getUserName() != null
						&& loginConfig.getUserName().equals(userName)) {
					AccountManager.getInstance()
							.loginWithSavedPassword(userName, true, true, getContext(), listener,
									null);
				} else {
					NdLoginConfig loginConfig = new NdLoginConfig();
					loginConfig.setAutoLogin(false);
					loginConfig.setSavePassword(true);
					loginConfig.setPassword(password);
					loginConfig.setUserName(userName);
					// 占位符表示使用已保存的签名登录
					if (password.equals(MASKED_PASSWORD)) {
						// If the cache has no account for this name, or its sign is empty, the
						// placeholder text itself stays as the password.
						Account account = AccountCache.getHelper(getContext())
								.find(userName);
						if (account != null
								&& !TextUtils.isEmpty(account.getSign())) {
							loginConfig.setAutoLogin(true);
							loginConfig.setPassword(account.getSign());
						}
					}
					AccountManager.getInstance()
							.loginWithListener(loginConfig, getContext(), listener, null);
				}
				// Disabled after the request is dispatched; only the failure path of the callback
				// enables it again.
				loginButton.setEnabled(false);
			}
		}
	}

	private CheckBox autoLoginCheckBox;
	private EditText passwordInput;
	private EditText userNameInput;
	private View loginButton;
	private View registerButton;
	private TextView helpText;
	private View accountListButton;
	private LinearLayout thirdPartyIconLayout;
	private View backButton;
	/**
	 * Saved config read by fillAccountFields. The login path and both account dialogs compare
	 * their input against it.
	 */
	private NdLoginConfig loginConfig;
	/**
	 * Null means the platforms have not been loaded yet. A failed load stores an empty Vector, so
	 * the null checks in onLoad and loadAccounts do not request again.
	 */
	private List<NdThirdPartyPlatform> thirdPartyPlatforms;
	private TextView titleText2;
	private ImageView logoImage;
	private AlertDialog accountDialog;


	public AccountLoginContent2(Context context)
	{
		super(context);
	}


	/**
	 * Registers the callback as a global listener before asking AccountManager for the icon by
	 * platform type and checksum.
	 */
	private void loadPlatformIcon(NdThirdPartyPlatform platform, ImageView iv) {
		IconCallback callback = new IconCallback(iv, platform);
		addGlobalListener(callback);
		AccountManager.getInstance().loadThirdPlatformIcon(platform.getType(),
				platform.getCheckSum(), getContext(), callback);
	}


	/**
	 * Fills the fields in order of priority. First comes the saved config if its user is in
	 * history; otherwise the first history entry is used and the saved user is cleared. An
	 * "intent_account" extra then overrides the user name. Last, for any non-empty user name, the
	 * password box is reset to "" or MASKED_PASSWORD from the cache entry. A password set by the
	 * earlier steps therefore survives only while the user name is empty.
	 */
	private void fillAccountFields(List<String> history)
	{
		loginConfig = AccountManager.getInstance().getSavedLoginConfig(getContext());
		// history must be non-null. indexOf returns -1 when the saved user name is absent.
		boolean isAccountInList = loginConfig != null && loginConfig.getUserName() != null ?
				(-1 != history.indexOf(loginConfig.getUserName())) : false;
		if (isAccountInList)
		{
			autoLoginCheckBox.setChecked(loginConfig.isAutoLogin());
			userNameInput.setText(loginConfig.getUserName());
			passwordInput.setText(loginConfig.getPassword());
		}
		else
		{
			// 不是列表中的账号，应清空配置
			AccountManager.getInstance().clearSavedUser(getContext());
			// Auto-login defaults to checked whenever the saved config does not match a listed
			// account.
			autoLoginCheckBox.setChecked(true);
			if (history.size() > 0) {
				userNameInput.setText(history.get(0));
			}
			passwordInput.setText(null);
		}
		
		// 处理intent中的账户
		if (ControlCenterManager.getActivity() != null)
		{
			Intent intent = ControlCenterManager.getActivity().getIntent();
			String intentAccount = intent.getStringExtra("intent_account");
			if (!TextUtils.isEmpty(intentAccount))
			{
				userNameInput.setText(intentAccount);
				passwordInput.setText(null);
			}
		}
		
		// 有保存的签名时用占位符显示密码
		if (userNameInput.getText() != null && !TextUtils.isEmpty(userNameInput.getText()))
		{
			Account account = AccountCache.getHelper(getContext())
					.find(userNameInput.getText().toString().trim());
			if (account == null)
			{
				passwordInput.setText("");
			}
			else if (TextUtils.isEmpty(account.getSign()))
			{
				passwordInput.setText("");
			}
			else
			{
				passwordInput.setText(MASKED_PASSWORD);
			}
		}
		
		clearFocus();
	} // fillAccountFields()


	private boolean validateInput(String username, String password) {
		boolean isValid = false;
		// The user name is checked first, so only one toast appears. For example, with both fields
		// empty only account_empty is shown.
		if (username == null || username.length() == 0) {
			ToastHelper
					.showToast(getContext(), ResourceIds.StringIds.account_empty);
		} else if (password == null || password.length() == 0) {
			ToastHelper.showToast(getContext(),
					ResourceIds.StringIds.password_empty);
		} else {
			isValid = true;
		}
		return isValid;
	} // validateInput()


	public static void showLoginPage() {
		ControlCenterManager.updateView(1004, true,
				null);
	}


	private void showThirdPartyPlatforms(List<NdThirdPartyPlatform> platforms)
	{
		// A null or empty list hides the whole third-party panel.
		if (platforms == null || platforms.size() == 0)
		{
			findViewById(ViewIds.third_party_panel).setVisibility(View.GONE);
		}
		else
		{
			findViewById(ViewIds.third_party_panel).setVisibility(View.VISIBLE);
			// Cleared first because selectTab, onLoad and the platform loader may each call this
			// method, and icons would otherwise pile up.
			thirdPartyIconLayout.removeAllViews()	;
			// 根据父控件的宽度减两边的间距，除以每个控件的显示图片的宽度和两边的padding距离
			float platformWidthPx = getContext().getResources().getDimension(DimenIds.third_party_icon_size);
			float platformPaddingPx = getContext().getResources().getDimension(DimenIds.third_party_icon_padding);
			int parentPaddingPx = (int)getContext().getResources().getDimension(DimenIds.third_party_margin);
			int availableWidth = getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels -
					thirdPartyIconLayout.getPaddingLeft() - thirdPartyIconLayout.getPaddingRight() - 
					parentPaddingPx * 2;
			// Worked example: a 720 px screen with 10 px layout padding on each side and a 20 px
			// margin leaves 720-20-40=660. With 96 px icons and 12 px padding each slot is 120 px,
			// so maxCount is 5. Seven platforms then show 4 icons plus a "more" icon, while five
			// platforms all show. If maxCount is 0, showCount becomes -1, so only the "more" icon
			// is added.
			int maxCount = availableWidth / (int) (platformWidthPx + 2.0F * platformPaddingPx);
			int showCount = platforms.size();
			
			if (showCount > maxCount) {
				showCount = maxCount - 1; // 加入更多，留一个位置
			}
			
			for (int i = 0; i < showCount; i++)
			{
				ImageView iv = (ImageView) LayoutInflater.from(getContext()).inflate(LayoutIds.third_party_icon, null);
				loadPlatformIcon(platforms.get(i), iv);
				iv.setTag(platforms.get(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getContext().getResources().getDimension(DimenIds.third_party_icon_size),
						(int)getContext().getResources().getDimension(DimenIds.third_party_icon_size)); 
				thirdPartyIconLayout.addView(iv, params);
				iv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						MessageBundle message = new MessageBundle(4002);
						message.setAttr("platform", v.getTag());
						// Platforms with login type 1 open one view and all others open another.
						// Both receive the platform in the message's "platform" attribute.
						if (((NdThirdPartyPlatform)v.getTag()).getLoginType() == 1) {
							ControlCenterManager.showView(1008, message);
						} else {
							ControlCenterManager.showView(1012, message);
						}
					}
				});
			}
			
			if (showCount != platforms.size()) {
				ImageView iv = (ImageView) LayoutInflater.from(getContext()).inflate(LayoutIds.third_party_icon, null);
				iv.setImageResource(DrawableIds.third_party_more);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getContext().getResources().getDimension(DimenIds.third_party_icon_size),
						(int)getContext().getResources().getDimension(DimenIds.third_party_icon_size)); 
				thirdPartyIconLayout.addView(iv, params);
				
				iv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MessageBundle message = new MessageBundle(4001);
						// The "more" icon passes the whole thirdPartyPlatforms list, including the
						// platforms already shown.
						message.setAttr("list", thirdPartyPlatforms);
						ControlCenterManager.showView(1005, message);
					}
				});
			}
		}
	} // showThirdPartyPlatforms()


	@Override
	protected View createContentView(LayoutInflater inflater)
	{
		// Returns only the frame. The form itself is added by onViewCreated or swapped in by
		// initContentView.
		return (ViewGroup) inflater.inflate(LayoutIds.login_frame, null);
	}


	/**
	 * Rebuilds the form for the current orientation and replaces the panel's children.
	 */
	private void initContentView() {
		
		View content = null;
		if (ControlCenterManager.isLandscape()) {
			content = inflate(getContext(), LayoutIds.login_landscape, null);
		} else {
			content = inflate(getContext(), LayoutIds.login_portrait, null);
		}

		backButton = content.findViewById(ResourceIds.ViewIds.back);
        backButton.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Here back resumes the control center, whereas the back button wired in
				// onViewCreated refreshes the view.
				ControlCenterManager.resumeControlCenter();						
			}
		});
		
		registerButton = content.findViewById(ViewIds.register);
		registerButton.setOnClickListener(new HelpClickListener());
		
		loginButton = content.findViewById(ViewIds.login);
		loginButton.setOnClickListener(new LoginClickListener());

		userNameInput = (EditText) content.findViewById(ViewIds.user_name);
		// this.findViewById still finds the old, attached EditText because the new content is not
		// attached yet. That is how typed text carries over before removeAllViews discards the old
		// tree.
		EditText temp = (EditText) findViewById(ViewIds.user_name);
		userNameInput.setText(temp.getText());
		
		EmailSuffixHelper.attach(userNameInput);
		
		accountListButton = content.findViewById(ViewIds.account_list);
		accountListButton.setOnClickListener(new AccountListClickListener());	

		passwordInput = (EditText) content.findViewById(ViewIds.password);
		EditText temp1 = (EditText) findViewById(ViewIds.password);
		passwordInput.setText(temp1.getText());
		
		autoLoginCheckBox = (CheckBox) content.findViewById(ViewIds.auto_login);
		
		findViewById(ViewIds.login_extra).setVisibility(View.GONE);
			
		thirdPartyIconLayout = (LinearLayout) content.findViewById(ViewIds.third_party_icons);
		
		helpText = (TextView) content.findViewById(ViewIds.account_bind);
		helpText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				AccountBindContent.launchAccountBind(userNameInput.getText().toString());
			}
		});

		// The first child of this content is the panel that receives the rebuilt form.
		ViewGroup panel = (ViewGroup) getChildAt(0);
		panel.removeAllViews();
		panel.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		//若已经为游客状态时需要特殊处理
		if (PlatformFacade.getInstance().getLoginStatus() == NdLoginStatus.GuestLogin) {
			// Guests get neither the register panel nor the register button.
			content.findViewById(ViewIds.register_panel).setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
		}
		
	}
	
	private void requestGuestLogin() {
		// Fetches the account list under TAB_ONE. Success continues with loadAccounts, and failure
		// only shows a toast.
		NdCallbackListener requestAccountInfoListener = new NdCallbackListener() {

			@Override
			public void callback(int retCode, Object obj) {
				changeVisibleCount(false);
				if (retCode == 0) {
					loadAccounts();
				} else {
					ToastHelper.showErrorToast(this, getContext(), retCode);
				}
			}
		};
		
		changeVisibleCount(false);
		setListener(TAB_ONE, requestAccountInfoListener, true);
		changeVisibleCount(true);
		
		AccountManager
				.getInstance()
				.getAccountList(getContext(), requestAccountInfoListener);
	}
	
	private void loadAccounts() {
		// With history already cached, platforms are requested and the fields filled at once.
		// Otherwise the names are requested first.
		if(AccountCache.isHistoryLoaded())
		{
			loadThirdPartyPlatforms();
			fillAccountFields(AccountCache.getHistory());
		}
		else
		{
			NdCallbackListener listener = new NdCallbackListener<ArrayList<String>>() {

				public void onAccountsLoaded(int retCode, ArrayList<String> accounts)
				{
					if (retCode == 0)
					{
						// Inside the callback, platforms are requested only if not loaded yet, and
						// fields are filled only when a non-null list arrives with code 0.
						if (thirdPartyPlatforms == null)
						{
							loadThirdPartyPlatforms();
						}
						if (accounts != null)
						{
							fillAccountFields(accounts);
						}
					}
				}
				
				@Override
				public void callback(int retCode, ArrayList<String> accounts) {
					onAccountsLoaded(retCode, accounts);
				}
			};
			
			setListener(TAB_ONE, listener, true);
			AccountManager.getInstance().getAccountNames(getContext(), listener);
		}
	} // loadAccounts()
	
	private void loadThirdPartyPlatforms() {
		NdCallbackListener callback = new NdCallbackListener<List<NdThirdPartyPlatform>>() {

			public void onPlatformsLoaded(int retCode,
					List<NdThirdPartyPlatform> platforms)
			{
				changeVisibleCount(false);
				if (retCode == 0)
				{
					thirdPartyPlatforms = platforms;
					
					ThirdPartyPlatformStore store = new ThirdPartyPlatformStore(getContext());
					// The store reorders the list before it is saved and displayed, so the icon
					// order and the "more" list follow that order.
					thirdPartyPlatforms = store.reorderPlatforms(getContext(), thirdPartyPlatforms);
					
					showThirdPartyPlatforms(thirdPartyPlatforms);
				} else {
					thirdPartyPlatforms = new Vector<NdThirdPartyPlatform>();
					ToastHelper.showErrorToast(this, getContext(), retCode);
				}
			}

			@Override
			public void callback(int retCode, List<NdThirdPartyPlatform> platforms) {
				onPlatformsLoaded(retCode, platforms);
			}
		};

		changeVisibleCount(false);
		setListener(TAB_TWO, callback, true);
		changeVisibleCount(true);
					
		AccountManager.getInstance().getThirdPlatforms(getContext(), callback);
	}

	@Override
	public NdFrameInnerContent selectTab(int tabId)
	{
		// Rebuilds the form on every tab selection, then redraws already-loaded icons into the new
		// layout.
		initContentView();
		if (thirdPartyPlatforms != null) {
			showThirdPartyPlatforms(thirdPartyPlatforms);
		}
		return super.selectTab(tabId);
	}

	@Override
	protected void onPrepare()
	{
		needsRefresh = false;
		needsReload = false;
		titleText = null;
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = false;
		useScrollView = false;
	} // onPrepare()


	@Override
	protected void onViewCreated(View content)
	{
		// Same wiring as initContentView, except that back leaves the view.
		if (ControlCenterManager.isLandscape()) {
			((ViewGroup)content).addView(inflate(getContext(), LayoutIds.login_landscape, null),
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		} else {
			((ViewGroup)content).addView(inflate(getContext(), LayoutIds.login_portrait, null),
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}

		backButton = content.findViewById(ViewIds.back);
        backButton.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				ControlCenterManager.refreshView(null);						
			}
		});
        
		registerButton = content.findViewById(ViewIds.register);
		registerButton.setOnClickListener(new HelpClickListener());
		
		loginButton = content.findViewById(ViewIds.login);
		loginButton.setOnClickListener(new LoginClickListener());

		// Unlike initContentView, no earlier field text is copied here.
		userNameInput = (EditText) content.findViewById(ViewIds.user_name);
		EmailSuffixHelper.attach(userNameInput);
		
		accountListButton = content.findViewById(ViewIds.account_list);
		accountListButton.setOnClickListener(new AccountListClickListener());	

		passwordInput = (EditText) content.findViewById(ViewIds.password);

		autoLoginCheckBox = (CheckBox) content.findViewById(ViewIds.auto_login);
		
		findViewById(ViewIds.login_extra).setVisibility(View.GONE);
			
		thirdPartyIconLayout = (LinearLayout) content.findViewById(ViewIds.third_party_icons);
		
		helpText = (TextView) content.findViewById(ViewIds.account_bind);
		helpText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				AccountBindContent.launchAccountBind(userNameInput.getText().toString());
			}
		});

		//若已经为游客状态时需要特殊处理
		if (PlatformFacade.getInstance().getLoginStatus() == NdLoginStatus.GuestLogin) {
			content.findViewById(ViewIds.register_panel).setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
		}
	} // onViewCreated()


	@Override
	protected void onLoad(boolean first, int curTab)
	{
		clearFocus();
		// Runs only on the first load. Guests load platforms only, logged-in users go to
		// loadAccounts, and everyone else goes through requestGuestLogin, which ends in
		// loadAccounts.
		if (first)
		{
			if (PlatformFacade.getInstance().getLoginStatus() ==
					NdLoginStatus.GuestLogin) {
				if (thirdPartyPlatforms == null) {
					loadThirdPartyPlatforms();
				}
			} else if (PlatformFacade.getInstance().isLoggedIn()) {
				loadAccounts();
			} else {
				requestGuestLogin();
			}

			if (thirdPartyPlatforms == null) {
			}

			// Draws icons now only if an earlier load already cached them; otherwise the platform
			// callback draws them.
			if (thirdPartyPlatforms != null) {
				showThirdPartyPlatforms(thirdPartyPlatforms);
			}
		}
	} // onLoad()


	private void showAccountDropdown()
	{
		ControlCenterManager.hideSoftKeyboard();
		AlertDialog.Builder ab = new AlertDialog.Builder(getContext())
				.setTitle(StringIds.choose_account);
		
		
		// A new adapter is built each time, with the current user name marked as selected.
		final AccountAdapter adapter = new AccountAdapter(getContext(), this, 
				LayoutIds.account_item, ViewIds.account_name);
		adapter.setSelectedAccount(userNameInput.getText().toString());

		ab.setSingleChoiceItems(adapter, -1,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Indexes at or beyond getCount just close the dialog.
						if (which >= adapter.getCount())
						{
							dialog.cancel();
							return;
						}
						String oldAccount = userNameInput.getText().toString();
                                                
						String current = (adapter.getAccount(which)).toString();
                                                
                                // When a saved config exists and the picked account differs from
                                // the field, the saved password is set only for the saved user
                                // with save-password on; otherwise it is cleared. The sign check
                                // below then overwrites the password box in every case.
                                if (loginConfig != null && (oldAccount == null || current == null || !current
                                    .equals(oldAccount)))
                                {
                                    String lastUser = loginConfig
                                            .getUserName();
                                    String lastPassword = loginConfig
                                            .getPassword();
                                    boolean lastSavePassword = loginConfig
                                            .isSavePassword();
                                	if (lastUser != null && lastUser
                                        .equals(current) && lastSavePassword && lastPassword != null)
                                    {
                                        passwordInput.setText(lastPassword);
                                    }
                                    else            //非前一次输入，不显示密码
                                    {
                                        passwordInput.setText(null);
                                    }
                                }
                    	// The suffix helper is detached around the programmatic setText and
                    	// reattached afterwards, with the cursor moved to the end of the text.
                    	EmailSuffixHelper.detach(userNameInput);
						userNameInput.setText(current);
						userNameInput.setSelection(userNameInput.getText().length());
						EmailSuffixHelper.attach(userNameInput);
						
						Account account = AccountCache.getHelper(getContext()).find(current);
						
						if (account != null && !TextUtils.isEmpty(account.getSign())) {
							passwordInput.setText(MASKED_PASSWORD);
						} else {
							passwordInput.setText("");
						}
						
						dialog.cancel();
					} // onClick()
				}); // setSingleChoiceItems()

		// The clear-all button is offered only when one of these three AccountManager modes is on.
		if(AccountManager.getInstance().isTestMode()
				|| AccountManager.getInstance().isReleaseMode()
				|| AccountManager.getInstance().isVersionUpdateDebug())
		{
			ab.setNeutralButton(StringIds.clear_accounts, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, int which) {
					NdCallbackListener listener = new NdCallbackListener<Object>() {

						@Override
						public void callback(int retCode, Object obj) {
							changeVisibleCount(false);
							if (retCode == 0) {
								// On success the adapter and both fields are emptied and the
								// dialog closes. On failure the dialog stays open with an error
								// toast.
								adapter.clear();
								userNameInput.setText("");
								passwordInput.setText("");
								dialog.cancel();
							} else {
								ToastHelper.showErrorToast(this, getContext(), retCode);
							}
						}
					};

					setListener(TAB_SIX, listener, true);
					changeVisibleCount(true);

					AccountManager.getInstance().removeAccount("", getContext(), listener);
				}
			});
		}

		ab.setNegativeButton(StringIds.cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						dialog.cancel();
					} // onClick()
				}); // setNegativeButton

		accountDialog = ab.show();
	} // showAccountDropdown()
	
	private void showAccountChoiceDialog() {
		List<String> accounts = AccountCache.getHistory();
		// Works on a local copy of the history, so later changes to the cached list cannot shift
		// the indexes the click handler uses.
		final List<String> history = new Vector<String>();
		if (accounts != null)
		{
			history.addAll(accounts);
		}
		
		ControlCenterManager.hideSoftKeyboard();
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
				.setTitle(StringIds.choose_account);

		int checkedItem = -1;
		String currentAccount = userNameInput.getText().toString();
		if (currentAccount != null)
		{
			for (int i = 0; i < history.size(); i++)
			{
				if (currentAccount.equals(history.get(i)))
				{
					checkedItem = i;
					break;
				}
			}
		}
		// 只在前MAX_VISIBLE_ACCOUNTS个账号中预选
		if (checkedItem >= MAX_VISIBLE_ACCOUNTS)
		{
			// For example, a current account at index 6 gets no preselection, although every
			// history entry is still listed.
			checkedItem = -1;
		}

		// Lists every history entry, with no MAX_VISIBLE_ACCOUNTS cap as in the dropdown.
		CharSequence[] sequences = new CharSequence[history.size()];
		history.toArray(sequences);
		builder.setSingleChoiceItems(sequences, checkedItem,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String oldAccount = userNameInput.getText().toString();
                                                
                                String current = (history.get(which)).toString();
                                                
                                if (loginConfig != null && (oldAccount == null || current == null || !current
                                    .equals(oldAccount)))
                                {
                                    String lastUser = loginConfig
                                            .getUserName();
                                    String lastPassword = loginConfig
                                            .getPassword();
                                    boolean lastSavePassword = loginConfig
                                            .isSavePassword();
                                	if (lastUser != null && lastUser
                                        .equals(current) && lastSavePassword && lastPassword != null)
                                    {
                                        passwordInput.setText(lastPassword);
                                    }
                                    else            //非前一次输入，不显示密码
                                    {
                                        passwordInput.setText(null);
                                    }
                                }
                                        
						// Unlike the dropdown, there is no MASKED_PASSWORD check here. The
						// password box keeps whatever the config branch left, or its old text when
						// that branch is skipped.
						userNameInput.setText((history.get(which))
								.toString());
						dialog.cancel();
					}
				});

		builder.setNegativeButton(StringIds.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});
		accountDialog = builder.show();
	} // showAccountChoiceDialog()
}
