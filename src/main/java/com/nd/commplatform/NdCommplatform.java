/*
 * Gathers the platform's account, social, payment, ranking and icon calls in one lazily created
 * singleton. Its methods keep no state of their own and mostly forward their arguments to
 * PlatformFacade.getInstance(); a few go to AccountManager.getInstance() instead. int-returning
 * methods hand back the facade's code, except ndBuyCommodity and the not-logged-in path of
 * ndEnterAccountManage, which produce their own. Results of callback-based calls return through
 * the NdCallbackListener or NdMiscCallbackListener passed straight through.
 */
package com.nd.commplatform;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.PlatformFacade;
import com.nd.commplatform.request.ActivityUtils;
import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdAppPromotionAward;
import com.nd.commplatform.entry.NdBaseProductInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdMyUserInfo;
import com.nd.commplatform.entry.NdMyUserInfoDetail;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayResultInfo;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdSetEnum;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;
import java.util.List;

public class NdCommplatform {
	/** 注销时不重置自动登录配置 */
	public static final int LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG = 0;
	/** 注销时重置自动登录配置 */
	public static final int LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG = 1;
	/** 自定义设置：屏幕竖屏显示 */
	public static final int SCREEN_ORIENTATION_PORTRAIT = 0;

	/** 自定义设置：屏幕横向平显 */
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;

	/** 自定义设置：屏幕自适应 */
	public static final int SCREEN_ORIENTATION_AUTO = 2;

	/** 未检查更新 */
	public static final int UPDATESTATUS_NONE = 0;
	/** 未检测到SD卡，不能继续操作 */
	public static final int UPDATESTATUS_UNMOUNTED_SDCARD = 1;
	/** 不更新, 取消强制更新版本 */
	public static final int UPDATESTATUS_CANCEL_ENFORCE_UPDATE = 2;
	/** 不更新, 取消建议更新版本 */
	public static final int UPDATESTATUS_CANCEL_UPDATE = 3;
	/** 检查失败，请检查网络 */
	public static final int UPDATESTATUS_CHECK_FAILURE = 4;
	/** 强制更新状态系统正在处理 */
	public static final int UPDATESTATUS_FORCES_LOADING = 5;
	/** 推荐更新状态系统正在处理 */
	public static final int UPDATESTATUS_RECOMMEND_LOADING = 6;

	/** 获取用户基本信息 */
	public static final int GET_USER_BASE_INFO = 1;
	/** 获取用户游戏积分 */
	public static final int GET_USER_POINT = 2;
	/** 获取用户emotion信息 */
	public static final int GET_USER_EMOTION = 4;

	/** 获得的默认图标类型为当前用户头像 */
	public static final int DEFAULT_ICON_TYPE_HEAD = 1;

	/** 获得的默认图标类型为当前游戏默认图标 */
	public static final int DEFAULT_ICON_TYPE_APP = 2;

	/** 异常常量：游戏排行榜不存在 */
	public static final int LEADERBOARD_NOT_EXIST = 2;

	
	/** 提交成绩时，游戏积分排行榜提交成功 */
	public static final int SCORE_SUBMIT_SUCCESS = 0;
	/** 提交成绩时，游戏积分排行榜保存在本地 */
	public static final int SCORE_SAVE_LOCAL = 1;

	/**
	 * Created on the first getInstance() call and never cleared, including by destory().
	 */
	private static NdCommplatform commplatform = null;

	private NdCommplatform() {

	}

	/**
	 * Lazy creation without synchronization. The first call also invokes
	 * PlatformFacade.getInstance() and discards the result; later calls only return the stored
	 * instance.
	 */
	public static NdCommplatform getInstance() {
		if (commplatform == null) {
			commplatform = new NdCommplatform();
			PlatformFacade.getInstance();
		}
		return commplatform;
	}
	/**
	 * Read from the facade on every call. Several product and category methods below call this
	 * first to fill in the app id argument themselves.
	 */
	public int getAppId() {
		return PlatformFacade.getInstance().getAppId();
	}

	public String getAppName() {

		return PlatformFacade.getInstance().getAppName();
	}
	public String getSessionId() {
		return PlatformFacade.getInstance().getSessionId();
	}

	public String getLoginNickName() {
		return PlatformFacade.getInstance().getUserName();
	}

	public String getLoginUin() {
		return PlatformFacade.getInstance().getSessionUser();
	}

	/**
	 * Login state comes from the facade here; ndEnterPlatform reads it from AccountManager
	 * instead.
	 */
	public boolean isLogined() {
		return PlatformFacade.getInstance().isLoggedIn();
	}

	/**
	 * The restart-on-switch flag lives in the facade, so the getter and setter only pass it
	 * through.
	 */
	public boolean isRestartWhenSwitchAccount() {
		return PlatformFacade.getInstance().isRestartWhenSwitchAccount();
	}

	public void setRestartWhenSwitchAccount(boolean restart) {
		PlatformFacade.getInstance().setRestartWhenSwitchAccount(restart);
	}
	
	
	public void setAppId(int appId) {
		PlatformFacade.getInstance().setOrientation(appId);
	}
	public void setAppKey(String appKey) {
		PlatformFacade.getInstance().setSessionId(appKey);
	}
	
	/** 判断是不是自动登陆. */
	public boolean isAutoLogin(Context context) {

		return PlatformFacade.getInstance().isAutoLogin(context);
	}
	
	/**
	 * The three listener setters store the listener in the facade. Each call replaces whatever
	 * listener the facade held for that event.
	 */
	public void setOnPlatformBackground(
			NdMiscCallbackListener.OnPlatformBackground platformBackground) {
		PlatformFacade.getInstance().setPlatformBackgroundListener(platformBackground);

	}
	public void setOnSessionInvalidListener(
			NdMiscCallbackListener.OnSessionInvalidListener sessionInvalidListener) {
		PlatformFacade.getInstance().setSessionInvalidListener(sessionInvalidListener);

	}

	public void setOnSwitchAccountListener(
			NdMiscCallbackListener.OnSwitchAccountListener switchAccountListener) {
		PlatformFacade.getInstance().setSwitchAccountListener(switchAccountListener);

	}
	
	/**
	 * Returns the facade's result code unchanged.
	 */
	public int initial(int orientation,
			NdAppInfo appInfo) {
		
		return PlatformFacade.getInstance()
				.initPlatform(orientation, appInfo);
	}

	/**
	 * Stops the facade's work but keeps this singleton, so getInstance() keeps returning the same
	 * object afterwards.
	 */
	public void destory() {
		PlatformFacade.getInstance().stopAll();

		
	}

	/**
	 * ndLoginEx calls the facade's login with false. ndLogin below calls loginWithAccount with
	 * false and an empty account string.
	 */
	public void ndLoginEx(Context context, NdMiscCallbackListener.OnLoginProcessListener loginListener) {
		
		PlatformFacade.getInstance()
				.login(context, false, loginListener);
	}

	/** 切换新用户 */
	public void ndSwitchAccount(Context context, NdMiscCallbackListener.OnLoginProcessListener loginListener) {
	
		// The login outcome reaches loginListener from the facade; this method returns nothing.
		PlatformFacade.getInstance()
				.switchAccount(context, loginListener);
	}
	
	/** 登录 */
	public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener loginListener) {

		PlatformFacade.getInstance()
				.loginWithAccount(context, false, "",loginListener);
	}
		
	
	/**
	 * Logged in: returns whatever showLogin returns. Not logged in: a guest login returns -11
	 * without opening anything. Any other status starts ndLogin and returns 0 at once, and the
	 * real outcome arrives later through loginListener.
	 */
	public int ndEnterAccountManage(Context context,
			NdMiscCallbackListener.OnLoginProcessListener loginListener) {
		
		if( PlatformFacade.getInstance().isLoggedIn() )
		{
			return PlatformFacade.getInstance()
					.showLogin(context, loginListener);
		}
		else
		{
			// Goes back through getInstance() to read the status, which is the facade's
			// getLoginStatus().
			NdLoginStatus loginStatus = NdCommplatform.getInstance()
					.ndGetLoginStatus();
			// 游客登录时不能进入账号管理
			if (loginStatus == NdLoginStatus.GuestLogin) {
				return -11;
			}

			ndLogin(context, loginListener);
			return 0;
		}

	}

	public NdLoginStatus ndGetLoginStatus() {
		return PlatformFacade.getInstance().getLoginStatus();

	}
	public int ndEnterBindPhoneNumber(int nFlag, String strDesc, Context context) {
		return PlatformFacade.getInstance().openAppCenter(nFlag,strDesc, context);
	}
	/**查询是否已绑定手机 */
	public void ndHasBindPhoneNumber(Context context,
			NdCallbackListener<Boolean> callback) {
		PlatformFacade.getInstance().checkRegistered(context,callback);
	}
	
	/**发送绑定手机验证码 */
	public void ndSendBindSMSCode(String txtPhoneNum, Context context,
			NdCallbackListener cb) {
		// Sending the code goes through AccountManager, while ndBindPhoneNumber, which submits it,
		// goes through the facade.
		AccountManager.getInstance().verifyPhone(txtPhoneNum, context, cb);
	}
	
	/**提交绑定手机验证码 */
	public void ndBindPhoneNumber(String verifyCode, String phoneNo, Context context,NdCallbackListener<String> callback) {
		PlatformFacade.getInstance().bindPhoneNumber(verifyCode,phoneNo,context, callback);
	}
	
	/**获取新消息和新系统消息数 */
	public int ndGetNewMsgAndNewSysMsgCount(Context context,
			NdCallbackListener<int[]> callback) {
		return PlatformFacade.getInstance().startTimer(context, callback);
	}
	
	/**获取我的好友列表 */
	public void ndGetMyFriendList(NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		PlatformFacade.getInstance()
				.getFriendRequests(pagination, context, callback);
	}
	
	/**获取本应用中的好友列表 */
	public void ndGetAppMyFriendList(NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		PlatformFacade.getInstance()
				.getNewVersionList(pagination, context, callback);
	}
	
	/**
	 * Passes the pagination through untouched; the page of NdStrangerUserInfo comes back in
	 * callback.
	 */
	public void ndGetAppUserList(NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdStrangerUserInfo>> callback) {
		PlatformFacade.getInstance()
				.getStrangerList(pagination, context, callback);
	}
	
	/**进入应用中心 */
	public int ndEnterAppCenter(int orientation, Context context) {
		// This overload opens the page with orientation only. The three-argument one also forwards
		// extern_params through openPage.
		return PlatformFacade.getInstance().openGameSetting(orientation, context);
	}

	/**
	 * 进入指定应用的应用中心
	 */
	public int ndEnterAppCenter(int orientation, Context context, int extern_params) {
		return PlatformFacade.getInstance().openPage(orientation, context, extern_params);
	}
	
	/**进入用户中心 */
	public int ndEnterAppUserCenter(Context context, int nFlag) {
		return PlatformFacade.getInstance().openCharge(context, nFlag);
	}
	
	/**查询用户详细信息 */
	public void ndGetUserInfoDetail(String szUin, int orientation, Context context,
			NdCallbackListener<NdUserInfo> callback) {

		// szUin selects the user, and the NdUserInfo arrives in callback.
		PlatformFacade.getInstance()
				.getUserInfo(szUin, orientation, context, callback);
	}
	
	/**用户反馈 */
	public int ndUserFeedback(Context context) {

		return PlatformFacade.getInstance().openFeedback(context);
	}
	
	/**设置debug模式 */
	public void ndSetDebugMode(int connectTimeout) {
		// Only zero and non-zero matter: 0 disables debug mode, and any other value such as 30 or
		// -1 enables it.
		PlatformFacade.getInstance().setDebugMode(connectTimeout != 0);

	}
	
	/**获取用户信息 */
	public NdMyUserInfo ndGetMyInfo() {
		// Returns at once with what the facade holds. ndGetMyInfoDetail instead reports through a
		// callback and returns the facade's int.
		return PlatformFacade.getInstance().getMyUserInfoCached();
	}

	/**
	 * 获取我的详细信息。
	 */
	public int ndGetMyInfoDetail(Context context,
			final NdCallbackListener<NdMyUserInfoDetail> cb) {
		return PlatformFacade.getInstance().getMyUserInfo(context, cb);

	}
	
	/**查询支付是否成功 */
	public void ndCheckPaySuccess(String strOrderSerialPlat, Context context, final NdCallbackListener<Boolean> callback) {
		PlatformFacade.getInstance().checkFriendRelation(strOrderSerialPlat, context, callback);
	}
	
	/**查询商品列表 */
	public void ndGetCommodityList(final String categoryId, final int start,
			final int limit, NdPagination pagination, Context context,
			final NdCallbackListener<NdPageList<NdProductInfo>> cb) {
		// The app id is looked up at call time, not taken from the caller, so the facade's app id
		// decides which catalogue is queried.
		int appId = getAppId();
		PlatformFacade.getInstance()
				.getProductList(appId, categoryId, start, limit, pagination,
						context, cb);
	}
	
	public void ndEnterVirtualShop(final String categoryId, final int start,
			final int limit, Context context) {
		
		int appId = PlatformFacade.getInstance().getAppId();

		PlatformFacade.getInstance().openRankPage(appId, categoryId, start, limit,
				context);
	}
	
	/**查询Category列表 */
	public void ndGetCategoryList(Context context,
			final NdCallbackListener<List<NdCateInfo>> cb) {
		// Same app id lookup as ndGetCommodityList, then the list of NdCateInfo is delivered to
		// cb.
		int appId = PlatformFacade.getInstance().getAppId();
		PlatformFacade.getInstance().getCateList(appId, context, cb);
	}
	
	public int ndBuyCommodity(String productId, String orderSerial,
			int productCount, Context context,
			final NdCallbackListener<NdVirtualPayResult> callback) {
		// -5 is what the caller gets when validation fails and nothing is sent to the facade.
		int status = -5;
		// The product is built fresh on each call; orderSerial travels in its desc field.
		NdBaseProductInfo product = new NdBaseProductInfo();
		product.setProductId(productId);
		product.setDesc(orderSerial);
		// 购买数量需在1到10000之间
		if (product != null && productCount > 0 && context != null
				&& callback != null && productCount >= 1 && productCount <= 10000) {
			// Reached only when count is 1 to 10000 and context and callback are non-null. Count 0
			// or 10001 returns -5, while count 10000 is forwarded and returns 0.
			PlatformFacade.getInstance().payProduct(-1, product, productCount, context,
					callback);
			status = 0;
		}
		return status;
	}

	public int ndUniPay(NdBuyInfo buyInfo, Context context,
			NdMiscCallbackListener.OnPayProcessListener payListener) {

		// ndUniPay and ndUniPayAsyn differ only in the last doBuy argument, false here and true in
		// the async variant. Both return the facade's code.
		return PlatformFacade.getInstance()
				.doBuy(buyInfo, context, payListener, false);
	}
	
	public int ndUniPayAsyn(NdBuyInfo buyInfo, Context context,
			NdMiscCallbackListener.OnPayProcessListener payListener) {
		return PlatformFacade.getInstance().doBuy(buyInfo, context, payListener, true);
	}
	
	
	public int ndUniPayForCoin(String strOrderSerial, int nPrice, String strDesc, Context context) {
		return PlatformFacade.getInstance().openSharePage(strOrderSerial, nPrice, strDesc, context);
	}
	
	
	/** 获取应用推广信息 */
	public void ndGetAppPromotion(Context context,
			final NdCallbackListener<String> callback) {

		int appId = getAppId();

		// The promotion text is fetched through AccountManager with the current app id, and the
		// String result arrives in callback.
		AccountManager
				.getInstance()
				.getAppPromotion(appId, context, callback);
	}
	    
	public void ndStartAppPromotion(Context context, int appId,
			NdCallbackListener<Boolean> cb) {
		PlatformFacade.getInstance().checkPermission(context, appId, cb);
	}
	
	public void ndQueryAppPromotionAwardList(Context context,
			NdCallbackListener<List<NdAppPromotionAward>> cb) {
		// The facade receives 0 as the middle argument.
		PlatformFacade.getInstance().getPromotionAwards(context, 0, cb);
	}
	
	
	public void ndReachAppPromotionAwardCondition(Context context,
			NdCallbackListener<Boolean> cb) {
		PlatformFacade.getInstance().checkRealName(context,0, cb);
	}
	
	public void ndGetAppPromotionList(Context context, int maxCount,
			NdCallbackListener<List<NdAppPromotion>> cb) {
		// maxCount is forwarded as given, with no bounds check here.
		PlatformFacade.getInstance().getPromotionList(context, maxCount, cb);
	}

	public void ndGetUserProduct(String productId, Context context,
			final NdCallbackListener<NdProductOwnershipInfo> cb) {
		// ndGetUserProduct, ndProductIsPayed and ndProductIsExpired make the same facade call with
		// the same arguments. Any difference lies in how the caller reads the
		// NdProductOwnershipInfo.
		PlatformFacade.getInstance().getProductOwnership(
				getAppId(), productId, context, cb);
	}

	public void ndGetUserProductList(NdPagination pagination,
			Context context,
			NdCallbackListener<NdPageList<NdPurchasedProductInfo>> cb) {
		int appId = PlatformFacade.getInstance().getAppId();

		// Uses the current app id with the caller's pagination, and the purchased items arrive in
		// cb.
		PlatformFacade.getInstance().getPurchasedList(appId, pagination,
				context, cb);
	}

	public void ndProductIsPayed(String productId, Context context,
			final NdCallbackListener<NdProductOwnershipInfo> cb) {
		PlatformFacade.getInstance().getProductOwnership(
				getAppId(), productId, context, cb);
	}

	public void ndProductIsExpired(String productId, Context context,
			final NdCallbackListener<NdProductOwnershipInfo> cb) {
		PlatformFacade.getInstance().getProductOwnership(
				getAppId(), productId, context, cb);
	}
	
	public void ndUseHolding(String productId, int quantity, String extras,
			Context context, final NdCallbackListener<NdProductUseResult> cb) {
		int appId = PlatformFacade.getInstance().getAppId();
		// quantity and extras are forwarded unchecked, unlike the count range enforced in
		// ndBuyCommodity.
		PlatformFacade.getInstance().useProduct(appId, productId,
				quantity, extras, context, cb);
	}
	
	public int ndGetLeaderBoard(Context context,
			final NdCallbackListener<NdPageList<NdRankInfo>> callback) {

		return PlatformFacade.getInstance().getRankPage(context, callback);
	}
	public int ndOpenLeaderBoard(Context context, String appId, int customparamsInt) {
		
		return PlatformFacade.getInstance().openFriendPage(context, appId, customparamsInt);
	}
	
	public void ndSubmitScore(String leaderboardID, int score,
			String customParams, Context context,
			NdCallbackListener callback) {
		// leaderboardID, score and customParams go to the facade unchanged, with no result code
		// returned here.
		PlatformFacade.getInstance().uploadRank(leaderboardID, score,
				customParams, context, callback);
	}
	
	public int ndGetUserLeaderBoardInfoList(Context ctx, String uin, String leaderBoardId, int userType,
			int subType, NdPagination pagination,
			NdCallbackListener<NdRankPageList<NdUserRankInfo>> callback) {
		// All filter arguments pass through as given, and the facade's int is returned.
		return PlatformFacade.getInstance().getRankList(ctx, uin, leaderBoardId, userType,
				subType, pagination, callback);
	}

	
	public void ndCheckVersionUpdate(Context ctx,
			NdCallbackListener<NdNewAppVersionInfo> callback) {
		// ndCheckVersionUpdate and ndAppVersionUpdate use different facade calls: this one reports
		// an NdNewAppVersionInfo, the other an Integer.
		PlatformFacade.getInstance().getNewVersion(ctx, callback);
	}
	
	public void ndAppVersionUpdate(Context ctx,
			NdCallbackListener<Integer> callback) {
		PlatformFacade.getInstance().checkUpdate(ctx, callback);
	}
	/**设置方向 */
	public void ndSetScreenOrientation(int screenOrientation) {
		PlatformFacade.getInstance().setLogLevel(screenOrientation);

	}
	
	/** 进入平台：未登录时进入应用中心，已登录时进入社区 */
	public int ndEnterPlatform(int orientation, Context context) {
		int resultstatus;
		// Not logged in opens the game setting page (as ndEnterAppCenter does); logged in opens
		// the community. Either way the facade's code is returned.
		boolean isLogin = AccountManager.getInstance().isLoggedIn();
		if (!isLogin) {
			resultstatus = PlatformFacade.getInstance().openGameSetting(orientation,
					context);
		} else {
			resultstatus = PlatformFacade.getInstance()
					.openCommunity(orientation, context);
		}
		return resultstatus;
	}
	
	public void ndSetShowPhoneBind(boolean showOrHide) {
		PlatformFacade.getInstance().setAutoLogin(showOrHide);
	}
	
	/** 进入用户设置 */
	public int ndEnterUserSetting(int orientation, Context Context) {
		
		return PlatformFacade.getInstance()
				.openRechargeRecords(orientation, Context);

	}
	
	public int ndEnterSetting(NdSetEnum enterType, Context Ctx) {
		return PlatformFacade.getInstance().openSetting(enterType, Ctx);

	}
	
	public void ndLogout(int FlagToSetAutoLoginConfig, Context ctx) {
		// The flag is passed unchanged with the context.
		PlatformFacade.getInstance().logout(
				FlagToSetAutoLoginConfig, ctx);
	}
	
	/** 进入充值 */
	public int ndEnterRecharge(int orientation, String descriptor, Context Ctx) {
		return PlatformFacade.getInstance()
				.openAccountPage(orientation, descriptor, Ctx);
	}
	

	/** 进入用户空间 */
	public int ndEnterUserSpace(Context Ctx, String uin) {
		// uin selects whose space opens; the facade's code is returned.
		return PlatformFacade.getInstance().openUserPage(Ctx, uin);
	}
	
	/** 获取默认图标 */
	public Bitmap ndGetDefaultPhoto(int orientation, Context ctx) {
		// Returns the Bitmap synchronously rather than through a callback.
		return PlatformFacade.getInstance().getDefaultIcon(orientation, ctx);
	}
	
	/** 获取头像 */
	public boolean ndGetPortrait(String resourceId, String md5, Context ctx,
			NdCallbackListener<NdIcon> cb) {
		// ndGetPortrait derives the orientation slot from the screen via ActivityUtils, while
		// ndGetPortraitEx fills the same slot with the caller's nValueId.
		int orientation = ActivityUtils.getScreenLevel(ctx);
		return PlatformFacade.getInstance()
				.loadIcon(resourceId, md5, orientation, ctx, cb);
	}
	
	public boolean ndGetPortraitEx(String strURL, int nValueId, String md5,
			Context ctx, NdCallbackListener<NdIcon> cb) {
				return PlatformFacade.getInstance().loadIcon(strURL, md5, nValueId, ctx, cb);
	}
	public boolean ndGetPortraitPath(String strURL, int nValueId, String md5,
			Context ctx, final NdCallbackListener<String> cb) {
				// Same inputs as ndGetPortraitEx, but the callback receives a String from
				// resolveIconUrl instead of an NdIcon.
				return PlatformFacade.getInstance().resolveIconUrl(strURL, nValueId, md5, ctx, cb);
	}
	/** 获取应用图标 */
	public boolean ndGetAppIcon(int appId, String md5, int orientation,
			Context ctx, NdCallbackListener<NdIcon> cb) {
		// The numeric app id becomes its decimal string, for example 100 becomes "100", because
		// the facade loader takes a String key.
		String strAppId = String.valueOf(appId);
		return PlatformFacade.getInstance().loadIconFallback(strAppId, md5, orientation, ctx, cb);
	}

	public boolean ndGetProductIcon(String productId, String md5,
			int orientation, Context ctx, NdCallbackListener<NdIcon> cb) {
		// Product, achievement and leaderboard icons each go to a different facade loader. All
		// take the same id, md5, int, context and callback shape and return the facade's boolean.
		return PlatformFacade.getInstance().loadIconOnline(productId, md5, orientation, ctx, cb);
	}
	
	public boolean ndGetAchievementIcon(String achievementId, String md5,
			int orientation, Context ctx, NdCallbackListener<NdIcon> cb) {
		return PlatformFacade.getInstance().loadIconCached(achievementId, md5, orientation, ctx, cb);

	}
	
	public boolean ndGetLeaderboardIcon(String leaderboardId, String md5,
			int type, Context ctx, NdCallbackListener<NdIcon> cb) {
		return PlatformFacade.getInstance().loadIconByKey(leaderboardId, md5, type, ctx, cb);
	}
		
    
	public int ndInviteFriend(String inviDesc, Context ctx) {
		return PlatformFacade.getInstance().openAppPage(inviDesc, ctx);
	}
	
	public void ndGetVirtualBalance(Context ctx,
			NdCallbackListener<Double> callback) {
		PlatformFacade.getInstance().getVirtualBalance(ctx, callback);
	}
	
	public void ndSendChannel(Context ctx, NdCallbackListener callback) {
		PlatformFacade.getInstance().getUserLevel(ctx, callback);
	}
	
	public int ndGuestRegist(Context ctx, String desp,
			NdMiscCallbackListener.OnLoginProcessListener loginListener) {
		// Returns the facade's code; the login outcome reaches loginListener.
		return PlatformFacade.getInstance().guestLogin(ctx, desp, loginListener);
	}
	
	
    public int ndEnterFriendCenter(int orientation, Context ctx)
    {
    	return PlatformFacade.getInstance().openFriendSearch(orientation, ctx);
    }
    
	/**
	 * 发送好友消息。
	 */
	public void ndSendFriendMsg(String uin, String content, Context context,NdCallbackListener<String> callback) {
		// The callback receives the facade's String result for the sent message.
		PlatformFacade.getInstance().sendMessage(uin, content, context,callback);
	}

	public int ndSendTemplateActivity(int templatedId,
			HashMap<String, String> hashmap, Context ctx,NdCallbackListener callback) {
		// The template id and parameter map are forwarded as given.
		return PlatformFacade.getInstance()
				.requestWithParams(templatedId, hashmap, ctx, callback);
	}
	public void ndUnlockAchievement(NdAchieveUnlockInfo info, Context ctx,NdCallbackListener callback) {
		// The unlock info is passed through, with no result code returned here.
		PlatformFacade.getInstance().unlockAchieve(info, ctx, callback);
	}
	
	public int ndOpenAchievement(Context ctx, int orientation) {
		return PlatformFacade.getInstance().openWalletPage(ctx, orientation);
	}
	
	
	public int ndEnterAppBBS(Context context, int orientation)
	{
		return PlatformFacade.getInstance().openMessagePage(context, orientation);
	}

	public void ndShareToThirdPlatform(Context ctx, String content, Bitmap mPhoto) {
		// Content and bitmap go straight to the facade, with no callback or result.
		PlatformFacade.getInstance().shareToThirdPlatform(ctx, content, mPhoto);
	}
	
    
	/**
	 * 获取用户成就信息。
	 * 
	 * @param context
	 *            Activity
	 * @param sessionId
	 *            要获取成就信息的用户
	 * @param pageInfo
	 *            分页信息
	 * @param callback
	 *            回调函数。
	 */
	public int ndGetAchievementInfoList(Context context, String sessionId,
			NdPagination pageInfo,
			NdCallbackListener<NdPageList<NdAppAchieveInfo>> callback) {
		// The facade's int is returned, and the page of NdAppAchieveInfo arrives in callback.
		return PlatformFacade.getInstance().getAchieveList(context, sessionId, pageInfo, callback);
	}
	
	/**
	 * 检查支付结果接口。
	 * 
	 * @param orderSerial
	 *            订单号
	 */
	public void ndSearchPayResultInfo(String orderSerial, Context pContext,
			NdCallbackListener<NdPayResultInfo> cb) {
		// The order serial is forwarded, and the NdPayResultInfo arrives in cb.
		PlatformFacade.getInstance().queryPayResult(orderSerial, pContext, cb);
	}
	
}
