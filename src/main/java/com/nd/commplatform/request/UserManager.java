package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;

import java.util.List;

/**
 * What the screens read of the logged-in user: the user info, the pay account and the balances
 * fetched before a payment. Cleared at log-in and log-out.
 */
public class UserManager {
	private static UserManager instance;
	private String payAccount;
	private NdVirtualCurrencyBalance currencyBalance;
	private Double balance;
	private NdUserInfo userInfo;
	private NdThirdAccountTypeInfo accountType;
	private String shownMessage;

	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public void clear() {
		payAccount = null;
		currencyBalance = null;
		balance = null;
		userInfo = null;
		accountType = null;
	}

	/**
	 * The balance in the app's virtual currency: the one kept when useCached and there is one,
	 * else fetched and kept.
	 */
	public void getVirtualCurrencyBalance(Context context, final NdCallbackListener<NdVirtualCurrencyBalance> listener, boolean useCached) {
		if (useCached && currencyBalance != null) {
			listener.callback(0, currencyBalance);
			return;
		}
		AccountManager.getInstance().getVirtualCurrencyBalance(context, new NdCallbackListener<NdVirtualCurrencyBalance>() {
			@Override
			public void callback(int code, NdVirtualCurrencyBalance balance) {
				if (code == 0) {
					currencyBalance = balance;
				}
				listener.callback(code, balance);
			}
		});
	}

	/**
	 * True when this message was shown already; otherwise it is kept as shown.
	 */
	public boolean checkMessage(String message) {
		if (message.equals(shownMessage)) {
			return true;
		}
		shownMessage = message;
		return false;
	}

	/**
	 * The third-party account type the user registered with.
	 */
	public void saveAccountType(NdThirdAccountTypeInfo accountType) {
		this.accountType = accountType;
	}

	public NdUserInfo getUserInfo() {
		return userInfo;
	}

	public void cacheUserInfo(NdUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Fetches the logged-in user's info (base info, points and emotion) and keeps it.
	 */
	public void fetchUserInfo(final NdCallbackListener<NdUserInfo> listener, Context context) {
		AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getLoginUin(), 7, context, new NdCallbackListener<NdUserInfo>() {
			@Override
			public void callback(int code, NdUserInfo info) {
				if (code == 0) {
					userInfo = info;
				}
				listener.callback(code, info);
			}
		});
	}

	public void getModuleSwitches(Context context, NdCallbackListener<List<NdModuleSwitchInfo>> listener) {
		AccountManager.getInstance().getModuleSwitch(AccountManager.getInstance().getAppId(), context, listener);
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	public String getPayAccount() {
		return payAccount;
	}

	public void setCurrencyBalance(NdVirtualCurrencyBalance currencyBalance) {
		this.currencyBalance = currencyBalance;
	}

	public NdVirtualCurrencyBalance getCurrencyBalance() {
		return currencyBalance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public Double getBalance() {
		return balance;
	}
}
