package standin;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user, friend and message commands of the stand-in platform server (see {@link
 * PlatformServer}): the add-friend permission (10), user info (11, and 20 for many), portraits
 * (13), app icons (14), object icons (22), the emotion (9), the friend list (306 by page, 315
 * whole), a user's friends (308), adding (305) and deleting (307) a friend, the app's friends
 * (333), friends to invite (334) and the invitation (311), the app's players (332), strangers
 * searched (304) and near (309), dynamics (402), sending a message (411), the users messaged
 * (412), a chat (413), system messages (421), the unread counts (405), template activities (407),
 * the third-party accounts to share to (38) and sharing to them (431), and the app's service
 * provider (461) the feedback page shows. It holds the users (the accounts and guests of {@link
 * LoginCommands} among them), friendships, players, icons, messages, dynamics, invitations,
 * accounts and shares it was given or sent; the user asking is the session user of {@link
 * LoginCommands}.
 */
public class UserCommands {
	private static final String NO_ICON = "ffffffffffffffffffffffffffffffff";
	private final LoginCommands login;
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, List<String>> friends = new HashMap<String, List<String>>();
	private final Map<String, List<String>> players = new HashMap<String, List<String>>(); // app id -> uins
	private final Map<String, byte[]> icons = new HashMap<String, byte[]>(); // "portrait/uin", "app/id", "type/id"
	private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>(); // Uin (from), To, State "0" unread
	private final List<Map<String, Object>> systemMessages = new ArrayList<Map<String, Object>>(); // To, AppId, Sender, State
	private final List<Map<String, Object>> dynamics = new ArrayList<Map<String, Object>>(); // Owner, Type
	private final List<Map<String, Object>> invitations = new ArrayList<Map<String, Object>>();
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
				Map<String, String> user = user(request.get("Uin"));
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
					if (user(uin) != null) {
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						putUser(item, user(uin), request);
						list.add(item);
					}
				}
				reply.put("UserList", list);
				return 0;
			}
		});
		server.serve(13, new PlatformServer.Command() { // a user's portrait
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				return putIcon(reply, "portrait/" + request.get("Uin"), "PhotoData", user(request.get("Uin")) != null, 13001);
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
					if (user(uin).get("NickName").contains(name)) {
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
				if (user(to) == null) {
					return 411001;
				}
				reply.put("MsgId", deliverMessage(sessionUser(), to, String.valueOf(request.get("Content"))));
				return 0;
			}
		});
		server.serve(405, new PlatformServer.Command() { // the session user's unread messages and system messages
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				reply.put("NewMsgCount", String.valueOf(unread(messages)));
				reply.put("NewSysMsgCount", String.valueOf(unread(systemMessages)));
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
		server.serve(9, new PlatformServer.Command() { // the session user's emotion
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				if (user(sessionUser()) == null) {
					return 9001;
				}
				user(sessionUser()).put("Emotion", String.valueOf(request.get("Emotion")));
				return 0;
			}
		});
		server.serve(304, new PlatformServer.Command() { // strangers of the age range, sex ("0" or "": any) and place sent
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<String> found = new ArrayList<String>();
				for (String uin : strangers()) {
					Map<String, String> user = users.get(uin);
					int age = Integer.parseInt(user.get("Age"));
					if (age >= number(request.get("AgeBegin"), 0) && age <= number(request.get("AgeEnd"), Integer.MAX_VALUE)
							&& matches(request, user, "Sex") && matches(request, user, "Province") && matches(request, user, "City")) {
						found.add(uin);
					}
				}
				putPage(reply, "UserList", page(found, request), found.size(), true);
				return 0;
			}
		});
		server.serve(309, new PlatformServer.Command() { // strangers near the session user: those of its province
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<String> found = new ArrayList<String>();
				for (String uin : strangers()) {
					if (users.get(uin).get("Province").equals(user(sessionUser()).get("Province"))) {
						found.add(uin);
					}
				}
				putPage(reply, "FriendList", page(found, request), found.size(), true);
				return 0;
			}
		});
		server.serve(305, new PlatformServer.Command() { // a friend added at once (RequestResult 1), or 2 when already one
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String friend = String.valueOf(request.get("FriendUin"));
				if (user(friend) == null) {
					return 305001;
				}
				boolean already = friendsOf(sessionUser()).contains(friend);
				if (!already) {
					addFriends(sessionUser(), friend);
				}
				reply.put("RequestResult", already ? "2" : "1");
				return 0;
			}
		});
		server.serve(307, new PlatformServer.Command() { // a friend removed, on both sides
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				friendsOf(sessionUser()).remove(String.valueOf(request.get("FriendUin")));
				friendsOf(String.valueOf(request.get("FriendUin"))).remove(sessionUser());
				return 0;
			}
		});
		server.serve(308, new PlatformServer.Command() { // a user's friends by page
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<String> found = friendsOf(String.valueOf(request.get("FriendUin")));
				putPage(reply, "FriendList", page(found, request), found.size(), false);
				return 0;
			}
		});
		server.serve(334, new PlatformServer.Command() { // the session user's friends to invite: those not playing the app
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<String> found = new ArrayList<String>(friendsOf(sessionUser()));
				found.removeAll(playersOf(request.get("AppId")));
				putPage(reply, "FriendList", page(found, request), found.size(), false);
				return 0;
			}
		});
		server.serve(311, new PlatformServer.Command() { // an invitation to the uins ("1,2") with its note, kept
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Object> invitation = new LinkedHashMap<String, Object>(request);
				invitation.put("Uin", sessionUser());
				invitations.add(invitation);
				return 0;
			}
		});
		server.serve(402, new PlatformServer.Command() { // a user's dynamics, or with no FriendUin the session user's friends', newest first
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String uin = String.valueOf(request.get("FriendUin"));
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> dynamic : newestFirst(dynamics, null, null)) {
					if (uin.length() > 0 ? dynamic.get("Owner").equals(uin) : friendsOf(sessionUser()).contains(dynamic.get("Owner"))) {
						found.add(dynamic);
					}
				}
				putMsgList(reply, found, request);
				return 0;
			}
		});
		server.serve(412, new PlatformServer.Command() { // the users the session user has messages with, the newest message and unread count of each
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<Object, Map<String, Object>> newest = new LinkedHashMap<Object, Map<String, Object>>();
				for (Map<String, Object> message : newestFirst(messages, null, null)) {
					Object with = message.get("Uin").equals(sessionUser()) ? message.get("To") : message.get("To").equals(sessionUser()) ? message.get("Uin") : null;
					if (with != null && !newest.containsKey(with)) {
						newest.put(with, new LinkedHashMap<String, Object>(message));
						newest.get(with).put("Uin", with);
						newest.get(with).put("NickName", user(with).get("NickName"));
						newest.get(with).put("CheckSum", checkSum("portrait/" + with));
						newest.get(with).put("NewCount", 0);
					}
					if (with != null && message.get("To").equals(sessionUser()) && "0".equals(message.get("State"))) {
						newest.get(with).put("NewCount", (Integer) newest.get(with).get("NewCount") + 1);
					}
				}
				putMsgList(reply, new ArrayList<Map<String, Object>>(newest.values()), request);
				return 0;
			}
		});
		server.serve(413, new PlatformServer.Command() { // the messages between the session user and FriendUin, newest first; the friend's listed are read now
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String with = String.valueOf(request.get("FriendUin"));
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> message : newestFirst(messages, null, null)) {
					if (message.get("Uin").equals(with) && message.get("To").equals(sessionUser())
							|| message.get("Uin").equals(sessionUser()) && message.get("To").equals(with)) {
						found.add(message);
					}
				}
				putMsgList(reply, found, request);
				for (Map<String, Object> message : page(found, request)) {
					message.put("State", message.get("Uin").equals(with) ? "1" : message.get("State"));
				}
				return 0;
			}
		});
		server.serve(421, new PlatformServer.Command() { // the session user's system messages, newest first; those listed are read now
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Map<String, Object>> found = newestFirst(systemMessages, "To", sessionUser());
				for (Map<String, Object> message : found) {
					message.put("CheckSum", checkSum("app/" + message.get("AppId")));
				}
				putMsgList(reply, found, request);
				for (Map<String, Object> message : page(found, request)) {
					message.put("State", "1");
				}
				return 0;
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
		user.put("TrueName", "");
		user.put("BornYear", "");
		user.put("BornMonth", "");
		user.put("BornDay", "");
		users.put(uin, user);
	}

	public void setTrueNameAndBirthday(String uin, String trueName, int year, int month, int day) {
		user(uin).put("TrueName", trueName);
		user(uin).put("BornYear", String.valueOf(year));
		user(uin).put("BornMonth", String.valueOf(month));
		user(uin).put("BornDay", String.valueOf(day));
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

	/** Keeps the message unread for the user it is to and hands back its id. */
	public String deliverMessage(String from, String to, String content) {
		messages.add(record(content, "Uin", from, "To", to, "State", "0"));
		return (String) messages.get(messages.size() - 1).get("MsgId");
	}

	/** Keeps a system message unread for the user, sent by the app (its id and name). */
	public void addSystemMessage(String to, int appId, String sender, String content) {
		systemMessages.add(record(content, "To", to, "AppId", appId, "Sender", sender, "State", "0"));
	}

	/** Keeps a dynamic of the user, of a type the client draws (1 with users, 2 plain...). */
	public void addDynamic(String uin, int type, String content) {
		dynamics.add(record(content, "Owner", uin, "Type", type));
	}

	/** The messages kept for a user, newest first: MsgId, Content, SendTime, Uin (from), To and State each. */
	public List<Map<String, Object>> messagesTo(String uin) {
		return newestFirst(messages, "To", uin);
	}

	/** The invitations sent: UinList, Note and the sender's Uin each. */
	public List<Map<String, Object>> getInvitations() {
		return invitations;
	}

	/** The template activities sent: TemplateId, ParamList and the sender's Uin each. */
	public List<Map<String, Object>> getActivities() {
		return activities;
	}

	private String sessionUser() {
		return login.getSessionUser();
	}

	/** The user of the uin; an account or guest of LoginCommands is known from its first ask on. */
	private Map<String, String> user(Object uin) {
		String nickName = login.getNickName(String.valueOf(uin));
		if (!users.containsKey(uin) && nickName != null) {
			addUser(String.valueOf(uin), nickName, "0", "", "", 0);
		}
		return users.get(uin);
	}

	/** The users known other than the session user and its friends. */
	private List<String> strangers() {
		List<String> found = new ArrayList<String>(users.keySet());
		found.remove(sessionUser());
		found.removeAll(friendsOf(sessionUser()));
		return found;
	}

	/** Whether the user has the value sent under key; none sent, or sex "0", matches every user. */
	private static boolean matches(Map<String, Object> request, Map<String, String> user, String key) {
		String wanted = request.get(key) == null ? "" : String.valueOf(request.get(key));
		return wanted.length() == 0 || key.equals("Sex") && wanted.equals("0") || wanted.equals(user.get(key));
	}

	private static int number(Object value, int none) {
		return value == null || String.valueOf(value).length() == 0 ? none : Integer.parseInt(String.valueOf(value));
	}

	/** A message, system message or dynamic: its id, content and send time, then the fields given as key, value. */
	private Map<String, Object> record(String content, Object... fields) {
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("MsgId", String.valueOf(nextMsgId++));
		record.put("Content", content);
		record.put("SendTime", now());
		for (int i = 0; i < fields.length; i += 2) {
			record.put((String) fields[i], fields[i + 1]);
		}
		return record;
	}

	/** The records whose key holds the value (all of them when key is null), newest first. */
	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> records, String key, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (int i = records.size() - 1; i >= 0; i--) {
			if (key == null || records.get(i).get(key).equals(value)) {
				found.add(records.get(i));
			}
		}
		return found;
	}

	/** How many of the records to the session user are unread. */
	private int unread(List<Map<String, Object>> records) {
		int unread = 0;
		for (Map<String, Object> record : newestFirst(records, "To", sessionUser())) {
			unread += "0".equals(record.get("State")) ? 1 : 0;
		}
		return unread;
	}

	/** The page asked for of the records as MsgList (copies, as they are now), with the TotalCount of all. */
	private static void putMsgList(Map<String, Object> reply, List<Map<String, Object>> records, Map<String, Object> request) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> record : page(records, request)) {
			list.add(new LinkedHashMap<String, Object>(record));
		}
		reply.put("MsgList", list);
		reply.put("TotalCount", String.valueOf(records.size()));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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
			for (String key : new String[] { "NickName", "BornYear", "BornMonth", "BornDay", "Sex", "Province", "City", "TrueName" }) {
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
	private static <T> List<T> page(List<T> all, Map<String, Object> request) {
		int size = Integer.parseInt(String.valueOf(request.get("PageSize")));
		int begin = Math.min(all.size(), Math.max(0, Integer.parseInt(String.valueOf(request.get("PageNo"))) - 1) * size);
		return all.subList(begin, Math.min(all.size(), begin + size));
	}

	/** Friends as "uin,nick,point,emotion,checksum,online", strangers as "uin,nick,sex,province,city,age,checksum". */
	private void putPage(Map<String, Object> reply, String listName, List<String> uins, int total, boolean strangers) {
		StringBuilder list = new StringBuilder();
		for (String uin : uins) {
			Map<String, String> user = user(uin);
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
