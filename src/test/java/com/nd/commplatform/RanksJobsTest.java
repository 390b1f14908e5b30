package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdAppPromotionAward;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.request.ServiceConstants;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.RankCommands;

/** Leaderboards, achievements and app promotion, through NdCommplatform from the start activity, against the stand-in. */
public class RanksJobsTest extends PlatformJobs {
	@Override
	protected void addCommands() {
		accounts.addAccount("rival", "secret", "对手");
		RankCommands ranks = new RankCommands(server, accounts);
		ranks.addLeaderBoard(APP, "score", "积分榜");
		ranks.addLeaderBoard(APP, "time", "时间榜");
		ranks.addLeaderBoard(200020, "other", "他榜");
		ranks.addAchievement(APP, "first", "初战", "赢一场");
		ranks.addAchievement(APP, "tenth", "十连", "赢十场");
		ranks.addPromotion(APP, "海贼", "com.nd.OnePiece", "金币", 10, "来玩海贼");
		ranks.addPromotion(3003, "三国", "com.example.three", "宝石", 5, "来玩三国");
		ranks.addPromotion(4004, "西游", "com.example.four", "体力", 2, "来玩西游");
	}

	@Before
	public void logInTheHero() throws InterruptedException {
		logIn("hero");
	}

	/** Logs in as the log-in page does: the device handshake, then the account. */
	private void logIn(String name) throws InterruptedException {
		await(new Answer<Object>() {
			{
				AccountManager.getInstance().getAccountList(game, this);
			}
		});
		NdLoginConfig config = new NdLoginConfig();
		config.setUserName(name);
		config.setPassword("secret");
		Answer<Object> heard = new Answer<Object>();
		AccountManager.getInstance().loginWithListener(config, game, heard, null);
		assertEquals(Integer.valueOf(0), await(heard).code);
		assertTrue(platform.isLogined());
	}

	private int submit(String board, int score) throws InterruptedException {
		Answer<Object> heard = new Answer<Object>();
		platform.ndSubmitScore(board, score, "第" + score, game, heard);
		return await(heard).code;
	}

	private NdRankPageList<NdUserRankInfo> ranks(String board, int page, int size) throws InterruptedException {
		Answer<NdRankPageList<NdUserRankInfo>> heard = new Answer<NdRankPageList<NdUserRankInfo>>();
		assertEquals(0, platform.ndGetUserLeaderBoardInfoList(game, null, board, 0, 0, pagination(page, size), heard));
		assertEquals(Integer.valueOf(0), await(heard).code);
		return heard.value;
	}

	private NdPageList<NdAppAchieveInfo> achievements(String uin, int page, int size) throws InterruptedException {
		Answer<NdPageList<NdAppAchieveInfo>> heard = new Answer<NdPageList<NdAppAchieveInfo>>();
		assertEquals(0, platform.ndGetAchievementInfoList(game, uin, pagination(page, size), heard));
		assertEquals(Integer.valueOf(0), await(heard).code);
		return heard.value;
	}

	private int unlock(String id) throws InterruptedException {
		NdAchieveUnlockInfo info = new NdAchieveUnlockInfo();
		info.setAchievementId(id);
		info.setCurrentValue(1);
		Answer<Object> heard = new Answer<Object>();
		platform.ndUnlockAchievement(info, game, heard);
		return await(heard).code;
	}

	private static NdPagination pagination(int page, int size) {
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(page);
		pagination.setPageSize(size);
		return pagination;
	}

	@Test
	public void submittedScoresAreRankedOnTheBoard() throws Exception {
		assertEquals(NdCommplatform.SCORE_SUBMIT_SUCCESS, submit("score", 50));
		String hero = platform.getLoginUin();
		logOut(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG);
		logIn("rival");
		assertEquals(NdCommplatform.SCORE_SUBMIT_SUCCESS, submit("score", 120));

		NdRankPageList<NdUserRankInfo> first = ranks("score", 1, 1);
		assertEquals(2, first.getTotalCount());
		assertEquals("对手", first.getList().get(0).getNickName());
		assertEquals("120", first.getList().get(0).getScore());
		assertEquals("1", first.getT().getUserRank());
		NdUserRankInfo second = ranks("score", 2, 1).getList().get(0);
		assertEquals(hero, second.getUin());
		assertEquals("2", second.getUserRank());
		assertEquals("第50", second.getDisplayText());
	}

	@Test
	public void aScoreThatCannotBeSentIsKeptAndGoesOutWithTheNext() throws Exception {
		ServiceConstants.SERVICE_BASE_URL = "http://127.0.0.1:1/";
		assertEquals(NdCommplatform.SCORE_SAVE_LOCAL, submit("score", 70));
		ServiceConstants.SERVICE_BASE_URL = server.getBaseUrl();
		assertEquals(0, ranks("score", 1, 10).getTotalCount());

		assertEquals(NdCommplatform.SCORE_SUBMIT_SUCCESS, submit("time", 30));
		assertEquals("70", ranks("score", 1, 10).getList().get(0).getScore());
		assertEquals("30", ranks("time", 1, 10).getList().get(0).getScore());
	}

	@Test
	public void anUnknownBoardIsReportedAndNotKept() throws Exception {
		assertEquals(NdCommplatform.LEADERBOARD_NOT_EXIST, submit("missing", 10));
		assertEquals(NdCommplatform.SCORE_SUBMIT_SUCCESS, submit("score", 20));
		assertEquals(1, ranks("score", 1, 10).getTotalCount());
	}

	@Test
	public void theLeaderBoardsOfTheGame() throws Exception {
		Answer<NdPageList<NdRankInfo>> heard = new Answer<NdPageList<NdRankInfo>>();
		assertEquals(0, platform.ndGetLeaderBoard(game, heard));
		List<NdRankInfo> boards = await(heard).value.getList();
		assertEquals(2, boards.size());
		assertEquals("score", boards.get(0).getLeaderBoardId());
		assertEquals("时间榜", boards.get(1).getLeaderBoardName());
	}

	@Test
	public void theLeaderBoardAndAchievementScreensShowThePlayersWhenLoggedIn() throws Exception {
		submit("score", 90);
		unlock("first");
		assertEquals(0, platform.ndOpenLeaderBoard(game, "score", 0));
		String board = shows(startedScreen(109), "[我]"); // the player's own row
		assertFalse("ranked", board.contains(app.getString(ResourceIds.StringIds.rank_not_ranked)));
		closeScreens();
		assertEquals(0, platform.ndOpenAchievement(game, 0));
		shows(startedScreen(106), "[初战]");
		closeScreens();
		logOut(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG);
		assertEquals(-11, platform.ndOpenLeaderBoard(game, "score", 0));
		assertEquals(-11, platform.ndOpenAchievement(game, 0));
		assertNull(startedScreen(109));
	}

	@Test
	public void anUnlockedAchievementIsListedForItsUserOnly() throws Exception {
		String hero = platform.getLoginUin();
		assertEquals(0, unlock("tenth"));
		assertEquals(0, unlock("tenth"));
		NdPageList<NdAppAchieveInfo> page = achievements(hero, 2, 1);
		assertEquals(2, page.getTotalCount());
		assertEquals("tenth", page.getList().get(0).getAchievementId());
		assertTrue(page.getList().get(0).isUnlock());
		assertEquals(1, achievements(hero, 1, 1).getList().size());

		logOut(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG);
		logIn("rival");
		assertTrue(!achievements(platform.getLoginUin(), 2, 1).getList().get(0).isUnlock());
		assertTrue(achievements(hero, 2, 1).getList().get(0).isUnlock());
	}

	@Test
	public void thePromotionTextAndListOfPromotedApps() throws Exception {
		Answer<String> text = new Answer<String>();
		platform.ndGetAppPromotion(game, text);
		assertEquals("来玩海贼", await(text).value);

		Answer<List<NdAppPromotion>> list = new Answer<List<NdAppPromotion>>();
		platform.ndGetAppPromotionList(game, 2, list);
		assertEquals(1, await(list).value.size()); // the game itself is installed: left out
		assertEquals("三国", list.value.get(0).getAppName());
		assertEquals(5, list.value.get(0).getAwardCount());
	}

	@Test
	public void aStartedPromotionEarnsItsAwardOnceTheConditionIsReached() throws Exception {
		Answer<Boolean> reached = new Answer<Boolean>();
		platform.ndReachAppPromotionAwardCondition(game, reached);
		assertEquals(Integer.valueOf(1004001), await(reached).code);
		assertNull(reached.value);

		Answer<Boolean> started = new Answer<Boolean>();
		platform.ndStartAppPromotion(game, 4004, started);
		assertTrue(await(started).value);
		reached = new Answer<Boolean>();
		platform.ndReachAppPromotionAwardCondition(game, reached);
		assertTrue(await(reached).value);

		Answer<List<NdAppPromotionAward>> awards = new Answer<List<NdAppPromotionAward>>();
		platform.ndQueryAppPromotionAwardList(game, awards);
		NdAppPromotionAward award = await(awards).value.get(0);
		assertEquals(4004, award.getAppId());
		assertEquals("体力", award.getAwardName());
		assertEquals(2, award.getAwardCount());
	}
}
