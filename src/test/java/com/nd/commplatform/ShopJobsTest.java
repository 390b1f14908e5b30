package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayResultInfo;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdSetEnum;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.ResourceIds;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopCommands;

/** The shop and pay jobs, through NdCommplatform from the start activity, logged in, against the stand-in. */
public class ShopJobsTest extends PlatformJobs {
	private ShopCommands shop;

	@Override
	protected void addCommands() throws Exception {
		shop = new ShopCommands(server, accounts);
		shop.addCategory("c1", "道具");
		shop.addGoods("sword", "宝剑", "c1", 3, 0);
		shop.addGoods("shield", "盾牌", "c1", 2, 0);
		shop.addGoods("card", "月卡", "c2", 5, 30);
	}

	@Before
	public void logInTheHero() throws InterruptedException {
		logIn();
	}

	/** Leaves the platform's screens with the back key, as the user does. */
	private void leave() throws InterruptedException {
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity screen = screens.get(i).get();
			for (int j = 0; j < 5 && !screen.isFinishing(); j++) {
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				idle();
			}
			i = Math.min(i, screens.size()); // idle() drops the screens that finished
		}
		closeScreens();
	}

	/** Taps pay and lets the order's answer come: the error dialog, or the page after the confirmation. */
	private void pay(Activity confirm) throws InterruptedException {
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(ResourceIds.id.pay_button).performClick();
		for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == before && ControlCenterManager.getCurrentView() == 1202; i++) {
			idle();
		}
	}

	private NdBuyInfo order(String serial, String productId, double price, int count) {
		NdBuyInfo info = new NdBuyInfo();
		info.setSerial(serial);
		info.setProductId(productId);
		info.setProductName(productId);
		info.setProductPrice(price);
		info.setCount(count);
		return info;
	}

	private Answer<NdVirtualPayResult> buy(String productId, String serial, int count) throws InterruptedException {
		Answer<NdVirtualPayResult> paid = new Answer<NdVirtualPayResult>();
		assertEquals(0, platform.ndBuyCommodity(productId, serial, count, game, paid));
		return paid;
	}

	private NdProductOwnershipInfo owned(String productId) throws InterruptedException {
		Answer<NdProductOwnershipInfo> owned = new Answer<NdProductOwnershipInfo>();
		platform.ndProductIsPayed(productId, game, owned);
		return await(owned).value;
	}

	/** How many goods the player owns, as ndGetUserProductList counts them. */
	private int ownedCount() throws InterruptedException {
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(1);
		pagination.setPageSize(10);
		Answer<NdPageList<NdPurchasedProductInfo>> list = new Answer<NdPageList<NdPurchasedProductInfo>>();
		platform.ndGetUserProductList(pagination, game, list);
		return await(list).value.getTotalCount();
	}

	@Test
	public void categoriesAndPagedGoods() throws Exception {
		Answer<List<NdCateInfo>> categories = new Answer<List<NdCateInfo>>();
		platform.ndGetCategoryList(game, categories);
		assertEquals("道具", await(categories).value.get(0).getCateName());

		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(2);
		pagination.setPageSize(1);
		Answer<NdPageList<NdProductInfo>> goods = new Answer<NdPageList<NdProductInfo>>();
		platform.ndGetCommodityList("c1", 0, 0, pagination, game, goods);
		assertEquals(2, await(goods).value.getTotalCount());
		assertEquals("盾牌", goods.value.getList().get(0).getProductName());
	}

	@Test
	public void rechargeRecordsPageListsTheRecharges() throws Exception {
		shop.addRecharge("R1", "充值卡", 50);
		shop.addRecharge("R2", "银行卡", 30);
		assertEquals(0, platform.ndEnterSetting(NdSetEnum.RECHARGE_RECORDS, game));
		String page = shows(startedScreen(1112), "[银行卡]");
		assertTrue("the recharges are listed", page.contains("[充值卡]") && page.contains("[50.0]") && page.contains("[30.0]"));
	}

	@Test
	public void virtualShopOpensTheGoodsPageAndTellsTheGoodsGot() throws Exception {
		ShadowToast.reset(); // what the log-in showed
		platform.ndEnterVirtualShop("c1", 0, 0, game);
		Activity shopPage = startedScreen(605);
		shows(shopPage, "[宝剑]"); // the goods are listed
		assertNull("no error toast", ShadowToast.getTextOfLatestToast());
		assertNull("nothing got", ShadowAlertDialog.getLatestAlertDialog());
		leave();

		shop.useCustomCurrency("金币");
		shop.setBalance(10);
		shop.markPaid("G1");
		await(buy("shield", "G1", 2));
		platform.ndEnterVirtualShop("c1", 0, 0, game);
		startedScreen(605);
		for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle(); // the goods the player owns now
		}
		assertEquals("盾牌×2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	@Category(Drawn.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void virtualShopOpensTheGoodsPageAndAGoodsRowItsBuyPage() throws Exception {
		platform.ndEnterVirtualShop("c1", 0, 0, game);
		Activity shopPage = startedScreen(605);
		shows(shopPage, "[宝剑]"); // the goods are listed
		ListView goods = (ListView) shopPage.findViewById(ResourceIds.id.goods_list);
		((ViewGroup) row(goods, ResourceIds.ViewIds.goodsName, "宝剑")).getChildAt(0).performClick();
		for (int i = 0; i < 100 && shopPage.findViewById(ResourceIds.ViewIds.buyButton) == null; i++) {
			idle();
		}
		drawn(shopPage, "buy-page");
		TextView name = (TextView) shopPage.findViewById(ResourceIds.ViewIds.productName);
		TextView price = (TextView) shopPage.findViewById(ResourceIds.ViewIds.salePrice);
		assertEquals("宝剑", name.getText().toString());
		assertEquals("3.00", price.getText().toString());
		assertTrue("the goods, its price and the buy button", seen(name) && seen(price) && seen(shopPage.findViewById(ResourceIds.ViewIds.buyButton)));
	}

	@Test
	public void buyCommodityChecksItsArguments() {
		Answer<NdVirtualPayResult> paid = new Answer<NdVirtualPayResult>();
		assertEquals(-5, platform.ndBuyCommodity("sword", "G1", 0, game, paid));
		assertEquals(-5, platform.ndBuyCommodity("sword", "G1", 10001, game, paid));
		assertEquals(-5, platform.ndBuyCommodity("sword", "G1", 1, null, paid));
		assertEquals(-5, platform.ndBuyCommodity("sword", "G1", 1, game, null));
		assertTrue(shop.orderSerials().isEmpty());
	}

	@Test
	public void buyCommodityOpensTheBuyConfirmationThatPaysOnlyAPaidOrder() throws Exception {
		shop.setBalance(10);
		Answer<NdVirtualPayResult> paid = buy("sword", "G1", 2);
		Activity confirm = startedScreen(1202);
		assertNotNull("the buy confirmation", confirm);
		assertEquals("宝剑", ((TextView) confirm.findViewById(ResourceIds.id.pay_product_name)).getText().toString());

		pay(confirm);
		assertEquals("unpaid: nothing taken", 10, shop.getBalance(), 0);
		shop.markPaid(shop.orderSerials().get(0));
		pay(confirm);
		leave();
		assertEquals(Integer.valueOf(0), paid.code);
		assertEquals(shop.orderSerials().get(0), paid.value.getOrderSerial());
		assertEquals(4, shop.getBalance(), 0);
	}

	@Test
	public void buyInTheAppsCurrencyIsPaidOnlyWhenTheTestPaysTheOrder() throws Exception {
		shop.useCustomCurrency("金币");
		shop.setBalance(10);
		Answer<NdVirtualPayResult> unpaid = buy("sword", "G1", 1);
		await(unpaid);
		assertEquals(Integer.valueOf(-18003), unpaid.code);

		shop.markPaid("G2");
		Answer<NdVirtualPayResult> paid = buy("sword", "G2", 2);
		assertTrue(await(paid).value.isCanBuy());
		assertEquals(Integer.valueOf(0), paid.code);
		assertEquals(4, shop.getBalance(), 0);
		assertTrue(owned("sword").hasOwnership());
	}

	@Test
	public void balanceTooLowOffersARechargeAndCancelAnswers18004() throws Exception {
		shop.useCustomCurrency("金币");
		shop.setBalance(1);
		shop.markPaid("G1");
		Answer<NdVirtualPayResult> paid = buy("sword", "G1", 1);
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
			idle();
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("the balance-too-low dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Integer.valueOf(-18004), paid.code);
		assertFalse(owned("sword").hasOwnership());
	}

	@Test
	public void uniPayOpensTheConfirmationOrTheRechargeAndTellsThePayListener() throws Exception {
		final Integer[] finished = new Integer[1];
		NdMiscCallbackListener.OnPayProcessListener listener = new NdMiscCallbackListener.OnPayProcessListener() {
			public void finishPayProcess(int code) {
				finished[0] = code;
			}
		};
		shop.setBalance(10);
		assertEquals(-5, platform.ndUniPay(order("G1", "sword", 0, 1), game, listener));
		assertEquals(0, platform.ndUniPay(order("G1", "sword", 3, 2), game, listener));
		assertNotNull(startedScreen(1202));
		leave();
		assertEquals(Integer.valueOf(-18004), finished[0]);

		assertEquals(0, platform.ndUniPayAsyn(order("G2", "sword", 3, 4), game, listener));
		assertNotNull("balance too low: the recharge page", startedScreen(1114));
	}

	@Test
	public void payForCoinAndRechargeOpenTheirPages() throws Exception {
		assertEquals(-5, platform.ndUniPayForCoin("", 10, "金币", game));
		assertEquals(0, platform.ndUniPayForCoin("G1", 10, "金币", game));
		assertNotNull(startedScreen(1122));
		leave();
		assertEquals(0, platform.ndEnterRecharge(0, "", game));
		assertNotNull(startedScreen(1114));
	}

	@Test
	public void payResultAndCheckAnswerUnpaidUntilTheTestPays() throws Exception {
		shop.useCustomCurrency("金币");
		shop.setBalance(10);
		await(buy("shield", "G1", 1));
		String serial = shop.orderSerials().get(0);

		Answer<NdPayResultInfo> result = new Answer<NdPayResultInfo>();
		platform.ndSearchPayResultInfo(serial, game, result);
		assertFalse(await(result).value.isSuccess());
		assertEquals("盾牌", result.value.getGoodsName());
		Answer<Boolean> check = new Answer<Boolean>();
		platform.ndCheckPaySuccess(serial, game, check);
		assertFalse(await(check).value);

		shop.markPaid(serial);
		result = new Answer<NdPayResultInfo>();
		platform.ndSearchPayResultInfo(serial, game, result);
		assertTrue(await(result).value.isSuccess());
		check = new Answer<Boolean>();
		platform.ndCheckPaySuccess(serial, game, check);
		assertTrue(await(check).value);
	}

	@Test
	public void virtualBalanceOnlyInTheAppsCurrency() throws Exception {
		shop.setBalance(7.5);
		Answer<Double> balance = new Answer<Double>();
		platform.ndGetVirtualBalance(game, balance);
		assertNull(await(balance).value);
		assertEquals(Integer.valueOf(-24001), balance.code);

		shop.useCustomCurrency("金币");
		balance = new Answer<Double>();
		platform.ndGetVirtualBalance(game, balance);
		assertEquals(7.5, await(balance).value, 0);
	}

	@Test
	public void ownedGoodsAreListedUsedUpAndExpire() throws Exception {
		shop.useCustomCurrency("金币");
		shop.setBalance(20);
		shop.markPaid("G1");
		shop.markPaid("G2");
		await(buy("shield", "G1", 2));
		await(buy("card", "G2", 1));

		Answer<NdProductOwnershipInfo> product = new Answer<NdProductOwnershipInfo>();
		platform.ndGetUserProduct("shield", game, product);
		assertEquals(2, await(product).value.getAuthInfo().getRemainCnt());
		assertEquals(2, ownedCount());

		Answer<NdProductUseResult> used = new Answer<NdProductUseResult>();
		platform.ndUseHolding("shield", 2, "", game, used);
		assertTrue(await(used).value.isSuccess());
		used = new Answer<NdProductUseResult>();
		platform.ndUseHolding("shield", 1, "", game, used);
		assertFalse(await(used).value.isSuccess());
		assertFalse(owned("shield").hasOwnership());

		shop.passDays(31);
		Answer<NdProductOwnershipInfo> expired = new Answer<NdProductOwnershipInfo>();
		platform.ndProductIsExpired("card", game, expired);
		assertFalse(await(expired).value.hasOwnership());
		assertEquals(NdProductOwnershipInfo.Error_Product_Not_Own_Or_Expired, expired.value.getErrorCode());
	}

	@Test
	public void aSecondAccountSeesNeitherTheGoodsNorTheBalanceOfTheFirst() throws Exception {
		shop.useCustomCurrency("金币");
		shop.setBalance(10);
		shop.markPaid("G1");
		await(buy("shield", "G1", 1));
		logOut(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG);
		accounts.addAccount("zoro", "blade", "索隆");
		platform.ndLogin(game, listener);
		logInOn(startedScreen(1004), "zoro", "blade");
		awaitHeard();
		assertEquals(Integer.valueOf(0), heard);

		Answer<Double> balance = new Answer<Double>();
		platform.ndGetVirtualBalance(game, balance);
		assertEquals(0, await(balance).value, 0);
		assertEquals(0, ownedCount());
		assertFalse(owned("shield").hasOwnership());
	}

	@Test
	public void payPagesCloseOnBackAndThePayListenerHears() throws Exception {
		final Integer[] finished = new Integer[1];
		shop.setBalance(10);
		platform.ndUniPay(order("G1", "sword", 3, 4), game, new NdMiscCallbackListener.OnPayProcessListener() {
			public void finishPayProcess(int code) {
				finished[0] = code;
			}
		});
		Activity recharge = startedScreen(1114);
		recharge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue("the recharge page closes", recharge.isFinishing());
		assertEquals(Integer.valueOf(-18004), finished[0]);

		platform.ndUniPayForCoin("G2", 10, "金币", game);
		Activity coinPay = startedScreen(1122);
		coinPay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue("the coin pay page closes", coinPay.isFinishing());
	}
}
