/*
 * Holds process-wide pay state in static fields: a map of pending integer results keyed by entry
 * code, plus one buy callback and the result object to pass to it. Callers record values with
 * putEntry and set the callback and result, then fireCallback hands each one out once and clears
 * it. Every method accepts a null map, and putEntry creates the map on first use.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;

public final class ActionReporter {
	public static final int PAY_TYPE_1 = 0x1;
	public static final int PAY_TYPE_2 = 0x2;
	public static final int PAY_TYPE_3 = 0x3;
	
	/**
	 * Null until the first putEntry and again after clearAll. putEntry always stores a non-null
	 * PayEntry, so hasEntry can test get() against null.
	 */
	private static HashMap<Integer, PayEntry> pendingEntries = null;
	private static NdCallbackListener<NdVirtualPayResult> callback = null;
	private static NdVirtualPayResult result = null;
	
	public static void clearAll() {
		reset();
		if (pendingEntries != null) {
			pendingEntries.clear();
			pendingEntries = null;
		}
	}
	
	public static void removeEntry(int entryKey) {
		if (pendingEntries != null) {
			pendingEntries.remove(entryKey);
		}
	}
	
	public static void putEntry(int entryKey, int entryVal) {
		if (pendingEntries == null) {
			pendingEntries = new HashMap<Integer, PayEntry>();
		}
		
		pendingEntries.remove(entryKey);
		pendingEntries.put(entryKey, new PayEntry(entryKey, entryVal));
	}
	
	public static void setCallback(NdCallbackListener<NdVirtualPayResult> cb) {
		callback = cb;
	}
	
	public static void setResult(NdVirtualPayResult r) {
		result = r;
	}
	
	public static void reset() {
		callback = null;
		result = null;
	}
	
	public static void discardEntry(int key) {
		if (pendingEntries != null) {
			pendingEntries.remove(key);
		}
	}
	
	/**
	 * Tells the listeners the results still pending: the log-in result (entry 1), then the pay
	 * result (entry 2), to the buy callback or else to the pay process listener.
	 */
	public static void fireCallback() {
		if (hasEntry(1)) {
			int loginResult = getEntryValue(1);
			removeEntry(1);
			NdMiscCallbackListener.notifyLoginResult(loginResult);
		}
		// Copied to locals before reset, so the callback and result are cleared even when no pay
		// entry is pending. A callback set without a PAY_TYPE_2 entry is dropped without being
		// called.
		NdCallbackListener<NdVirtualPayResult> callback = ActionReporter.callback;
		NdVirtualPayResult result = ActionReporter.result;
		
		reset();
		
		if (callback != null) {
			if (hasEntry(PAY_TYPE_2)) {
				int val = getEntryValue(PAY_TYPE_2);
				removeEntry(PAY_TYPE_2);
				
				callback.callback(val, result);
			}
		} else if (hasEntry(PAY_TYPE_2) && NdMiscCallbackListener.payProcessListener != null) {
			int val = getEntryValue(PAY_TYPE_2);
			removeEntry(PAY_TYPE_2);
			NdMiscCallbackListener.payProcessListener.finishPayProcess(val);
		}
	}
	
	public static boolean hasEntry(int entryKey) {
		return ((pendingEntries != null) && (pendingEntries.get(entryKey) != null));
	}
	
	/**
	 * Returns 0 both for a missing entry and for a stored 0, so callers check hasEntry first.
	 */
	public static int getEntryValue(int entryKey) {
		if (pendingEntries == null) {
			return 0;
		}
		
		PayEntry entry = pendingEntries.get(entryKey);
		return (entry == null) ? 0 : entry.value;
	}
}
