/*
 * Keeps a list of username/password accounts in memory and stores it as JSON in a private app
 * file. The constructor loads the file once. put, addOrReplace, remove, removeByKey and clear
 * change only the in-memory list, so save must be called for changes to reach the file. The file
 * holds an object whose "array" key lists the accounts in order, with the most recently put
 * account first.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFile {
	
	private static final String ACCOUNT_FILE = "nd_pref_account_140211";
	
	/**
	 * Holds the accounts in display order; getAccounts returns this same list, so edits made
	 * through it are saved too.
	 */
	private Vector<Account> accounts = new Vector<Account>(11);
	
	public AccountFile(Context ctx) {
		load(ctx);
	}
	
	/**
	 * Reads the whole stream into a growing buffer and decodes it as UTF-8; for a 2500-byte file
	 * the buffer grows 1024 → 2048 → 3072 and pos ends at 2500.
	 */
	private static String readStream(InputStream is) throws IOException {
		byte[] buf = new byte[1024];
		int pos = 0;
		int nr;
		while ((nr = is.read(buf, pos, buf.length - pos)) != -1) {
			pos += nr;
			// The buffer is enlarged as soon as it is full, because a read with zero length
			// returns 0 rather than -1 and the loop would never end.
			if (buf.length == pos) {
				byte[] tmp = new byte[buf.length + 1024];
				System.arraycopy(buf, 0, tmp, 0, buf.length);
				buf = tmp;
			}
		}
		return new String(buf, 0, pos, "UTF-8");
	}
	
	/**
	 * A missing "array" key leaves the list empty; a malformed entry throws and stops the loop,
	 * keeping the accounts already added.
	 */
	private void loadFromJson(JSONObject jobj) throws JSONException {
		JSONArray jarray = jobj.optJSONArray("array");
		if (jarray == null)
			return;
		
		for (int i = 0, n = jarray.length(); i < n; ++i) {
			JSONObject jitem = jarray.getJSONObject(i);
			Account acct = new Account(jitem);
			accounts.add(acct);
		}
	}
	
	private void load(Context ctx) {
		try {
			// Clearing first means a missing or unreadable file gives an empty list; every
			// exception below is caught and ignored.
			accounts.clear();
			
			FileInputStream fs = ctx.openFileInput(ACCOUNT_FILE);
			String jstr = readStream(fs);
			fs.close();
			
			JSONObject jobj = new JSONObject(jstr);
			loadFromJson(jobj);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		}
	}
	
	private JSONObject toJson() throws JSONException {
		JSONArray jarray = new JSONArray();
		for (Account acct : accounts) {
			jarray.put(acct.toJson());
		}
		JSONObject jobj = new JSONObject();
		jobj.put("array", jarray);
		return jobj;
	}
	
	/**
	 * Returns the first account whose verifyName gives a non-null result for this name, or null if
	 * none does.
	 */
	public Account find(String username) {
		for (Account acct : accounts) {
			if (acct.verifyName(username) != null)
				return acct;
		}
		return null;
	}
	
	public List<Account> getAccounts() {
		return accounts;
	}
	
	public void save(Context ctx) {
		
		try {
			JSONObject jobj = toJson();
			String jdata = jobj.toString();
			// MODE_PRIVATE replaces the file's whole content; failures are ignored and not
			// reported to the caller.
			FileOutputStream fs = ctx.openFileOutput(ACCOUNT_FILE, Context.MODE_PRIVATE);
			fs.write(jdata.getBytes("UTF-8"));
			fs.close();
		} catch (FileNotFoundException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		} catch (IOException e) {
		}
	}
	
	/**
	 * Drops any entry that find matches by the new account's name, then puts the new account at
	 * the front; always returns true.
	 */
	public boolean addOrReplace(Account acct) {
		Account oldAcct = find(acct.getName());
		if (oldAcct != null)
			accounts.remove(oldAcct);
		accounts.add(0, acct);
		return true;
	}
	
	/**
	 * Returns false only for a null or empty username; a null password is stored as an empty
	 * string.
	 */
	public boolean put(String username, String password) {
		if (TextUtils.isEmpty(username))
			return false;
		
		if (password == null)
			password = "";
		
		Account oldAcct = find(username);
		if (oldAcct != null)
			accounts.remove(oldAcct);
		accounts.add(0, new Account(username, password));
		return true;
	}
	
	public boolean clear() {
		// True when at least one account was present before clearing.
		boolean result = accounts.size() != 0;
		accounts.clear();
		return result;
	}
	
	public boolean remove(Account acct) {
		return accounts.remove(acct);
	}
	
	/**
	 * Returns false when find matches no account.
	 */
	public boolean removeByKey(String username) {
		Account acct = find(username);
		if (acct == null)
			return false;
		return accounts.remove(acct);
	}
}
