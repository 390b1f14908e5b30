package com.nd.commplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdMyUserInfoDetail;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.ThirdPlatformUserInfo;
import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.AchievementDetailContent;
import com.nd.commplatform.request.AchievementListContent;
import com.nd.commplatform.request.ContactCache;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.DynamicSearchContent;
import com.nd.commplatform.request.FriendListView;
import com.nd.commplatform.request.FriendSearchPage;
import com.nd.commplatform.request.HomeContent;
import com.nd.commplatform.request.LeaderBoardSwitcherView;
import com.nd.commplatform.request.NotifySettingsView;
import com.nd.commplatform.request.PlatformFacade;
import com.nd.commplatform.request.RankListContent;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.request.SendMessageFrame;
import com.nd.commplatform.request.ThirdPartyUserPresenter;
import com.nd.commplatform.request.UserCenterContent;
import com.nd.commplatform.request.UserInfoPage;
import com.nd.commplatform.request.UserProfileContent;
import com.nd.commplatform.request.WebPageContent;
import com.nd.commplatform.service.NdNewMessageNotification;
import com.nd.commplatform.widget.NdInviteFriendListItem;
import com.nd.commplatform.widget.NdTextView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.RankCommands;
import standin.UserCommands;

/** The user, friend and message jobs, through NdCommplatform from the start activity, logged in, against the stand-in. */
public class UsersJobsTest extends PlatformJobs {
	private UserCommands users;
	private final String me = "10001";

	@Override
	protected void addCommands() {
		users = new UserCommands(server, accounts);
		users.addUser("20001", "娜美", "2", "东海", "可可亚西", 18);
		users.addUser("20002", "乌索普", "1", "东海", "西罗布", 17);
		users.addUser("20003", "山治", "1", "北海", "杰尔马", 19);
		users.addUser("30001", "巴基", "1", "东海", "橘子镇", 37);
		for (String friend : new String[] { "20001", "20002", "20003" }) {
			users.addFriends(me, friend);
		}
		users.addPlayer(APP, "20001");
		users.addPlayer(APP, "30001");
		users.addPlayer(APP, me);
		RankCommands ranks = new RankCommands(server, accounts);
		ranks.addLeaderBoard(APP, "score", "积分榜");
		ranks.addAchievement(APP, "first", "初战", "赢一场");
	}

	@Before
	public void logInTheHero() throws InterruptedException {
		logIn();
		assertEquals("the stand-in's first account", me, accounts.getSessionUser());
	}

	/** The view id of the platform screen started last, or 0. */
	private int startedView() {
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? 0 : started.getIntExtra(ControlCenterManager.EXTRA_VIEW, 0);
	}

	/** The platform screen of that view started last, built and settled; closeScreens closes it. */
	private Activity screen(int view) throws InterruptedException {
		Activity screen = startedScreen(view);
		assertNotNull("screen " + view + " starts", screen);
		assertFalse(screen.isFinishing());
		return screen;
	}

	/** Taps the row that shows this text in a list of the screen. */
	private void tapRow(Activity screen, String text) throws InterruptedException {
		shows(screen, text);
		tapRow(screen.getWindow().getDecorView(), text);
		idle();
	}

	private static boolean tapRow(View view, String text) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			if (view instanceof ListView && texts(child).contains(text) ? ((ViewGroup) child).getChildAt(0).performClick() : tapRow(child, text)) {
				return true;
			}
		}
		return false;
	}

	/** The screen of that view, its view of this id tapped. */
	private Activity tapped(int view, int id) throws InterruptedException {
		Activity screen = screen(view);
		screen.findViewById(id).performClick();
		return screen;
	}

	/** Taps the title bar's right button: the page's own action. */
	private void tapAction(Activity screen) throws InterruptedException {
		screen.findViewById(ResourceIds.ViewIds.titleBarRightButton).performClick();
		idle();
	}

	/** Lets a page shown on the screen settle. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			idle();
		}
	}

	/** A PNG whose size tells it apart. */
	private static byte[] png(int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void myInfoAndAnotherUsersDetail() throws Exception {
		assertEquals("英雄", platform.ndGetMyInfo().getNdMyBaseInfo().getNickName());
		Answer<NdMyUserInfoDetail> mine = new Answer<NdMyUserInfoDetail>();
		assertEquals(0, platform.ndGetMyInfoDetail(game, mine));
		assertEquals("the account's", "英雄", await(mine).value.getUserInfo().getNickName());

		Answer<NdUserInfo> other = new Answer<NdUserInfo>();
		platform.ndGetUserInfoDetail("20001", 7, game, other);
		assertEquals("娜美", await(other).value.getNickName());
		assertEquals(NdSex.Female, other.value.getSex());

		Answer<NdUserInfo> nobody = new Answer<NdUserInfo>();
		platform.ndGetUserInfoDetail("99999", 7, game, nobody);
		assertFalse(0 == await(nobody).code);
		assertNull(nobody.value);
	}

	@Test
	public void portraitIsLoadedOnceThenCachedAndItsPathKept() throws Exception {
		String checkSum = users.putIcon("portrait", "20001", png(3));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Answer<NdIcon> first = new Answer<NdIcon>();
		assertFalse(platform.ndGetPortraitEx("20001", 2, checkSum, game, first));
		assertEquals(3, await(first).value.getImg().getWidth());
		Answer<NdIcon> second = new Answer<NdIcon>();
		assertTrue("from the cache", platform.ndGetPortraitEx("20001", 2, checkSum, game, second));
		assertTrue(second.value.isCached());

		Answer<String> path = new Answer<String>();
		platform.ndGetPortraitPath("20001", 2, checkSum, game, path);
		assertEquals(3, BitmapFactory.decodeFile(await(path).value).getWidth());
		assertNotNull(platform.ndGetDefaultPhoto(1, game));

		Answer<NdIcon> none = new Answer<NdIcon>();
		platform.ndGetPortrait("99999", "0123", game, none);
		assertFalse("a failed load is told", 0 == await(none).code);
	}

	@Test
	public void eachObjectIconIsLoadedByItsOwnKind() throws Exception {
		users.putIcon("app", String.valueOf(APP), png(5));
		users.putIcon("0", "sword", png(6));
		users.putIcon("1", "first-win", png(7));
		users.putIcon("2", "board", png(8));
		Answer<NdIcon> appIcon = new Answer<NdIcon>();
		platform.ndGetAppIcon(APP, "", 2, game, appIcon);
		Answer<NdIcon> product = new Answer<NdIcon>();
		platform.ndGetProductIcon("sword", "", 1, game, product);
		Answer<NdIcon> achievement = new Answer<NdIcon>();
		platform.ndGetAchievementIcon("first-win", "", 1, game, achievement);
		Answer<NdIcon> board = new Answer<NdIcon>();
		platform.ndGetLeaderboardIcon("board", "", 1, game, board);
		assertEquals(5, await(appIcon).value.getImg().getWidth());
		assertEquals(6, await(product).value.getImg().getWidth());
		assertEquals(7, await(achievement).value.getImg().getWidth());
		assertEquals(8, await(board).value.getImg().getWidth());

		Answer<NdIcon> missing = new Answer<NdIcon>();
		platform.ndGetProductIcon("first-win", "", 1, game, missing);
		assertFalse("an achievement id is no product", 0 == await(missing).code);
	}

	@Test
	public void friendAndPlayerListsComeByPage() throws Exception {
		NdPagination page = new NdPagination();
		page.setPageIndex(1);
		page.setPageSize(2);
		Answer<NdPageList<NdFriendUserInfo>> friends = new Answer<NdPageList<NdFriendUserInfo>>();
		platform.ndGetMyFriendList(page, game, friends);
		assertEquals(3, await(friends).value.getTotalCount());
		assertEquals("娜美", friends.value.getList().get(0).getBaseUserInfo().getNickName());
		assertEquals(2, friends.value.getList().size());

		page.setPageIndex(3);
		Answer<NdPageList<NdFriendUserInfo>> beyond = new Answer<NdPageList<NdFriendUserInfo>>();
		platform.ndGetMyFriendList(page, game, beyond);
		assertEquals(0, await(beyond).value.getList().size());

		page.setPageIndex(1);
		Answer<NdPageList<NdFriendUserInfo>> playing = new Answer<NdPageList<NdFriendUserInfo>>();
		platform.ndGetAppMyFriendList(page, game, playing);
		assertEquals(1, await(playing).value.getTotalCount());
		assertEquals("20001", playing.value.getList().get(0).getBaseUserInfo().getUin());

		Answer<NdPageList<NdStrangerUserInfo>> players = new Answer<NdPageList<NdStrangerUserInfo>>();
		platform.ndGetAppUserList(page, game, players);
		assertEquals("巴基", await(players).value.getList().get(0).getBaseUserInfo().getNickName());
		assertEquals(37, players.value.getList().get(0).getAge());
		assertEquals(1, players.value.getTotalCount());
	}

	@Test
	public void aFriendTheServerCannotDescribeLetsTheFriendListLoad() throws Exception {
		logOut(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG);
		users.addFriends(me, "20009"); // no such user
		logIn();
		for (int i = 0; i < 300 && AccountManager.getInstance().getFriendInfo("20001") == null; i++) {
			idle();
		}
		assertNotNull("the friend list loads", AccountManager.getInstance().getFriendInfo("20001"));
		assertEquals("娜美", AccountManager.getInstance().getFriendInfo("20001").getNickName());

		final AtomicInteger asked = new AtomicInteger();
		server.serve(11, new PlatformServer.Command() {
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				asked.incrementAndGet();
				return 11001;
			}
		});
		ContactCache.getInstance().addFriend(app, "20009");
		for (int i = 0; i < 300 && asked.get() <= 6; i++) {
			idle();
		}
		assertEquals("asked once and five more times", 6, asked.get());
	}

	@Test(timeout = 60000)
	public void dynamicsTextIsMeasuredBeforeItIsSetAndNarrowerThanOneCharacter() {
		NdTextView text = new NdTextView(app);
		int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		text.measure(free, free);
		text.setText("宝");
		text.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY), free);
		assertTrue(text.getMeasuredHeight() > 0);
	}

	@Test
	public void messagesAreSentAndCounted() throws Exception {
		Answer<String> sent = new Answer<String>();
		platform.ndSendFriendMsg("20002", "出航了", game, sent);
		assertEquals(Integer.valueOf(0), await(sent).code);
		assertEquals("出航了", users.messagesTo("20002").get(0).get("Content"));
		assertEquals(me, users.messagesTo("20002").get(0).get("Uin"));

		users.deliverMessage("20001", me, "宝藏在哪");
		users.addSystemMessage(me, APP, "航海王", "欢迎");
		users.addSystemMessage(me, APP, "航海王", "新活动");
		Answer<int[]> counts = new Answer<int[]>();
		assertEquals(0, platform.ndGetNewMsgAndNewSysMsgCount(game, counts));
		assertArrayEquals(new int[] { 1, 2 }, await(counts).value);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Boss", "克洛克达尔");
		assertEquals(0, platform.ndSendTemplateActivity(7, params, game, new Answer<Object>()));
		for (int i = 0; i < 300 && users.getActivities().isEmpty(); i++) {
			idle();
		}
		assertEquals(me, users.getActivities().get(0).get("Uin"));
		assertEquals("克洛克达尔", ((java.util.Map<?, ?>) users.getActivities().get(0).get("ParamList")).get("Boss"));
		assertEquals(-18002, platform.ndSendTemplateActivity(7, null, game, new Answer<Object>()));
	}

	@Test
	public void newMessageServiceKeepsTheCountsAndShowsThem() throws Exception {
		users.deliverMessage("20001", me, "宝藏在哪");
		ServiceController<NdNewMessageNotification> service = Robolectric.buildService(NdNewMessageNotification.class).create();
		for (int i = 0; i < 300 && NdNewMessageNotification.getUnreadCounts() == null; i++) {
			idle();
		}
		assertArrayEquals(new int[] { 1, 0 }, NdNewMessageNotification.getUnreadCounts());
		idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		service.destroy();
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void socialScreensOpenAFriendsSpaceAndAStrangersProfile() throws Exception {
		for (int i = 0; i < 300 && !AccountManager.getInstance().isFriend("20001"); i++) {
			idle(); // the friend list the log-in loads
		}
		assertEquals(0, platform.ndEnterUserSpace(game, "20001"));
		screen(202);
		closeScreens();
		assertEquals(0, platform.ndEnterUserSpace(game, "30001"));
		screen(3009);
		closeScreens();
		platform.ndEnterFriendCenter(0, game);
		assertEquals("the friend centre (its section bar needs text metrics the test device lacks)", 2, startedView());
		platform.ndInviteFriend("一起冒险", game);
		screen(104);
		closeScreens();
		platform.ndEnterAppUserCenter(game, 0);
		screen(105);
		closeScreens();
		users.setServiceProvider("草帽海贼团", "4000-000");
		platform.ndUserFeedback(game);
		Activity feedback = screen(1120);
		shows(feedback, "草帽海贼团");
		String merchant = ((TextView) feedback.findViewById(ResourceIds.ViewIds.merchant)).getText().toString();
		assertTrue(merchant, merchant.contains("草帽海贼团"));
		closeScreens();
		platform.ndEnterAppBBS(game, 0);
		screen(601);
		closeScreens();
	}

	@Test
	public void shareSendsTheTextAndPhotoToTheBoundAccount() throws Exception {
		users.bindThirdAccount(me, 1, "路飞的微博");
		platform.ndShareToThirdPlatform(game, "新的冒险", BitmapFactory.decodeByteArray(png(3), 0, png(3).length));
		Activity share = screen(118);
		share.findViewById(ResourceIds.ViewIds.titleBarRightButton).performClick();
		for (int i = 0; i < 300 && users.getShares().isEmpty(); i++) {
			idle();
		}
		assertEquals("新的冒险", users.getShares().get(0).get("Content"));
		assertEquals("1", users.getShares().get(0).get("AccountType"));
		assertNotNull("with the photo", users.getShares().get(0).get("ImageData"));
		closeScreens();
	}

	@Test
	public void playersAreSearchedAndFoundNearbyAndAddedAsFriends() throws Exception {
		users.addUser(me, "英雄", "1", "东海", "风车村", 17);
		users.addUser("30002", "阿尔琳", "2", "东海", "橘子镇", 25);
		ControlCenterManager.launchControlCenter(game, 1, 3001, null); // the friend centre's 发现 (the centre needs text metrics)
		Activity friends = screen(3001);
		friends.findViewById(ResourceIds.id.category_stranger_list).performClick();
		assertFalse("friends are no strangers", shows(friends, "巴基").contains("娜美"));
		shows(friends, "阿尔琳");
		closeScreens();

		ControlCenterManager.launchControlCenter(game, 1, 3001, null);
		friends = screen(3001);
		friends.findViewById(ResourceIds.id.category_stranger_search).performClick();
		shows(friends, "高级查找");
		tapAction(friends);
		tapRow(friends, "男,东海橘子镇,37岁");
		shows(friends, "加为好友");
		for (int i = 0; i < 300 && !texts(friends.getWindow().getDecorView()).contains("加好友"); i++) {
			tapAction(friends); // the button acts once the stand-in's profile answer is in
		}
		shows(friends, "加好友");
		tapAction(friends);
		shows(friends, "删除好友");
		assertEquals(4, friendCount());
	}

	/** The player's friends, as ndGetMyFriendList counts them. */
	private int friendCount() throws InterruptedException {
		NdPagination page = new NdPagination();
		page.setPageIndex(1);
		page.setPageSize(10);
		Answer<NdPageList<NdFriendUserInfo>> friends = new Answer<NdPageList<NdFriendUserInfo>>();
		platform.ndGetMyFriendList(page, game, friends);
		return await(friends).value.getTotalCount();
	}

	private static String year() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	private int[] unreadCounts() throws InterruptedException {
		Answer<int[]> counts = new Answer<int[]>();
		platform.ndGetNewMsgAndNewSysMsgCount(game, counts);
		return await(counts).value;
	}

	@Test
	public void messagesTabListsTheMessagesAndOpensAChatAndReadOnesAreNoLongerNew() throws Exception {
		users.deliverMessage("20001", me, "宝藏在哪");
		users.deliverMessage("20002", me, "我是勇敢的海上战士");
		users.deliverMessage("20001", me, "快回船");
		users.addSystemMessage(me, APP, "航海王", "欢迎来到伟大航路");
		PlatformFacade.getInstance().openRecordsPage(game); // the messages tab, which the bottom bar does not reach yet
		Activity messages = screen(3);
		messages.findViewById(ResourceIds.id.sys_message_radio).performClick();
		shows(messages, "欢迎来到伟大航路");
		assertArrayEquals("a system message listed is read", new int[] { 3, 0 }, unreadCounts());
		messages.findViewById(ResourceIds.id.user_message_radio).performClick();
		shows(messages, "我是勇敢的海上战士");
		tapRow(messages, "快回船");
		assertTrue(shows(messages, "宝藏在哪").contains("聊天"));
		assertArrayEquals("娜美's two are read in the chat", new int[] { 1, 0 }, unreadCounts());
		((EditText) messages.findViewById(ResourceIds.id.input)).setText("马上回来");
		messages.findViewById(ResourceIds.id.send_button).performClick();
		shows(messages, "马上回来");
		ListView chat = (ListView) messages.findViewById(ResourceIds.id.message_list);
		assertNotNull("the friend's", row(chat, ResourceIds.ViewIds.recordName, "宝藏在哪"));
		assertNotNull("the player's", row(chat, ResourceIds.ViewIds.recordAmount, "马上回来"));
	}

	@Test
	public void userCentreSavesTheEmotionListsFriendsDynamicsAndInvitesFriendsNotPlaying() throws Exception {
		users.addDynamic("20002", 2, "造了新的弹弓");
		platform.ndEnterPlatform(0, game);
		Activity centre = tapped(1, ResourceIds.ViewIds.emotionEditSecond); // 说点什么吧
		shows(centre, "心情");
		((EditText) centre.findViewById(ResourceIds.id.emotion_input)).setText("要成为海贼王");
		tapAction(centre);
		for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
			idle();
		}
		Answer<NdUserInfo> mine = new Answer<NdUserInfo>();
		platform.ndGetUserInfoDetail(me, 7, game, mine);
		assertEquals("要成为海贼王", await(mine).value.getEmotion());
		closeScreens();

		platform.ndEnterPlatform(0, game);
		assertFalse(shows(tapped(1, ResourceIds.ViewIds.dynamicButton), year()).contains("暂无动态")); // a row's send time
		closeScreens();

		platform.ndEnterPlatform(0, game);
		centre = tapped(1, ResourceIds.ViewIds.inviteFriendsButton);
		assertFalse("娜美 plays already", shows(centre, "山治").contains("娜美"));
		tapRow(centre, "乌索普");
		tapAction(centre);
		shows(centre, "邀请你一起玩游戏");
		tapAction(centre); // 发送
		for (int i = 0; i < 300 && users.getInvitations().isEmpty(); i++) {
			idle();
		}
		assertEquals("20002", users.getInvitations().get(0).get("UinList"));
		assertEquals(me, users.getInvitations().get(0).get("Uin"));
		assertTrue("back on the list, marked invited", shows(centre, "[已邀请]").contains("乌索普"));
	}

	/** The width of the avatar the row shows, or 0 while it shows the placeholder. */
	private static int avatarWidth(NdInviteFriendListItem item) {
		Drawable avatar = item.avatarView.getDrawable();
		return avatar instanceof BitmapDrawable ? ((BitmapDrawable) avatar).getBitmap().getWidth() : 0;
	}

	@Test
	public void aThirdPartyRowBoundToAnotherUserShowsOnlyThatUsersAvatar() throws Exception {
		final byte[][] avatars = { png(4), png(5) };
		final CountDownLatch firstMayAnswer = new CountDownLatch(1);
		HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		icons.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				boolean first = exchange.getRequestURI().getPath().equals("/4");
				try {
					firstMayAnswer.await(first ? 5 : 0, TimeUnit.SECONDS); // the first user's avatar comes late
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				byte[] avatar = avatars[first ? 0 : 1];
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream"); // getContent's stream, as on the device
				exchange.sendResponseHeaders(200, avatar.length);
				exchange.getResponseBody().write(avatar);
				exchange.close();
			}
		});
		icons.setExecutor(Executors.newCachedThreadPool()); // the second answers while the first waits
		icons.start();
		NdInviteFriendListItem item = (NdInviteFriendListItem) LayoutInflater.from(game).inflate(ResourceIds.LayoutIds.invite_friend_list_item, null);
		ThirdPartyUserPresenter row = new ThirdPartyUserPresenter(item);
		for (int size = 4; size <= 5; size++) {
			ThirdPlatformUserInfo user = new ThirdPlatformUserInfo();
			user.setNickName("好友" + size);
			user.setIconUrl("http://127.0.0.1:" + icons.getAddress().getPort() + "/" + size);
			row.bind(user);
		}
		for (int i = 0; i < 300 && avatarWidth(item) != 5; i++) {
			idle();
		}
		firstMayAnswer.countDown();
		for (int i = 0; i < 100 && avatarWidth(item) == 5; i++) {
			idle(); // the first download ends now
		}
		icons.stop(0);
		assertEquals(5, avatarWidth(item));
	}

	@Test
	public void friendPagesShowTheirInfoFriendsAndDynamicsAndAFriendIsDeleted() throws Exception {
		users.setTrueNameAndBirthday("20001", "娜美", 1990, 7, 3);
		users.addUser("30001", "巴基", "1", "44", "4401", 37); // area codes
		users.setTrueNameAndBirthday("30001", "巴基船长", 1980, 8, 8);
		users.addFriends("20001", "30001");
		users.addDynamic("20001", 2, "找到了宝藏");
		for (int i = 0; i < 300 && !AccountManager.getInstance().isFriend("20001"); i++) {
			idle(); // the friend list the log-in loads
		}
		platform.ndEnterUserSpace(game, "20001");
		assertTrue(shows(tapped(202, ResourceIds.ViewIds.remark_area), "1990-07-03").contains("好友资料"));
		closeScreens();
		platform.ndEnterUserSpace(game, "20001");
		assertTrue(shows(tapped(202, ResourceIds.ViewIds.report_button), "巴基").contains("娜美的好友"));
		closeScreens();
		platform.ndEnterUserSpace(game, "20001");
		assertFalse(shows(tapped(202, ResourceIds.ViewIds.send_button), year()).contains("暂无动态")); // a row's send time
		closeScreens();
		platform.ndEnterUserSpace(game, "30001");
		assertTrue(shows(tapped(3009, ResourceIds.id.profile_more), "[1980-08-08][广东广州]").contains("[巴基船长]"));
		closeScreens();
		platform.ndEnterUserSpace(game, "20001");
		Activity friend = screen(202);
		assertEquals("[备注]", texts(friend.findViewById(ResourceIds.ViewIds.add_friend_area)));
		friend.findViewById(ResourceIds.ViewIds.add_friend_area).performClick();
		settle();
		assertEquals("the remark page", 204, ControlCenterManager.getCurrentView());
		closeScreens();

		platform.ndEnterUserSpace(game, "20001");
		tapped(202, ResourceIds.ViewIds.delete_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 300 && friendCount() == 3; i++) {
			idle();
		}
		assertEquals(2, friendCount());
	}

	/** The page the platform screen shows now. */
	private static View page(Activity screen) {
		return ((ViewGroup) screen.findViewById(ResourceIds.ViewIds.panelContent)).getChildAt(0);
	}

	/** Taps the view and lets the page of that kind come; hands back the page shown then. */
	private View tapped(View view, Activity screen, Class<?> kind) throws InterruptedException {
		view.performClick();
		for (int i = 0; i < 100 && !kind.isInstance(page(screen)); i++) {
			idle();
		}
		return page(screen);
	}

	/** The row of the friend list on the screen that shows this friend, once loaded, or null. */
	private View friendRow(Activity screen, String name) throws InterruptedException {
		View row = null;
		for (int i = 0; i < 100 && row == null; i++) {
			idle();
			row = row((ListView) screen.findViewById(ResourceIds.ViewIds.friendHeaderList), ResourceIds.ViewIds.itemTitle, name);
		}
		return row;
	}

	@Test
	@Category(Drawn.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void platformBarTabsAreSeenAndEachOpensItsPage() throws Exception {
		platform.ndEnterPlatform(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game);
		Activity centre = screen(1);
		drawn(centre, "platform-bar");
		ViewGroup tabs = (ViewGroup) centre.findViewById(ResourceIds.ViewIds.bottomBarTabs);
		Class<?>[] pages = { UserCenterContent.class, FriendSearchPage.class, NotifySettingsView.class, WebPageContent.class,
				HomeContent.class };
		for (int tab : new int[] { 1, 2, 3, 4, 0 }) {
			assertTrue("tab " + tab + " is seen", seen(tabs.getChildAt(tab)));
			assertTrue("tab " + tab + " opens its page", pages[tab].isInstance(tapped(tabs.getChildAt(tab), centre, pages[tab])));
		}
	}

	/** The width of the bitmap the image view of the screen shows. */
	private static int imageWidth(Activity screen, int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	@Category(Drawn.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void userCentreShowsThePlayersPortraitAndTheAppsIconAndOpensHisAchievementsAndRank() throws Exception {
		users.putIcon("portrait", me, png(4));
		users.putIcon("app", String.valueOf(APP), png(5));
		Answer<Object> scored = new Answer<Object>();
		platform.ndSubmitScore("score", 90, "90分", game, scored);
		assertEquals(Integer.valueOf(0), await(scored).code);
		NdAchieveUnlockInfo first = new NdAchieveUnlockInfo();
		first.setAchievementId("first");
		first.setCurrentValue(1);
		Answer<Object> unlocked = new Answer<Object>();
		platform.ndUnlockAchievement(first, game, unlocked);
		assertEquals(Integer.valueOf(0), await(unlocked).code);

		platform.ndEnterPlatform(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game);
		Activity centre = screen(1);
		for (int i = 0; i < 300 && (imageWidth(centre, ResourceIds.ViewIds.headImage) != 4 || imageWidth(centre, ResourceIds.ViewIds.smallIconImage) != 5); i++) {
			idle(); // the portrait and the icon come from the stand-in
		}
		drawn(centre, "user-centre");
		assertEquals("the player's portrait", 4, imageWidth(centre, ResourceIds.ViewIds.headImage));
		assertEquals("the app's icon", 5, imageWidth(centre, ResourceIds.ViewIds.smallIconImage));
		tapped(centre.findViewById(ResourceIds.ViewIds.achievementItem), centre, AchievementListContent.class);
		tapRow(centre, "初战");
		assertTrue(page(centre) instanceof AchievementDetailContent);
		drawn(centre, "own-achievement");
		assertTrue("unlocked, so it may be shared", seen(centre.findViewById(ResourceIds.ViewIds.achievement_action)));
		closeScreens();

		platform.ndEnterPlatform(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game);
		centre = screen(1);
		tapped(centre.findViewById(ResourceIds.ViewIds.leaderboardItem), centre, RankListContent.class);
		tapRow(centre, "积分榜");
		assertTrue(page(centre) instanceof LeaderBoardSwitcherView);
		assertTrue(shows(centre, "我排第1名").contains("[我]"));
		drawn(centre, "own-rank");
		tapRow(centre, "[我]");
		assertTrue("the player's own row opens his settings", page(centre) instanceof UserProfileContent);
	}

	@Test
	@Category(Drawn.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void friendCentreAndPickerListTheFriendsInSections() throws Exception {
		platform.ndEnterFriendCenter(0, game);
		Activity centre = screen(2);
		View nami = friendRow(centre, "娜美");
		drawn(centre, "friend-centre");
		assertTrue("under its section", seen(nami.findViewById(ResourceIds.ViewIds.sectionHeader)) && seen(nami));
		assertTrue("the friend's page", tapped(nami, centre, UserInfoPage.class) instanceof UserInfoPage);
		assertEquals("娜美", ((TextView) centre.findViewById(ResourceIds.ViewIds.titleBarTitle)).getText().toString());
		View dynamics = centre.findViewById(ResourceIds.ViewIds.send_button);
		assertTrue("her dynamics", tapped(dynamics, centre, DynamicSearchContent.class) instanceof DynamicSearchContent);
		closeScreens();

		platform.ndEnterPlatform(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game);
		Activity messages = screen(1);
		tapped(((ViewGroup) messages.findViewById(ResourceIds.ViewIds.bottomBarTabs)).getChildAt(2), messages, NotifySettingsView.class);
		View send = messages.findViewById(ResourceIds.id.clear_button);
		assertTrue("the send page", tapped(send, messages, SendMessageFrame.class) instanceof SendMessageFrame);
		View pick = messages.findViewById(ResourceIds.ViewIds.pickFriend);
		assertTrue("the friend picker", tapped(pick, messages, FriendListView.class) instanceof FriendListView);
		View usopp = friendRow(messages, "乌索普");
		drawn(messages, "friend-picker");
		assertTrue("under its section", seen(usopp.findViewById(ResourceIds.ViewIds.sectionHeader)) && seen(usopp));
		assertTrue("back on the send page", tapped(usopp, messages, SendMessageFrame.class) instanceof SendMessageFrame);
		assertEquals("乌索普", ((EditText) messages.findViewById(ResourceIds.ViewIds.receiverNickname)).getText().toString());
	}

	@Test
	public void messagesTabOpensOnTheFriendMessagesAndTheSendPageGoesBackToIt() throws Exception {
		users.deliverMessage("20001", me, "宝藏在哪");
		users.deliverMessage("20002", me, "出航了");
		users.addSystemMessage(me, APP, "航海王", "欢迎");
		platform.ndEnterPlatform(0, game);
		Activity centre = screen(1);
		for (int i = 0; i < 300 && centre.findViewById(ResourceIds.ViewIds.bottomTab2Badge).getVisibility() != View.VISIBLE; i++) {
			idle(); // the unread counts reach the bottom bar
		}
		centre.findViewById(ResourceIds.ViewIds.bottomTab2Layout).performClick();
		settle();
		assertEquals(3, ControlCenterManager.getCurrentView());
		assertTrue("on the friend messages", ((RadioButton) centre.findViewById(ResourceIds.id.user_message_radio)).isChecked());

		centre.findViewById(ResourceIds.id.clear_button).performClick();
		settle();
		assertEquals("the send page", 110, ControlCenterManager.getCurrentView());
		centre.findViewById(ResourceIds.ViewIds.titleBarLeftButton).performClick();
		settle();
		assertEquals(3, ControlCenterManager.getCurrentView());
	}
}
