package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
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
