package standin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user, friend and message commands of the stand-in platform server (see
 * {@link PlatformServer}): user info (11, and 20 for many), portraits (13), app icons (14), object
 * icons (22), the friend list (306 by page, 315 whole), the app's friends (333) and players
 * (332), sending a message (411), the new message counts (405), template activities (407), the
 * third-party accounts to share to (38) and sharing to them (431), and the app's service provider
 * (461) the feedback page shows. It holds the users, friendships, players, icons, messages,
 * accounts and shares it was given or sent; the user asking is the session user of
 * {@link LoginCommands}.
 */
public class UserCommands {
	private static final String NO_ICON = "ffffffffffffffffffffffffffffffff";
	private final LoginCommands login;
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, List<String>> friends = new HashMap<String, List<String>>();
	private final Map<String, List<String>> players = new HashMap<String, List<String>>(); // app id -> uins
	private final Map<String, byte[]> icons = new HashMap<String, byte[]>(); // "portrait/uin", "app/id", "type/id"
	private final Map<String, List<String[]>> inbox = new HashMap<String, List<String[]>>(); // uin -> {from, content}
	private final Map<String, Integer> unreadSystemMessages = new HashMap<String, Integer>();
	private final List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();
	private final Map<String, Map<String, String>> thirdAccounts = new HashMap<String, Map<String, String>>(); // uin -> type -> name
	private final List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
	private final Map<String, Object> serviceProvider = new LinkedHashMap<String, Object>();
	private int nextMsgId = 1;

	public UserCommands(PlatformServer server, LoginCommands login) {
		this.login = login;
		final Map<String, String> canAdd = new HashMap<String, String>(); // uin -> add-friend permission (0, 1, 2)
		server.serve(10, new PlatformServer.Command() { // the session user's add-friend permission: CanAdd "-1" asks, a value sets it
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				if (request.get("CanAdd") != null && !"-1".equals(request.get("CanAdd"))) {
					canAdd.put(sessionUser(), (String) request.get("CanAdd"));
				}
				reply.put("CanAdd", canAdd.containsKey(sessionUser()) ? canAdd.get(sessionUser()) : "0");
				return 0;
			}
		});
		server.serve(11, new PlatformServer.Command() { // one user's info, the parts asked for
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, String> user = users.get(request.get("Uin"));
				if (user == null) {
					return 11001;
				}
				putUser(reply, user, request);
				return 0;
			}
		});
		server.serve(20, new PlatformServer.Command() { // the info of each known uin in the list
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> list = new ArrayList<Object>();
				for (String uin : String.valueOf(request.get("UinList")).split(",")) {
					if (users.containsKey(uin)) {
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						putUser(item, users.get(uin), request);
						list.add(item);
					}
				}
				reply.put("UserList", list);
				return 0;
			}
		});
		server.serve(13, new PlatformServer.Command() { // a user's portrait
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				return putIcon(reply, "portrait/" + request.get("Uin"), "PhotoData", users.containsKey(request.get("Uin")), 13001);
			}
		});
		server.serve(14, new PlatformServer.Command() { // an app's icon
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				return putIcon(reply, "app/" + request.get("AppId"), "IconData", false, 14001);
			}
		});
		server.serve(22, new PlatformServer.Command() { // the icon of an object of one type
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				return putIcon(reply, request.get("IconType") + "/" + request.get("IconId"), "IconData", false, 22001);
			}
		});
		server.serve(315, new PlatformServer.Command() { // the session user's whole friend list
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> list = new ArrayList<Object>();
				for (String uin : friendsOf(sessionUser())) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("Uin", uin);
					item.put("Comment", "");
					item.put("UpdateTime", "0");
					list.add(item);
				}
				reply.put("FriendList", list);
				return 0;
			}
		});
		server.serve(306, new PlatformServer.Command() { // friends by page, or all whose name holds UserName
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String name = String.valueOf(request.get("UserName"));
				List<String> found = new ArrayList<String>();
				for (String uin : friendsOf(sessionUser())) {
					if (users.get(uin).get("NickName").contains(name)) {
						found.add(uin);
					}
				}
				putPage(reply, "FriendList", name.length() > 0 ? found : page(found, request), found.size(), false);
				return 0;
			}
		});
		server.serve(333, new PlatformServer.Command() { // the session user's friends who play the app
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<String> found = new ArrayList<String>(friendsOf(sessionUser()));
				found.retainAll(playersOf(request.get("AppId")));
				putPage(reply, "FriendList", page(found, request), found.size(), false);
				return 0;
			}
		});
		server.serve(332, new PlatformServer.Command() { // the app's players other than the session user and friends
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<String> found = new ArrayList<String>(playersOf(request.get("AppId")));
				found.remove(sessionUser());
				found.removeAll(friendsOf(sessionUser()));
				putPage(reply, "UserList", page(found, request), found.size(), true);
				return 0;
			}
		});
		server.serve(411, new PlatformServer.Command() { // a message to a user: kept unread in the user's inbox
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String to = String.valueOf(request.get("FriendUin"));
				if (!users.containsKey(to)) {
					return 411001;
				}
				deliverMessage(sessionUser(), to, String.valueOf(request.get("Content")));
				reply.put("MsgId", String.valueOf(nextMsgId++));
				return 0;
			}
		});
		server.serve(405, new PlatformServer.Command() { // the session user's unread messages and system messages
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Integer system = unreadSystemMessages.get(sessionUser());
				reply.put("NewMsgCount", String.valueOf(messagesTo(sessionUser()).size()));
				reply.put("NewSysMsgCount", String.valueOf(system == null ? 0 : system));
				return 0;
			}
		});
		server.serve(407, new PlatformServer.Command() { // a template activity of the session user, kept
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Object> activity = new LinkedHashMap<String, Object>(request);
				activity.put("Uin", sessionUser());
				activities.add(activity);
				return 0;
			}
		});
		server.serve(38, new PlatformServer.Command() { // the third-party accounts the session user bound
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> list = new ArrayList<Object>();
				for (Map.Entry<String, String> account : thirdAccountsOf(sessionUser()).entrySet()) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("AccountType", Integer.valueOf(account.getKey()));
					item.put("AccountName", account.getValue());
					list.add(item);
				}
				reply.put("AccountList", list);
				return 0;
			}
		});
		server.serve(431, new PlatformServer.Command() { // a share to bound accounts (types "1,3"), kept
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				for (String type : String.valueOf(request.get("AccountType")).split(",")) {
					if (!thirdAccountsOf(sessionUser()).containsKey(type)) {
						return 431001;
					}
				}
				Map<String, Object> share = new LinkedHashMap<String, Object>(request);
				share.put("Uin", sessionUser());
				shares.add(share);
				return 0;
			}
		});
		server.serve(461, new PlatformServer.Command() { // the app's service provider, when one was given
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				reply.putAll(serviceProvider);
				return serviceProvider.isEmpty() ? 461001 : 0;
			}
		});
	}

	public void bindThirdAccount(String uin, int accountType, String accountName) {
		thirdAccountsOf(uin).put(String.valueOf(accountType), accountName);
	}

	/** The shares sent: AccountType, Content, ImageData (Base64) and the sender's Uin each. */
	public List<Map<String, Object>> getShares() {
		return shares;
	}

	public void setServiceProvider(String merchant, String servicePhone) {
		serviceProvider.put("Merchant", merchant);
		serviceProvider.put("ServicePhone", servicePhone);
	}

	public void addUser(String uin, String nickName, String sex, String province, String city, int age) {
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("Uin", uin);
		user.put("NickName", nickName);
		user.put("Sex", sex);
		user.put("Province", province);
		user.put("City", city);
		user.put("Age", String.valueOf(age));
		user.put("Point", "0");
		user.put("Emotion", "");
		users.put(uin, user);
	}

	public void addFriends(String uin, String friendUin) {
		friendsOf(uin).add(friendUin);
		friendsOf(friendUin).add(uin);
	}

	public void addPlayer(int appId, String uin) {
		playersOf(String.valueOf(appId)).add(uin);
	}

	/** Keeps a PNG: kind "portrait" (id = uin), "app" (id = app id) or an icon type number. */
	public String putIcon(String kind, String id, byte[] png) {
		icons.put(kind + "/" + id, png);
		return checkSum(kind + "/" + id);
	}

	public void deliverMessage(String from, String to, String content) {
		messagesTo(to).add(new String[] { from, content });
	}

	public void addSystemMessage(String to) {
		Integer count = unreadSystemMessages.get(to);
		unreadSystemMessages.put(to, count == null ? 1 : count + 1);
	}

	/** The messages kept for a user: {from, content} each. */
	public List<String[]> messagesTo(String uin) {
		if (!inbox.containsKey(uin)) {
			inbox.put(uin, new ArrayList<String[]>());
		}
		return inbox.get(uin);
	}

	/** The template activities sent: TemplateId, ParamList and the sender's Uin each. */
	public List<Map<String, Object>> getActivities() {
		return activities;
	}

	private String sessionUser() {
		return login.getSessionUser();
	}

	private List<String> friendsOf(String uin) {
		if (!friends.containsKey(uin)) {
			friends.put(uin, new ArrayList<String>());
		}
		return friends.get(uin);
	}

	private Map<String, String> thirdAccountsOf(String uin) {
		if (!thirdAccounts.containsKey(uin)) {
			thirdAccounts.put(uin, new LinkedHashMap<String, String>());
		}
		return thirdAccounts.get(uin);
	}

	private List<String> playersOf(Object appId) {
		if (!players.containsKey(String.valueOf(appId))) {
			players.put(String.valueOf(appId), new ArrayList<String>());
		}
		return players.get(String.valueOf(appId));
	}

	private void putUser(Map<String, Object> reply, Map<String, String> user, Map<String, Object> request) {
		reply.put("Uin", user.get("Uin"));
		if (!"0".equals(request.get("GetBaseInfo"))) {
			for (String key : new String[] { "NickName", "Sex", "Province", "City" }) {
				reply.put(key, user.get(key));
			}
		}
		if (!"0".equals(request.get("GetPoint"))) {
			reply.put("Point", user.get("Point"));
		}
		if (!"0".equals(request.get("GetEmotion"))) {
			reply.put("Emotion", user.get("Emotion"));
		}
		reply.put("CheckSum", checkSum("portrait/" + user.get("Uin")));
	}

	/** The held icon, or no data under the no-icon checksum when found is true, else the error. */
	private int putIcon(Map<String, Object> reply, String key, String dataName, boolean found, int error) {
		if (!icons.containsKey(key)) {
			if (!found) {
				return error;
			}
		} else {
			reply.put(dataName, Base64.getEncoder().encodeToString(icons.get(key)));
		}
		reply.put("CheckSum", checkSum(key));
		return 0;
	}

	/** The slice of PageNo (from 1) and PageSize. */
	private static List<String> page(List<String> all, Map<String, Object> request) {
		int size = Integer.parseInt(String.valueOf(request.get("PageSize")));
		int begin = Math.min(all.size(), Math.max(0, Integer.parseInt(String.valueOf(request.get("PageNo"))) - 1) * size);
		return all.subList(begin, Math.min(all.size(), begin + size));
	}

	/** Friends as "uin,nick,point,emotion,checksum,online", strangers as "uin,nick,sex,province,city,age,checksum". */
	private void putPage(Map<String, Object> reply, String listName, List<String> uins, int total, boolean strangers) {
		StringBuilder list = new StringBuilder();
		for (String uin : uins) {
			Map<String, String> user = users.get(uin);
			list.append(list.length() > 0 ? ";" : "").append(uin).append(',').append(user.get("NickName")).append(',');
			list.append(strangers ? user.get("Sex") + "," + user.get("Province") + "," + user.get("City") + "," + user.get("Age")
					: user.get("Point") + "," + user.get("Emotion"));
			list.append(',').append(checkSum("portrait/" + uin)).append(strangers ? "" : ",0");
		}
		reply.put(listName, list.toString());
		reply.put("TotalCount", String.valueOf(total));
	}

	private String checkSum(String key) {
		if (!icons.containsKey(key)) {
			return NO_ICON;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(icons.get(key))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
