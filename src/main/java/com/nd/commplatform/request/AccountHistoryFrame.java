/*
 * Shows up to ten saved accounts so the user can switch to one, and in edit mode delete any except
 * the current one. AccountAdapter owns the AccountEntry rows and their selection flags, and each
 * row view carries an AccountItemHolder that binds an entry and handles its taps. Each
 * asynchronous request is registered with setListener under its own action id, between
 * changeVisibleCount(false) and changeVisibleCount(true). Its callback calls
 * changeVisibleCount(false) first. Login tries a quick login with the saved sign before the full
 * login flow.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.Vector;

public class AccountHistoryFrame extends NdFrameInnerContent implements
		OnClickListener {

	/**
	 * Rows keep the order AccountCache.getSuggestions returns. Selection is stored on the entries,
	 * so it survives view recycling, while edit mode applies to every row.
	 */
	class AccountAdapter extends BaseAdapter {

		private static final int MAX_ACCOUNTS = 10;
		private boolean editMode;
		private Vector<AccountEntry> entries = new Vector<AccountEntry>(
				MAX_ACCOUNTS + 1);

		private void clearSelection() {
			for (AccountEntry entry : entries) {
				entry.setSelected(false);
			}
		}

		public AccountEntry getEntry(int position) {
			return entries.get(position);
		}

		public boolean isEditMode() {
			return editMode;
		}

		public void select(AccountEntry entry) {
			clearSelection();
			entry.setSelected(true);
			notifyDataSetChanged();
		}

		/**
		 * Drops the name from the cache first, then removes only the first matching row. An
		 * unknown name leaves the rows unchanged, but the list is still refreshed.
		 */
		public void removeAccount(String userName) {
			AccountCache.removeEntry(getContext(), userName, true);
			for (int i = 0; i < entries.size(); ++i) {
				if (entries.elementAt(i).getName().equals(userName)) {
					entries.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Rebuilds the rows from the cache. The current user name, or an empty name when there is
		 * none, is passed in, and the row equal to it is marked current. Pass false to leave the
		 * refresh to the caller.
		 */
		public void reload(boolean notify) {
			entries.clear();
			String currentAccount = AccountManager.getInstance().getUserName();
			if (TextUtils.isEmpty(currentAccount))
				currentAccount = "";
			for (String account : AccountCache.getSuggestions(getContext(),
					currentAccount, true, MAX_ACCOUNTS)) {
				entries.add(new AccountEntry(account, account
						.equals(currentAccount)));
			}
			if (notify)
				notifyDataSetChanged();
		}

		/**
		 * Clearing the selection means no row stays expanded, with its delete button showing,
		 * after edit mode flips.
		 */
		public void setEditMode(boolean flag) {
			editMode = flag;
			clearSelection();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convert, ViewGroup parent) {
			// Views are reused, and each gets one AccountItemHolder as its tag. toggleExpand later
			// reads that tag to reach the holders of visible rows.
			if (convert == null) {
				convert = View.inflate(getContext(),
						ResourceIds.LayoutIds.account_history_item, null);
			}
			if (convert.getTag() == null) {
				convert.setTag(new AccountItemHolder(convert));
			}
			AccountItemHolder holder = (AccountItemHolder) convert.getTag();
			holder.bind(getEntry(position), editMode);
			return convert;
		}

	}

	class AccountEntry {

		private String name;
		private boolean current;
		private boolean selected;

		public AccountEntry(String name, boolean current) {
			this.name = name;
			this.current = current;
			this.selected = false;
		}

		public boolean isCurrent() {
			return current;
		}

		public String getName() {
			return name;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

	class AccountItemHolder implements OnClickListener {

		private RotateAnimation expandAnim;
		private RotateAnimation collapseAnim;
		private TranslateAnimation slideInAnim;
		private TranslateAnimation slideOutAnim;

		public AccountItemHolder(View view) {
			headerView = view.findViewById(ResourceIds.ViewIds.account_item_header);
			headerView.setOnClickListener(this);

			nameText = (TextView) view.findViewById(ResourceIds.ViewIds.account_item_name);

			deleteButton = view.findViewById(ResourceIds.ViewIds.account_item_delete);
			deleteButton.setOnClickListener(this);

			loginButton = view.findViewById(ResourceIds.ViewIds.account_item_login);
			loginButton.setOnClickListener(this);

			detailPanel = view.findViewById(ResourceIds.ViewIds.account_item_detail);

			initAnimations();
		}

		protected void initAnimations() {
			// Rotates the header from 0 to 90 degrees over 250 ms around its center. fillAfter
			// keeps it at 90 once done, and collapseAnim reverses the turn.
			expandAnim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			expandAnim.setInterpolator(new LinearInterpolator());
			expandAnim.setDuration(250);
			expandAnim.setFillAfter(true);

			collapseAnim = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			collapseAnim.setInterpolator(new LinearInterpolator());
			collapseAnim.setDuration(250);
			collapseAnim.setFillAfter(true);

			// Slides the delete button in from one own width to the right. slideOutAnim moves it
			// out by the same distance.
			slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f);
			slideInAnim.setInterpolator(new LinearInterpolator());
			slideInAnim.setDuration(250);

			slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			slideOutAnim.setInterpolator(new LinearInterpolator());
			slideOutAnim.setDuration(250);
		}

		public void bind(AccountEntry entry, boolean editMode) {
			this.entry = entry;
			boolean current = entry.isCurrent();

			// Every part is reset because the view may have shown another row. The header is gone
			// outside edit mode; in edit mode it is invisible, keeping its space, for the current
			// account.
			headerView.setVisibility(editMode ? (current ? View.INVISIBLE
					: View.VISIBLE) : View.GONE);
			headerView.clearAnimation();
			if (entry.isSelected())
				headerView.setAnimation(expandAnim);

			nameText.setText(entry.getName());

			// the current account can be neither deleted nor logged into again
			deleteButton.setVisibility(editMode ? (entry.isSelected() ? View.VISIBLE
					: View.INVISIBLE)
					: View.INVISIBLE);
			// The first call shows delete only in edit mode on a selected row. This second call
			// then hides it for the current account, whatever the first one chose.
			deleteButton.setVisibility((current ? View.INVISIBLE : deleteButton
					.getVisibility()));
			deleteButton.clearAnimation();

			// Login shows only outside edit mode, and the next call hides it for the current
			// account.
			loginButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
			loginButton
					.setVisibility((current ? View.INVISIBLE : loginButton
							.getVisibility()));

			detailPanel.setVisibility(current ? View.VISIBLE : View.GONE);
		}

		OnLoginProcessListener loginListener;

		/**
		 * With no cache record or no saved sign, runs the full login for the entry's name;
		 * otherwise starts a quick login with the sign as password. Both paths restore
		 * loginListener and report with ActionReporter.putEntry(1, result). They resume the
		 * control center on 0 and otherwise reload the list.
		 */
		public void login() {
			// Kept here and handed back to NdMiscCallbackListener.setOnLoginProcessListener when the platform login
			// finishes.
			loginListener = NdMiscCallbackListener.loginProcessListener;

			Account account = AccountCache.getHelper(getContext()).find(entry.getName());
			if (account == null || TextUtils.isEmpty(account.getSign())) {
				PlatformFacade.getInstance().loginWithAccount(getContext(),
						true, entry.getName(), new OnLoginProcessListener() {

							@Override
							public void finishLoginProcess(int result) {
								NdMiscCallbackListener.setOnLoginProcessListener(loginListener);
								ActionReporter.putEntry(1, result);
								if (result == 0) {
									ControlCenterManager.resumeControlCenter();
								} else if (adapter != null) {
									adapter.reload(true);
								}
							}
						});
				return;
			}

			// Skips the quick login while a listener for ACTION_QUICK_LOGIN (4) is still
			// registered, so repeated taps start no second one. The callback removes the listener
			// when the result arrives.
			if (getListener(ACTION_QUICK_LOGIN) == null) {
				NdCallbackListener listener = new NdCallbackListener<Object>() {

					@Override
					public void callback(int code, Object t) {
						removeListeners(ACTION_QUICK_LOGIN);
						changeVisibleCount(false);
						if (code == 0) {
							PlatformFacade.getInstance().startMessageService();
							ActionReporter.putEntry(1, code);
							ControlCenterManager.resumeControlCenter();
						} else {
							// quick login with the saved sign failed, fall back to the regular login
							PlatformFacade.getInstance().loginWithAccount(getContext(),
									true, entry.getName(),
									new OnLoginProcessListener() {

										@Override
										public void finishLoginProcess(int result) {
											NdMiscCallbackListener.setOnLoginProcessListener(loginListener);
											ActionReporter.putEntry(1, result);
											if (result == 0) {
												ControlCenterManager.resumeControlCenter();
											} else if (adapter != null) {
												adapter.reload(true);
											}
										}
									});
						}
					}

				};
				changeVisibleCount(false);
				setListener(ACTION_QUICK_LOGIN, listener, true);
				changeVisibleCount(true);
				NdLoginConfig config = new NdLoginConfig();
				config.setAutoLogin(true);
				config.setSavePassword(true);
				config.setPassword(account.getSign());
				config.setUserName(account.getName());
				AccountManager.getInstance().loginWithListener(config, getContext(),
						listener, NdMiscCallbackListener.loginProcessListener);
			}
		}

		/**
		 * Sends the removal for this row's name. The RemoveAccountCallback, registered under
		 * ACTION_REMOVE_ACCOUNT (5), updates the list only on success.
		 */
		public void removeAccount() {
			String userName = entry.getName();
			RemoveAccountCallback callback = new RemoveAccountCallback(userName);
			changeVisibleCount(false);
			setListener(ACTION_REMOVE_ACCOUNT, callback, true);
			changeVisibleCount(true);
			AccountManager.getInstance().removeAccount(userName, getContext(),
					callback);
		}

		/**
		 * Only rows attached to accountList have holders, so those are collapsed with animation
		 * first. adapter.clearSelection then clears off-screen entries too. Clearing first would
		 * make the loop skip every holder, since it checks isSelected.
		 */
		public void toggleExpand() {
			if (entry.isSelected()) {
				collapse();
			} else {
				int count = accountList.getChildCount();
				for (int i = 0; i < count; ++i) {
					Object object = accountList.getChildAt(i).getTag();
					if (object != this && object instanceof AccountItemHolder) {
						AccountItemHolder holder = (AccountItemHolder) object;
						if (holder.entry.isSelected()) {
							holder.collapse();
						}
					}
				}
				adapter.clearSelection();
				expand();
			}
		}

		/**
		 * Shows the delete button before sliding it in, and marks the entry selected so a rebind
		 * keeps the row expanded.
		 */
		public void expand() {
			headerView.clearAnimation();
			headerView.startAnimation(expandAnim);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.clearAnimation();
			deleteButton.startAnimation(slideInAnim);
			entry.setSelected(true);
		}

		public void collapse() {
			headerView.clearAnimation();
			headerView.startAnimation(collapseAnim);
			deleteButton.clearAnimation();
			deleteButton.startAnimation(slideOutAnim);
			deleteButton.setVisibility(View.INVISIBLE);
			entry.setSelected(false);
		}

		@Override
		public void onClick(View view) {
			if (view == headerView) {
				toggleExpand();
			} else if (view == loginButton) {
				login();
			} else if (view == deleteButton) {
				removeAccount();
			}
		}

		View headerView;
		TextView nameText;
		View deleteButton;
		View detailPanel;
		View loginButton;

		AccountEntry entry;

	}

	/**
	 * On success, adapter.removeAccount drops both the row and the cache record. On failure, only
	 * an error toast shows and the row stays.
	 */
	class RemoveAccountCallback extends NdCallbackListener<Object> {

		public RemoveAccountCallback(String userName) {
			this.userName = userName;
		}

		@Override
		public void callback(int code, Object t) {
			changeVisibleCount(false);
			if (code == 0) {
				adapter.removeAccount(userName);
			} else {
				ToastHelper.showErrorToast(this, getContext(), code);
			}
		}

		private String userName;

	}

	public static void openAccountManager() {
		ControlCenterManager.openView(1015, null);
	}

	public AccountHistoryFrame(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.account_history_frame, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = false;
		needsReload = false;
		titleText = "";
		hasPanel = false;
		text = "";
		clickListener = null;
		showTitle = false;
		useScrollView = false;
	}

	/**
	 * adapter stays null until this runs, which is why refreshOrLogin, onLoad and the login
	 * callbacks check it.
	 */
	@Override
	protected void onViewCreated(View view) {
		closeButton = (Button) view.findViewById(ResourceIds.ViewIds.close_button);
		closeButton.setOnClickListener(this);

		editButton = (Button) view.findViewById(ResourceIds.ViewIds.edit_button);
		editButton.setText(ResourceIds.StringIds.account_edit);
		editButton.setOnClickListener(this);

		accountList = (ListView) view.findViewById(ResourceIds.ViewIds.account_list);
		adapter = new AccountAdapter();
		accountList.setAdapter(adapter);
	}

	/**
	 * With the history loaded, it only reloads the rows. Otherwise it fetches account names under
	 * ACTION_LOGIN (1), then reloads on code 0 or shows an error toast.
	 */
	private void refreshOrLogin() {
		if (AccountCache.isHistoryLoaded()) {
			if (adapter != null)
				adapter.reload(true);
		} else {
			NdCallbackListener callbackListener = new NdCallbackListener<ArrayList<String>>() {

				@Override
				public void callback(int code, ArrayList<String> t) {
					changeVisibleCount(false);
					if (code == 0) {
						adapter.reload(true);
					} else {
						ToastHelper.showErrorToast(this, getContext(), code);
					}
				}

			};
			changeVisibleCount(false);
			setListener(ACTION_LOGIN, callbackListener, true);
			changeVisibleCount(true);
			AccountManager.getInstance().getAccountNames(getContext(),
					callbackListener);
		}
	}

	/**
	 * refreshOrLogin is reached only when the history is not loaded, so it takes the fetch branch.
	 * The adapter reloads from the cache right away, and again when the fetch returns.
	 */
	@Override
	protected void onLoad(boolean needsReload, int processType) {
		if (needsReload) {
			if (!AccountCache.isHistoryLoaded()) {
				refreshOrLogin();
			}
		}
		if (adapter != null)
			adapter.reload(true);
	}

	/**
	 * The label comes from the adapter's state read back after the toggle: account_edit_done while
	 * editing, account_edit otherwise.
	 */
	@Override
	public void onClick(View view) {
		if (view == closeButton) {
			ControlCenterManager.refreshView(null);
		} else if (view == editButton) {
			boolean editMode = adapter.isEditMode();
			adapter.setEditMode(!editMode);
			editMode = adapter.isEditMode();
			editButton.setText(editMode ? ResourceIds.StringIds.account_edit_done
					: ResourceIds.StringIds.account_edit);
		}
	}

	private static final int ACTION_LOGIN = 1;
	private static final int ACTION_QUICK_LOGIN = ACTION_LOGIN + 3;
	private static final int ACTION_REMOVE_ACCOUNT = ACTION_QUICK_LOGIN + 1;

	private Button closeButton;
	private Button editButton;
	private ListView accountList;
	private AccountAdapter adapter;

}
