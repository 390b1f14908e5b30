package standin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The log-in commands of the stand-in platform server (see {@link PlatformServer}): the device
 * handshake (1), account log-in (2 and 91), the device's account list (92), guest registration
 * (23), account registration (25) with a free name to offer (26), log-out (100) and the
 * third-party platforms the log-in page offers (39: none), the session account's new password (5)
 * and the app's name it was given with the phone flag (16: a phone number when the device sent its
 * IMSI). It keeps the accounts and guests it made or was given, which accounts logged in on this
 * device, and the one session the client holds. Keys are the tokens the client writes on the wire.
 */
public class LoginCommands {
	private final PlatformServer server;
	private final Map<String, String[]> accounts = new HashMap<String, String[]>(); // name -> password, uin, nickname
	private final Map<String, String> guests = new HashMap<String, String>(); // uin -> nickname
	private final List<String> deviceAccounts = new ArrayList<String>();
	private int nextUin = 10001;
	private String sessionId;
	private String sessionUser;
	private String appName;

	public LoginCommands(PlatformServer server) {
		this.server = server;
		server.serve(1, new PlatformServer.Command() { // handshake: a new session for this device
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				sessionId = Long.toHexString(System.nanoTime());
				sessionUser = null;
				reply.put("AC9A8C8C969091B69B", sessionId.substring(0, 6));
				reply.put("AC9A8D899A8DAB96929A", sessionId);
				reply.put("AC9A8D89969C9AAF9790919A", sign(sessionId, "key"));
				reply.put("BE8F8FB19E929A", "");
				return 0;
			}
		});
		server.serve(2, new PlatformServer.Command() { // log-in with a password, or with the sign it gave (auto log-in "1")
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String name = (String) request.get("AA8C9A8DB19E929A");
				String[] account = accounts.get(name);
				String given = (String) request.get("AF5435817EC7C352");
				boolean bySign = "1".equals(request.get("BE8A8B90B390989691"));
				if (sessionId == null) {
					return 2;
				}
				if (account == null || !(bySign ? sign(name, account[0]) : account[0]).equals(given)) {
					reply.put("AD9A8C8A938BBC909B9A", bySign ? "-114" : "-104"); // refused: password, or the sign
					return 0;
				}
				logIn(name);
				reply.put("AA9691", account[1]);
				reply.put("AA8C9A8DB19E929A", name);
				reply.put("B1969C94B19E929A", account[2]);
				reply.put("AF9E86AA8C9A8DB19E929A", name);
				reply.put("BECDFEA2CE029A3C73F369918F", sign(name, account[0]));
				reply.put("AC9A8C8C969091B69B", account[1]);
				return 0;
			}
		});
		server.serve(91, new PlatformServer.Command() { // plain log-in: ResultCode 0 and the user, or 91001
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String name = (String) request.get("UserName");
				String[] account = accounts.get(name);
				if (account == null || !account[0].equals(request.get("Password"))) {
					return 91001;
				}
				logIn(name);
				putUser(reply, name, account);
				return 0;
			}
		});
		server.serve(92, new PlatformServer.Command() { // names that logged in on this device
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				StringBuilder names = new StringBuilder();
				for (String name : deviceAccounts) {
					names.append(names.length() > 0 ? "," : "").append(name);
				}
				reply.put("BE9C9C908A918BB3968C8B", names.toString());
				return 0;
			}
		});
		server.serve(23, new PlatformServer.Command() { // the guest of the uin sent, or a new one
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String uin = number(request.get("GuestUin"));
				if (!guests.containsKey(uin)) {
					uin = String.valueOf(nextUin++);
					guests.put(uin, "游客" + uin);
				}
				sessionUser = uin;
				reply.put("Uin", uin);
				reply.put("NickName", guests.get(uin));
				reply.put("SessionId", sessionId == null ? uin : sessionId);
				return 0;
			}
		});
		server.serve(25, new PlatformServer.Command() { // a new account, taking over the guest's uin when one registers
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String name = (String) request.get("UserName");
				if (name == null || accounts.containsKey(name)) {
					return 25001;
				}
				String guest = number(request.get("GuestUin"));
				String uin = guests.remove(guest) != null ? guest : String.valueOf(nextUin++);
				String nick = (String) request.get("NickName");
				String[] account = { (String) request.get("Password"), uin, nick == null || nick.length() == 0 ? name : nick };
				accounts.put(name, account);
				logIn(name);
				putUser(reply, name, account);
				return 0;
			}
		});
		server.serve(39, new PlatformServer.Command() { // third-party platforms to log in with: it holds none
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				reply.put("ThirdPlatformList", new ArrayList<Object>());
				reply.put("HasAttention", "0");
				return 0;
			}
		});
		server.serve(26, new PlatformServer.Command() { // an account name no one has yet
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String name = "user" + nextUin;
				for (int n = nextUin; accounts.containsKey(name); n++) {
					name = "user" + n;
				}
				reply.put("UserName", name);
				return 0;
			}
		});
		server.serve(5, new PlatformServer.Command() { // the session account's password becomes NewPassword
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				for (Map.Entry<String, String[]> account : accounts.entrySet()) {
					if (account.getValue()[1].equals(sessionUser)) {
						account.getValue()[0] = (String) request.get("NewPassword");
						server.addAccount(account.getKey(), account.getValue()[0]);
						return 0;
					}
				}
				return 5001;
			}
		});
		server.serve(16, new PlatformServer.Command() { // the app's name, and whether the device has a phone number
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				if (appName == null) {
					return 16001;
				}
				reply.put("AppName", appName);
				String imsi = (String) request.get("IMSI");
				reply.put("HasPhoneNum", imsi == null || imsi.length() == 0 ? "0" : "1");
				return 0;
			}
		});
		server.serve(100, new PlatformServer.Command() { // log-out: the session ends
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				sessionId = null;
				sessionUser = null;
				return 0;
			}
		});
	}

	public void addAccount(String name, String password, String nickName) {
		accounts.put(name, new String[] { password, String.valueOf(nextUin++), nickName });
		server.addAccount(name, password);
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/** The account or guest uin the client's session belongs to, or null. */
	public String getSessionUser() {
		return sessionUser;
	}

	/** The nickname of an account or guest uin, or null. */
	public String getNickName(String uin) {
		for (String[] account : accounts.values()) {
			if (account[1].equals(uin)) {
				return account[2];
			}
		}
		return guests.get(uin);
	}

	private void logIn(String name) {
		sessionUser = accounts.get(name)[1];
		deviceAccounts.remove(name);
		deviceAccounts.add(0, name);
	}

	private void putUser(Map<String, Object> reply, String name, String[] account) {
		reply.put("Uin", account[1]);
		reply.put("UserName", name);
		reply.put("NickName", account[2]);
		reply.put("AutoLoginSign", sign(name, account[0]));
		reply.put("CheckSum", sign(account[1], "portrait"));
	}

	private static String number(Object value) {
		return value == null ? "0" : String.valueOf(value);
	}

	private static String sign(String name, String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((name + ":" + password).getBytes("utf-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
