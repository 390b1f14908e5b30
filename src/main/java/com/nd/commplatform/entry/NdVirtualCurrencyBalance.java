/*
 * Holds one balance as a double together with the virtual currency it is counted in. The balance
 * starts at 0 and the currency at null.
 */
package com.nd.commplatform.entry;

public class NdVirtualCurrencyBalance {
	private double balance;
	private NdVirtualCurrency currency;

	public double getBalance() {
		return balance;
	}

	public NdVirtualCurrency getCurrency() {
		return currency;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setCurrency(NdVirtualCurrency currency) {
		this.currency = currency;
	}

}
