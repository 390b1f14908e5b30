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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdMyUserInfoDetail;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.service.NdNewMessageNotification;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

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
		users.addUser(me, "英雄", "1", "东海", "风车村", 17);
		for (String friend : new String[] { "20001", "20002", "20003" }) {
			users.addFriends(me, friend);
		}
		users.addPlayer(APP, "20001");
		users.addPlayer(APP, "30001");
		users.addPlayer(APP, me);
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
		assertEquals("风车村", await(mine).value.getUserInfo().getCity());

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
	public void messagesAreSentAndCounted() throws Exception {
		Answer<String> sent = new Answer<String>();
		platform.ndSendFriendMsg("20002", "出航了", game, sent);
		assertEquals(Integer.valueOf(0), await(sent).code);
		assertEquals("出航了", users.messagesTo("20002").get(0)[1]);
		assertEquals(me, users.messagesTo("20002").get(0)[0]);

		users.deliverMessage("20001", me, "宝藏在哪");
		users.addSystemMessage(me);
		users.addSystemMessage(me);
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
	public void messagesTabOpensOnTheFriendMessagesAndTheSendPageGoesBackToIt() throws Exception {
		users.deliverMessage("20001", me, "宝藏在哪");
		users.deliverMessage("20002", me, "出航了");
		users.addSystemMessage(me);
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
