package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The leaderboard, achievement and app promotion commands of the stand-in platform server (see
 * {@link PlatformServer}): scores submitted (501), the boards of an app (502), a page of ranks on
 * a board (503), achievements unlocked (510) and listed for a user (511), promoted apps (1001),
 * promotions started (1002), awards earned (1003), award conditions reached (1004) and an app's
 * promotion text (1005). It keeps the boards, achievements and promotions it is given, each
 * player's best score per board, the achievements each player unlocked and the promotions each
 * player started and finished. The player is the one the log-in commands hold the session for;
 * it ranks every player on a board by best score, whatever the user type and sub type asked.
 */
public class RankCommands {
	/** The code the client reads for a board that does not exist. */
	public static final int NO_SUCH_BOARD = -19001;

	private final LoginCommands login;
	private final Map<String, Map<String, String>> boards = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, Map<String, String>>> scores = new LinkedHashMap<String, Map<String, Map<String, String>>>(); // board -> uin -> score
	private final Map<String, Map<String, String>> achievements = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, Map<String, String>>> unlocked = new LinkedHashMap<String, Map<String, Map<String, String>>>(); // uin -> achievement -> unlock
	private final Map<String, Map<String, Object>> promotions = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Set<String>> started = new LinkedHashMap<String, Set<String>>(); // uin -> app ids
	private final Map<String, List<String>> awarded = new LinkedHashMap<String, List<String>>(); // uin -> app ids

	public RankCommands(PlatformServer server, LoginCommands login) {
		this.login = login;
		server.serve(501, new PlatformServer.Command() { // scores: each board keeps the player's best
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Map<String, Object>> list = list(request.get("LeaderBoardList"));
				for (Map<String, Object> entry : list) {
					if (!boards.containsKey(entry.get("LeaderBoardId"))) {
						return NO_SUCH_BOARD;
					}
				}
				String uin = player();
				for (Map<String, Object> entry : list) {
					Map<String, Map<String, String>> board = scores.get(entry.get("LeaderBoardId"));
					long score = number(entry.get("CurrentScore"));
					Map<String, String> held = board.get(uin);
					if (held == null || Long.parseLong(held.get("Score")) < score) {
						held = new LinkedHashMap<String, String>();
						held.put("Uin", uin);
						held.put("Score", String.valueOf(score));
						held.put("UpdateTime", now());
						if (entry.get("DisplayText") != null) {
							held.put("DisplayText", (String) entry.get("DisplayText"));
						}
						board.put(uin, held);
					}
				}
				return 0;
			}
		});
		server.serve(502, new PlatformServer.Command() { // the boards of the app
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> list = new ArrayList<Object>();
				for (Map<String, String> board : boards.values()) {
					if (board.get("AppId").equals(request.get("AppId"))) {
						Map<String, String> entry = new LinkedHashMap<String, String>(board);
						entry.remove("AppId");
						list.add(entry);
					}
				}
				reply.put("LeaderBoardList", list);
				reply.put("TotalCount", String.valueOf(list.size()));
				return 0;
			}
		});
		server.serve(503, new PlatformServer.Command() { // a page of ranks, and the rank of the user asked for
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Map<String, String>> board = scores.get(request.get("LeaderBoardId"));
				if (board == null) {
					return NO_SUCH_BOARD;
				}
				List<Map<String, String>> ranked = new ArrayList<Map<String, String>>(board.values());
				Collections.sort(ranked, new Comparator<Map<String, String>>() {
					public int compare(Map<String, String> a, Map<String, String> b) {
						return Long.valueOf(b.get("Score")).compareTo(Long.valueOf(a.get("Score")));
					}
				});
				List<Object> page = new ArrayList<Object>();
				String uin = request.get("Uin") == null || "".equals(request.get("Uin")) ? player() : (String) request.get("Uin");
				for (int i = 0; i < ranked.size(); i++) {
					Map<String, String> entry = new LinkedHashMap<String, String>(ranked.get(i));
					entry.put("NickName", String.valueOf(login.getNickName(entry.get("Uin"))));
					entry.put("UserRank", String.valueOf(i + 1));
					if (inPage(i, request)) {
						page.add(entry);
					}
					if (entry.get("Uin").equals(uin)) {
						reply.put("MyLeaderBoard", entry);
					}
				}
				reply.put("UserLeaderBoardList", page);
				reply.put("TotalCount", String.valueOf(ranked.size()));
				return 0;
			}
		});
		server.serve(510, new PlatformServer.Command() { // unlocks: the first unlock of an achievement stays
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Map<String, Object>> list = list(request.get("AchievementList"));
				for (Map<String, Object> entry : list) {
					if (!achievements.containsKey(entry.get("AchievementId"))) {
						return 510001;
					}
				}
				Map<String, Map<String, String>> mine = held(unlocked, player());
				for (Map<String, Object> entry : list) {
					if (!mine.containsKey(entry.get("AchievementId"))) {
						Map<String, String> unlock = new LinkedHashMap<String, String>();
						unlock.put("CurrentValue", String.valueOf(entry.get("CurrentValue")));
						unlock.put("DisplayText", String.valueOf(entry.get("DisplayText")));
						unlock.put("UpdateTime", now());
						mine.put((String) entry.get("AchievementId"), unlock);
					}
				}
				return 0;
			}
		});
		server.serve(511, new PlatformServer.Command() { // the app's achievements, each unlocked or not for the user
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String uin = request.get("Uin") == null || "".equals(request.get("Uin")) ? player() : (String) request.get("Uin");
				Map<String, Map<String, String>> mine = held(unlocked, uin);
				List<Object> page = new ArrayList<Object>();
				int count = 0;
				for (Map<String, String> achievement : achievements.values()) {
					if (achievement.get("AppId").equals(request.get("AppId"))) {
						Map<String, Object> entry = new LinkedHashMap<String, Object>(achievement);
						entry.remove("AppId");
						Map<String, String> unlock = mine.get(achievement.get("AchievementId"));
						entry.put("IsUnlock", unlock == null ? 0 : 1);
						if (unlock != null) {
							entry.putAll(unlock);
						}
						if (inPage(count++, request)) {
							page.add(entry);
						}
					}
				}
				reply.put("AchievementList", page);
				reply.put("TotalCount", String.valueOf(count));
				return 0;
			}
		});
		server.serve(1001, new PlatformServer.Command() { // promoted apps, at most MaxDisplay
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> list = new ArrayList<Object>(promotions.values());
				reply.put("AppList", list.subList(0, (int) Math.min(list.size(), number(request.get("MaxDisplay")))));
				return 0;
			}
		});
		server.serve(1002, new PlatformServer.Command() { // the player starts trying a promoted app
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String appId = (String) request.get("TargetAppId");
				if (!promotions.containsKey(appId)) {
					return 1002001;
				}
				Set<String> mine = started.get(player());
				if (mine == null) {
					started.put(player(), mine = new HashSet<String>());
				}
				mine.add(appId);
				return 0;
			}
		});
		server.serve(1003, new PlatformServer.Command() { // the awards the player earned
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> notices = new ArrayList<Object>();
				List<Object> goods = new ArrayList<Object>();
				List<String> mine = awarded.get(player());
				for (String appId : mine == null ? new ArrayList<String>() : mine) {
					Map<String, Object> promotion = promotions.get(appId);
					notices.add("试玩" + promotion.get("AppName") + "获得" + promotion.get("GoodsName"));
					goods.add(promotion);
				}
				reply.put("Notices", notices);
				reply.put("AppGoodsList", goods);
				return 0;
			}
		});
		server.serve(1004, new PlatformServer.Command() { // the player reached the award condition of the apps started
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Set<String> mine = started.remove(player());
				if (mine == null) {
					return 1004001;
				}
				List<String> awards = awarded.get(player());
				if (awards == null) {
					awarded.put(player(), awards = new ArrayList<String>());
				}
				awards.addAll(mine);
				return 0;
			}
		});
		server.serve(1005, new PlatformServer.Command() { // the promotion text of an app
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Object> promotion = promotions.get(request.get("AppId"));
				if (promotion == null) {
					return 1005001;
				}
				reply.put("Promotion", promotion.get("Note"));
				return 0;
			}
		});
	}

	public void addLeaderBoard(int appId, String leaderBoardId, String name) {
		Map<String, String> board = new LinkedHashMap<String, String>();
		board.put("AppId", String.valueOf(appId));
		board.put("LeaderBoardId", leaderBoardId);
		board.put("LeaderBoardName", name);
		boards.put(leaderBoardId, board);
		scores.put(leaderBoardId, new LinkedHashMap<String, Map<String, String>>());
	}

	public void addAchievement(int appId, String achievementId, String name, String description) {
		Map<String, String> achievement = new LinkedHashMap<String, String>();
		achievement.put("AppId", String.valueOf(appId));
		achievement.put("AchievementId", achievementId);
		achievement.put("AchievementName", name);
		achievement.put("Description", description);
		achievements.put(achievementId, achievement);
	}

	public void addPromotion(int appId, String appName, String packageName, String goodsName, int awardCount, String note) {
		Map<String, Object> promotion = new LinkedHashMap<String, Object>();
		promotion.put("AppId", appId);
		promotion.put("AppName", appName);
		promotion.put("SoftIdentify", packageName);
		promotion.put("GoodsName", goodsName);
		promotion.put("AwardCount", awardCount);
		promotion.put("Note", note);
		promotions.put(String.valueOf(appId), promotion);
	}

	private String player() {
		return String.valueOf(login.getSessionUser());
	}

	private static boolean inPage(int index, Map<String, Object> request) {
		long size = number(request.get("PageSize"));
		return size <= 0 || index / size == number(request.get("PageNo")) - 1;
	}

	private static <T> Map<String, T> held(Map<String, Map<String, T>> all, String key) {
		if (!all.containsKey(key)) {
			all.put(key, new LinkedHashMap<String, T>());
		}
		return all.get(key);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object value) {
		return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
	}

	private static long number(Object value) {
		return value == null || "".equals(value) ? 0 : (long) Double.parseDouble(String.valueOf(value));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
