package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdVirtualCurrencyBalance;

/**
 * What the pay screens read of the logged-in user: the pay account and the balances fetched
 * before a payment. Cleared at log-in and log-out.
 */
public class UserManager {
	private static UserManager instance;
	private String payAccount;
	private NdVirtualCurrencyBalance currencyBalance;
	private Double balance;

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
