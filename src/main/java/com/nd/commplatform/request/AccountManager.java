/*
 * Acts as the single entry point through which callers reach the platform's account, social,
 * payment and ranking services. Nearly every public method builds a new request object and passes
 * its arguments and callback through, so results arrive later through the callback rather than as
 * a return value. Shared state lives in the static fields of SdkSettings, AccountStore and
 * ServerUrls, not in this object. The first getInstance call clears expired caches, applies debug
 * files from external storage and removes the temp directory. Several methods run a handshake
 * first when no session id exists, and the saved-login methods rebuild the stored credentials
 * before calling loginWithConfig.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.BaseFriendInfo;
import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.entry.NDCanPayPassword;
import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdAdvanceSearch;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdAppPromotionAward;
import com.nd.commplatform.entry.NdAppServProInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdDetailSysMsgInfo;
import com.nd.commplatform.entry.NdFriendAppInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdMsgTagResp;
import com.nd.commplatform.entry.NdMyBaseInfo;
import com.nd.commplatform.entry.NdMyUserInfo;
import com.nd.commplatform.entry.NdNewAppCount;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayByAnotherRequestResultInfo;
import com.nd.commplatform.entry.NdPayForAnotherOrder;
import com.nd.commplatform.entry.NdPayForAnotherRequest;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.entry.NdPermission;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.entry.NdRedeemGoodsInfo;
import com.nd.commplatform.entry.NdReqPurchaseResultInfo;
import com.nd.commplatform.entry.NdRequestAddFriendResult;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdSysMsgInfo;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.entry.NdThirdPlatformConfig;
import com.nd.commplatform.entry.NdTinyActivityMsgInfo;
import com.nd.commplatform.entry.NdTinyMsgInfo;
import com.nd.commplatform.entry.NdUploadRankInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdUserMsgInfo;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.entry.ResPageInfo;
import com.nd.commplatform.entry.ThirdPlatformUserInfo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Only getInstance creates this object, and it keeps almost no state of its own: the app id, key,
 * session and login flags it reports are read from and written to the static SdkSettings fields,
 * so every caller sees the same values.
 */
public class AccountManager {
	public static final int VERSION_FLAG_0 = 0;
	public static final int VERSION_FLAG_1 = 1;
	public static final int VERSION_FLAG_2 = 2;
	public static final int VERSION_FLAG_3 = 3;
	public static final int VERSION_FLAG_4 = 4;

	public static final int ERR_CODE_10 = 10;
	public static final int ERR_CODE_11 = 11;
	public static final int ERR_CODE_20 = 20;
	public static final int ERR_CODE_21 = 21;
	public static final int ERR_CODE_22 = 22;
	public static final int ERR_CODE_23 = 23;
	public static final int ERR_CODE_24 = 24;

	public static final int STATUS_0 = 0;
	public static final int STATUS_1 = 1;
	public static final int STATUS_2 = 2;
	public static final int STATUS_8 = 8;
	
	/**
	 * These six names are the cache directories that createCacheDirs clears when the expiry mark
	 * runs out. The same names are given to the icon loaders so that each kind of icon is cached
	 * in its own directory.
	 */
	private static final String APP_DIR_NAME = "app";
	private static final String PORTRAIT_DIR_NAME = "portrait";
	private static final String ACHIEVEMENT_DIR_NAME = "achievement";
	private static final String THIRD_PLATFORM_DIR_NAME = "3rd_platform";
	private static final String LEADERBOARD_DIR_NAME = "leaderboard";
	private static final String GOODS_DIR_NAME = "goods";



	public static final int USER_INFO_FLAG_1 = 1;
	public static final int USER_INFO_FLAG_2 = 2;
	public static final int USER_INFO_FLAG_4 = 4;

	public static final int LOGIN_TYPE_1 = 1;
	public static final int LOGIN_TYPE_2 = 2;

	public static final int RESULT_CODE_1000 = 1000;
	public static final int RESULT_CODE_1001 = 1001;
	public static final int RESULT_CODE_1002 = 1002;
	public static final int RESULT_CODE_1003 = 1003;
	public static final int RESULT_CODE_1004 = 1004;
	public static final int RESULT_CODE_1005 = 1005;
	
	/**
	 * FLAG_2 and FLAG_4 are the bits that setRequestTimeout tests. FLAG_8 is not tested there, so
	 * that bit has no effect on it.
	 */
	public static final int FLAG_2 = 2;
	public static final int FLAG_4 = 4;
	public static final int FLAG_8 = 8;
	
	
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	
	public static final int SEX_0 = 0;
	public static final int SEX_1 = 1;
	public static final int SEX_2 = 2;
	public static final int SEX_3 = 3;
	
	public static final int PAY_1 = 1;
	public static final int PAY_3 = 3;
	public static final int PAY_4 = 4;
	
	public static final int SORT_1 = 1;
	public static final int SORT_2 = 2;
	public static final int SORT_3 = 3;
	
	/**
	 * Built on the first call to getInstance, and then returned by every later call.
	 */
	private static AccountManager instance = null;
	private boolean initialized = false;
	private String orderSerial;
	/**
	 * Holds the application context given to setContext, not the context that was passed in.
	 */
	private Context context;

	/**
	 * Private because saveToBundle is its only reader here. The value is whatever setAppKey or
	 * restoreFromBundle last stored.
	 */
	private String getAppKey() {
		return SdkSettings.appKey;
	}

	/**
	 * Private so that getInstance is the only way to create the object, and its setup therefore
	 * runs exactly once.
	 */
	private AccountManager() {

	}

	/**
	 * Clears expired caches first and then applies the debug files, so a debug file read from
	 * external storage is not affected by the cache clearing.
	 */
	private void initDirectories() {
		createCacheDirs();
		initStorage();
	}

	/**
	 * Does nothing unless external storage is mounted. The version-update debug file is always
	 * checked. The URL overrides are read only while release mode is off, and since this runs only
	 * once inside getInstance, setReleaseMode has to be called before the first getInstance for it
	 * to affect them.
	 */
	private void initStorage() {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath();
			// Falls back to "/sdcard" when the storage path is null or empty, so the debug files
			// are still looked up in a fixed place.
			if (path == null || path.equals("")) {
				path = "/sdcard";
			}
			loadVersionUpdateDebug(path);
			
			if (SdkSettings.releaseMode == false) {
				loadDebugUrls(path);
			}
		}
	}

	/**
	 * Runs only when storage is mounted and ConfigXmlStore reports that its mark has expired. It
	 * empties every icon cache directory and the other caches, then saves a new mark time, so the
	 * clearing happens once per expiry period and not on every start.
	 */
	private void createCacheDirs() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (ConfigXmlStore.isMarkExpired()) {
				new CacheDirectory(PORTRAIT_DIR_NAME).clear();
				new CacheDirectory(APP_DIR_NAME).clear();
				new CacheDirectory(ACHIEVEMENT_DIR_NAME).clear();
				new CacheDirectory(THIRD_PLATFORM_DIR_NAME).clear();
				new CacheDirectory(LEADERBOARD_DIR_NAME).clear();
				new CacheDirectory(GOODS_DIR_NAME).clear();
				CacheCleaner.clean();
				PhoneUtil.clearCache();
				ConfigXmlStore.saveMarkTime();
			}
		}
	}

	/**
	 * Lazily builds the singleton. Before building it, it marks SdkState as not ready, then
	 * prepares the directories and deletes the temp directory. On every later call it returns the
	 * existing instance and skips all of this work.
	 */
	public static AccountManager getInstance() {
		if (instance == null) {
			SdkState.getInstance().setReady(false);
			
			instance = new AccountManager();
			instance.initDirectories();
			
			try {
				// Deletes only the files that sit directly in the temp directory, then the
				// directory itself. If an entry is itself a non-empty directory, File.delete
				// returns false for it and the temp directory stays.
				File tempdir = new File(SdkSettings.getTempDirPath());
				if (tempdir.isDirectory()) {
					File[] files = tempdir.listFiles();
					if (files != null) {
						for (File file : files) {
							file.delete();
						}
					}
					
					tempdir.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return instance;
	}





	/**
	 * Always returns true, because that only means a login request was started. Whether the login
	 * succeeded is reported later through callbackListener by LoginRequest2.
	 */
	private boolean loginWithConfig(NdLoginConfig ld, Context context, NdCallbackListener callbackListener) {
		new LoginRequest2().start(ld.getUserName(), ld.getPassword(), ld.isAutoLogin(), ld.isSavePassword(), context, callbackListener);
		return true;
	}

	public static void setReleaseMode(boolean enable) {
		SdkSettings.releaseMode = enable;
	}

	/**
	 * Reads debugUrl.xml from dir and overwrites the matching ServerUrls field for each child
	 * element of the root whose name matches one of the names below, ignoring case. For example,
	 * <ActPayUrl>x</ActPayUrl> sets actPayUrl to "x". Children with any other name are ignored,
	 * and if the file is missing nothing changes.
	 */
	private void loadDebugUrls(final String dir) {
		File urlConfigFile = null;
		StringBuilder builder = new StringBuilder(dir);
		builder.append(File.separator);

		builder.append("debugUrl.xml");
		urlConfigFile = new File(builder.toString());

		if (!urlConfigFile.exists()) {
			return;
		}

		Document document = null;
		Element root = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Entity references are not expanded, so the text values are taken as they appear in
			// the file.
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(urlConfigFile);
			if (document == null) {
				return;
			}

			root = document.getDocumentElement();
			if (root == null) {
				return;
			}

			NodeList nodes = root.getChildNodes();
			if (nodes != null) {
				int count = nodes.getLength();

				for (int i = 0; i < count; i++) {
					Node node = nodes.item(i);
					// The root's child list also holds text and comment nodes, such as whitespace
					// between elements, and only element nodes are used.
					if (node.getNodeType() == Element.ELEMENT_NODE) {
						Element e = (Element) (node);
						String name = e.getNodeName();
						// The value is the first child node of the element, which means the text
						// placed directly inside the tag.
						String value = e.getFirstChild().getNodeValue();

						if (name.equalsIgnoreCase("ActUserCenterUrl")) {
							ServerUrls.actUserCenterUrl = value;
						} else if (name.equalsIgnoreCase("ActPayUrl")) {
							ServerUrls.actPayUrl = value;
						} else if (name.equalsIgnoreCase("ActPayUrlTest")) {
							ServerUrls.actPayUrlTest = value;
						} else if (name.equalsIgnoreCase("ActRechargeUrl")) {
							ServerUrls.actRechargeUrl = value;
						} else if (name.equalsIgnoreCase("ActFPUrl")) {
							ServerUrls.actFpUrl = value;
						} else if (name.equalsIgnoreCase("ActMessageUrl")) {
							ServerUrls.actMessageUrl = value;
						} else if (name.equalsIgnoreCase("ActWebRechargeUrl")) {
							ServerUrls.actWebRechargeUrl = value;
						} else if (name.equalsIgnoreCase("ActRankUrl")) {
							ServerUrls.actRankUrl = value;
						} else if (name.equalsIgnoreCase("ActShopUrl")) {
							ServerUrls.actShopUrl = value;
						} else if (name.equalsIgnoreCase("ActAnalystUrl")) {
							ServerUrls.actAnalystUrl = value;
						} else if (name.equalsIgnoreCase("ActVirtualPayUrl")) {
							ServerUrls.actVirtualPayUrl = value;
						} else if (name.equalsIgnoreCase("ActCustomVirtualPayUrl")) {
							ServerUrls.actCustomVirtualPayUrl = value;
						} else if (name.equalsIgnoreCase("SoftwarePromotionUrl")) {
							ServerUrls.softwarePromotionUrl = value;
						}
					}
				}
			}
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Turns SdkSettings.versionUpdateDebug on only when the root element is named
	 * versionupdate_debug (ignoring case) and its text is "true" after trimming. It never turns
	 * the flag off, so a file containing "false" leaves any earlier value in place.
	 */
	private void loadVersionUpdateDebug(String dir) {
		File urlConfigFile = null;
		StringBuilder builder = new StringBuilder(dir);
		builder.append(File.separator);
		builder.append("versionupdate_debug.xml");
		urlConfigFile = new File(builder.toString());

		if (!urlConfigFile.exists()) {
			return;
		}

		Document document = null;
		Element root = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(urlConfigFile);
			if (document == null) {
				return;
			}

			root = document.getDocumentElement();
			String name = root.getNodeName();
			String value = root.getFirstChild().getNodeValue();
			if (name.equalsIgnoreCase("versionupdate_debug") && value != null && value.trim().equals("true")) {
				SdkSettings.versionUpdateDebug = true;
			}
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	private void loadBaseFriends(final Context context, final NdCallbackListener<List<BaseFriendInfo>> callbackListener) {
		new FriendListRequest().requestFriendList(context, callbackListener);
	}

	public boolean isVersionUpdateDebug() {
		return SdkSettings.versionUpdateDebug;
	}



	public boolean isReleaseMode() {
		return SdkSettings.releaseMode;
	}

	public boolean isExtendedMode() {
		return SdkSettings.extendedMode;
	}

	public boolean isGuestLogin() {
		return SdkSettings.guest;
	}

	public boolean isTestMode() {
		return SdkSettings.testMode;
	}

	/**
	 * A logged-in account takes precedence over the guest flag. GuestLogin is returned only when
	 * no account is logged in, and NotLogin when neither applies.
	 */
	public NdLoginStatus getLoginStatus() {
		if (isLoggedIn()) {
			return NdLoginStatus.AccountLogin;
		}

		if (isGuestLogin()) {
			return NdLoginStatus.GuestLogin;
		}

		return NdLoginStatus.NotLogin;
	}

	/**
	 * If params is null, the code -18002 is reported at once to callbackListener (when there is
	 * one) and also returned. Otherwise 0 is returned straight away, and the result of the
	 * template request arrives later through the callback.
	 */
	public int requestWithParams(final int templateId, final HashMap<String, String> params, final Context context, final NdCallbackListener callbackListener) {
		if (params == null) {
			if (callbackListener != null) {
				callbackListener.callback(-18002, null);
			}
			return -18002;
		} else {
			new SmsTemplateRequest().requestTemplate(context, templateId, params, callbackListener);
		}

		return 0;
	}

	/**
	 * Passes the work to CryptoHelper with the caller's context, so the result depends only on
	 * that helper.
	 */
	public String encryptString(final Context context, final String value) {
		return CryptoHelper.encrypt(context, value);
	}

	public void setAppId(final int appId) {
		SdkSettings.appId = appId;
	}


	public void getAppInfo(final int appId, final Context cxt, final NdCallbackListener callbackListener) {
		new AppInfoRequest().requestAppInfo(appId, cxt, callbackListener);
	}

	public void getStrangerList(int size, NdPagination pagination, Context context, final NdCallbackListener<NdPageList<NdStrangerUserInfo>> callbackListener) {
		// The page size is sent as text, for example 20 becomes "20".
		new StrangerListRequest().requestStrangers(String.valueOf(size), pagination, context, callbackListener);
	}


	public void getProductList(int productName, String productCategoryId, int productSort, int pagination, NdPagination nd, Context context,
			final NdCallbackListener<NdPageList<NdProductInfo>> callbackListener) {
		new ProductListRequest().request(productName, productCategoryId, productSort, pagination, nd, context, callbackListener);
	}

	public void payProduct(int productID, String productCount, int nowOrLater, String cpOrderSerial, Context context,
			final NdCallbackListener<NdReqPurchaseResultInfo> callbackListener) {
		new ProductPayRequest().request(productID, productCount, nowOrLater, cpOrderSerial, context, callbackListener);
	}

	public void getResPage(final int byId, final String Nws, final Context context, final NdCallbackListener<ResPageInfo> callbackListener) {
		new ResPageRequest().request(byId, Nws, context, callbackListener);
	}

	/**
	 * Passes keyword, appid and classId on to AppServProRequest unchanged.
	 */
	public void getAppServPro(final int keyword, final String appid, final String classId, final Context cxt, final NdCallbackListener callbackListener) {
		new AppServProRequest().requestAppServPro(keyword, appid, classId, cxt, callbackListener);
	}

	public void getLeaderboard(final int nPageIndex, final String nPageSize, final String releaseId, final boolean almanacId, final Context cxt,
			final NdCallbackListener callbackListener) {
		new LeaderboardRequest().request(nPageIndex, nPageSize, releaseId, almanacId, cxt, callbackListener);
	}

	/**
	 * Clears the cached session data and session id before SdkSettings.reset. The version line is
	 * only written to the debug log.
	 */
	public void resetSession(final Context context) {
		Log.d("91SDK version", "3.2.1.2");
		AccountStore.sessionData = null;
		SdkSettings.sessionId = null;
		SdkSettings.reset();
	}

	public void getAppPromotion(int appId, Context context, NdCallbackListener<String> callbackListener) {
		new AppPromotionInfoRequest().request(appId, context, callbackListener);
	}

	/**
	 * When there is no session id yet, it first runs a handshake and requests the promotions only
	 * if the handshake reports 0. Any other handshake code is passed to listener with a null
	 * result, so listener must not be null. When a session id already exists, it requests the
	 * promotions directly.
	 */
	public void getPromotionList(final Context context, final int maxDisplay, final NdCallbackListener<List<NdAppPromotion>> listener) {
		if (TextUtils.isEmpty(SdkSettings.sessionId)) {
			new HandshakeRequest().start(context, new NdCallbackListener() {

				public void callback(int code, Object obj) {
					if (code == 0) {
						new AppPromotionRequest().requestPromotions(context, maxDisplay, listener);
					} else {
						listener.callback(code, null);
					}
				}
			});
		} else {
			new AppPromotionRequest().requestPromotions(context, maxDisplay, listener);
		}
	}

	/**
	 * Only runs the handshake. autoLoginWithSaved uses it as the step before logging in.
	 */
	public void getAccountList(Context cxt, NdCallbackListener callbackListener) {
		new HandshakeRequest().start(cxt, callbackListener);
	}

	public void getThirdPlatformConfig(final Context cxt, final String platformType, final NdCallbackListener<NdThirdPlatformConfig> callbackListener) {
		new ThirdPlatformConfigRequest().request(platformType, cxt, callbackListener);
	}

	public void getThirdAccountType(final Context context, final String userId, final String platformName, final NdCallbackListener<String> callbackListener) {
		new ThirdAccountTypeRequest().requestAccountType(userId, platformName, context, callbackListener);
	}

	public void bindThirdAccount(final Context context, final String platformName, final String platformUId, final String user, final String pwd, final boolean bindNewAccount, final NdCallbackListener callbackListener) {
		new ThirdAccountBindRequest().request(platformName, platformUId, user, pwd, bindNewAccount, context, callbackListener);
	}

	public void verifyThirdAccount(final Context context, final String platform, final String uid, final boolean forBind, final NdCallbackListener<NdThirdAccountTypeInfo> callbackListener) {
		new ThirdAccountVerifyRequest().requestVerify(platform, uid, forBind, context, callbackListener);
	}

	/**
	 * Works only on local state and sends nothing to the server. Auto-login is always switched
	 * off. The saved login sign is cleared only when isClearPwd is true, so after a logout that
	 * keeps it, the password can still be reused by loginWithSavedPassword.
	 */
	public void logoutAccount(Context cxt, boolean isClearPwd) {
		if (isClearPwd) {
			AccountStore.saveAutoLoginSign(cxt, "");
		}

		AccountStore.saveAutoLogin(cxt, false);
	}

	/**
	 * Stores the app id and key under "ndappid" and "ndappkey". restoreFromBundle reads these same
	 * keys, so both methods must change together.
	 */
	public void saveToBundle(final Bundle bundle) {
		if (bundle == null)
			return;
		bundle.putInt("ndappid", AccountManager.getInstance().getAppId());
		bundle.putString("ndappkey", AccountManager.getInstance().getAppKey());
	}

	/**
	 * If the friend cache has already loaded, the listener receives the current list immediately
	 * and is registered afterwards. This way a listener added late still sees data that arrived
	 * before it was added.
	 */
	public void addFriendListener(final FriendListListener ndListener) {
		if (FriendDataCache.getInstance().isLoaded()) {
			List<ContactInfo> list = FriendDataCache.getInstance().getFriendList();
			ndListener.update(ContactCache.getInstance(), list);
		}

		ContactCache.getInstance().addListener(ndListener);
	}

	/**
	 * A null argument returns without calling the callback. Only the pay-password value is sent;
	 * the other three permission fields are sent as null.
	 */
	public void checkPayPassword(final NDCanPayPassword ndPayPassword, final Context context, final NdCallbackListener<NdPermission> callbackListener) {
		if (ndPayPassword == null)
			return;
		new PermissionRequest().requestPermission(null, null, String.valueOf(ndPayPassword.value()), null, context, callbackListener);
	}

	/**
	 * Both advanceSearch and pagination must be non-null. An age of -1 means no bound and is sent
	 * as null. The sex is mapped NULL to "0", Male to "1" and Female to "2"; any other value
	 * leaves gender null. For example, ages -1 to 30 send null and "30".
	 */
	public void searchStrangers(final NdAdvanceSearch advanceSearch, final NdPagination pagination, final Context cxt, final NdCallbackListener<NdPageList<NdStrangerUserInfo>> callbackListener) {
		StrangerSearchRequest gr = new StrangerSearchRequest();

		String ageb = null;
		String ageEnd = null;
		String gender = null;
		String province = null;
		String city = null;

		if (advanceSearch.getAgeBegin() != -1) {
			ageb = String.valueOf(advanceSearch.getAgeBegin());
		}

		if (advanceSearch.getAgeEnd() != -1) {
			ageEnd = String.valueOf(advanceSearch.getAgeEnd());
		}

		NdSex sex = advanceSearch.getSex();

		if (NdSex.NULL == sex) {
			gender = "0";
		} else if (NdSex.Male == sex) {
			gender = "1";
		} else if (NdSex.Female == sex) {
			gender = "2";
		}

		province = advanceSearch.getProvince();
		city = advanceSearch.getCity();

		gr.search(ageb, ageEnd, gender, province, city, pagination.getPageIndex(), pagination.getPageSize(), cxt, callbackListener);
	}


	public void getProductPrice(final NdBuyInfo ndBuyInfo, final Context context, final NdCallbackListener<Double> callbackListener) {

		// Both prices are formatted with two decimals, so 1.5 is sent as "1.50" and 3 as "3.00".
		// The count is sent as text.
		DecimalFormat df = new DecimalFormat("0.00");
		new ProductPriceRequest().request(ndBuyInfo.getSerial(), ndBuyInfo.getProductId(), ndBuyInfo.getProductName(), df.format(ndBuyInfo.getProductPrice()), df.format(ndBuyInfo.getProductOrginalPrice()),
				String.valueOf(ndBuyInfo.getCount()), ndBuyInfo.getPayDescription(), context, callbackListener);
	}


	/**
	 * Builds a six-character year-and-month string for the request. For example, year 12 and month
	 * 3 give "001203". When both are -1, yearMonth stays null and the request is sent without a
	 * month.
	 */
	public void getRechargeRecords(final NdPagination pagination, final int year, final int month, final Context context, final NdCallbackListener<NdPageList<NdReChargingRecord>> callbackListener) {
		RechargingRecordListRequest gr = new RechargingRecordListRequest();
		String yearMonth = null;

		// -1 for year or month means "use the current one"
		if (year != -1 && month != -1) {
			// A month outside 1 to 12 returns at once without calling the callback. The year is
			// not range-checked.
			if (month < 1 || month > 12)
				return;
			yearMonth = String.format("%04d%02d", year, month);
		} else if (-1 == year && month != -1) {
			if (month < 1 || month > 12)
				return;
			long currentTime = System.currentTimeMillis();
			Date mDate = new Date(currentTime);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
			String dateString = formatter.format(mDate);
			// Takes the four-digit year from the system clock and pads the given month. For
			// example, month 7 gives the current year followed by "07".
			yearMonth = String.format("%s%02d", dateString, month);
		} else if (year != -1 && -1 == month) {
			long currentTime = System.currentTimeMillis();
			Date mDate = new Date(currentTime);
			SimpleDateFormat formatter = new SimpleDateFormat("MM");
			String dateString = formatter.format(mDate);
			// Takes the month from the system clock in "MM" form, so it is always two digits, and
			// puts it after the padded year.
			yearMonth = String.format("%04d%s", year, dateString);
		}
		gr.requestRechargingRecords(pagination.getPageIndex(), pagination.getPageSize(), yearMonth, context, callbackListener);
	}

	public void getFriendListByApp(NdPagination pagination, int result, Context context, NdCallbackListener<NdPageList<NdFriendUserInfo>> callbackListener) {
		// The int argument is sent to FriendListByAppRequest as text.
		new FriendListByAppRequest().request(pagination, String.valueOf(result), context, callbackListener);
	}

	public void getAppAchieveList(final NdPagination pagination, final int result, String createdId, Context context, final NdCallbackListener<NdPageList<NdAppAchieveInfo>> callbackListener) {
		new AppAchieveListRequest().requestAchieveList(pagination, result, createdId, context, callbackListener);
	}

	public void getPayRecords(final NdPagination pagination, final Context context, final NdCallbackListener<NdPageList<NdPayRecord>> callbackListener) {
		// Always uses the app id stored in SdkSettings, not one supplied by the caller.
		new PayRecordListRequest().request(SdkSettings.appId, pagination.getPageIndex(), pagination.getPageSize(), context, callbackListener);
	}

	public void getUserRankList(NdPagination pagination, String userId, String uin, int resultPlace, int leaderboradId, Context context, final NdCallbackListener<NdRankPageList<NdUserRankInfo>> callbackListener) {

		// A null uin is replaced with the uin of the logged-in user before the request is built.
		if (uin == null)
			uin = getLoginUin();

		new UserRankPageRequest().requestUserRank(pagination, userId, uin, resultPlace, leaderboradId, context, callbackListener);
	}

	public void payByAnother(final NdPayForAnotherRequest request, final Context context, final NdCallbackListener<NdPayByAnotherRequestResultInfo> callbackListener) {
		new PayByAnotherRequest().payByAnother(request, context, callbackListener);
	}

	/**
	 * Does nothing, and never calls the callback, when ndPermission is null or has no add-friend
	 * permission. The pay-password value is included only when it is set; otherwise that field is
	 * sent as null.
	 */
	public void setPermission(final NdPermission ndPermission, final Context context, final NdCallbackListener callbackListener) {
		if (ndPermission == null)
			return;

		NdAddFriendPermission nfpermission = ndPermission.getAddFriendPermission();
		if (nfpermission != null) {
			PermissionRequest r = new PermissionRequest();

			if (ndPermission.getCanPayPassword() != null) {
				r.requestPermission(null, String.valueOf(nfpermission.getCanAddFriend()), String.valueOf(ndPermission.getCanPayPassword().value()), null, context, callbackListener);
			} else {
				r.requestPermission(null, String.valueOf(nfpermission.getCanAddFriend()), null, null, context, callbackListener);
			}
		}
	}

	public void updateUserInfo(final NdUserInfo userInfo, final Context context, final NdCallbackListener callbackListener) {
		new UserInfoUpdateRequest().requestUserInfoUpdate(userInfo, context, callbackListener);
	}

	public void setAppKey(final String appKey) {
		SdkSettings.appKey = appKey;
	}

	/**
	 * Each of the three low bits of flag switches on one field, matching USER_INFO_FLAG_1, 2 and
	 * 4. For example, flag 5 (binary 101) sends isCardBound "1", isBlueVIP "0" and isYellowVIP
	 * "1". Higher bits are ignored.
	 */
	public void getUserInfo(final String userId, int flag, final Context context, final NdCallbackListener<NdUserInfo> callbackListener) {

		String isCardBound = "0";
		String isBlueVIP = "0";
		String isYellowVIP = "0";
		if ((flag & (1 << 0)) != 0) {
			isCardBound = "1";
		}
		if ((flag & (1 << 1)) != 0) {
			isBlueVIP = "1";
		}
		if ((flag & (1 << 2)) != 0) {
			isYellowVIP = "1";
		}

		new UserInfoRequest().requestUserInfo(userId, isCardBound, isBlueVIP, isYellowVIP, context, callbackListener);
	}

	/**
	 * Only 1 and 2 are passed through as given. Every other value, such as 0 or 3, is sent as "1".
	 */
	public void findUser(String keyword, int logicOption, NdPagination pagination, final Context context, final NdCallbackListener<NdPageList<NdStrangerUserInfo>> callbackListener) {
		int nLogicOption = 1;

		switch (logicOption) {
		case 1:
			nLogicOption = 1;
			break;
		case 2:
			nLogicOption = 2;
			break;
		default:
			nLogicOption = 1;
			break;
		}

		new FindUserRequest().fetch(keyword, String.valueOf(nLogicOption), pagination.getPageIndex(), pagination.getPageSize(), context, callbackListener);
	}

	public void sendAccountContent(String userId, int sex, String keyword, Context context, NdCallbackListener callbackListener) {
		new SendAccountContentRequest().sendAccountContent(userId, sex, keyword, context, callbackListener);
	}

	public void changeNickName(String name, Context context, NdCallbackListener<String> callbackListener) {
		new ChangeNickNameRequest().start(name, context, callbackListener);
	}

	public void sendMsg(String msgId, NdMsgContent msgContent, Context context, NdCallbackListener callbackListener) {
		new SendMsgRequest().sendMessage(msgId, msgContent.getContent(), context, callbackListener);
	}

	public void searchFriends(String keyword, NdPagination pagination, Context context, final NdCallbackListener<NdPageList<NdFriendUserInfo>> callbackListener) {
		// A null keyword becomes an empty string. getFriendList relies on this by passing null
		// here.
		if (keyword == null)
			keyword = "";
		new FriendSearchRequest().fetch(keyword, pagination.getPageIndex(), pagination.getPageSize(), context, callbackListener);
	}

	public void changePassword(String oldPassword, String newPassword, Context context, NdCallbackListener callbackListener) {
		new ChangePasswordRequest().start(oldPassword, newPassword, context, callbackListener);
	}

	public void loginByAccount(String email, String passWord, String windex, Context context, NdCallbackListener callbackListener) {
		new AccountLoginRequest().execute(email, passWord, context, callbackListener);
	}

	public void loginWithPassword(String email, String passWord, String index, boolean true4LoginAccount, boolean loginWithPassword, Context context, NdCallbackListener callbackListener) {
		new LoginRequest().start(email, passWord, context, callbackListener);
	}

	public void uploadAccountImage(String accountId, String platformName, byte[] data, Context context, NdCallbackListener callbackListener) {
		new AccountImageRequest().execute(accountId, platformName, data, context, callbackListener);
	}

	public void redeemGoods(final String goodsId, final boolean isSerial, final String productId, final Context context, final NdCallbackListener<NdRedeemGoodsInfo> callbackListener) {
		new RedeemGoodsRequest().requestRedeemGoods(goodsId, isSerial, productId, context, callbackListener);
	}

	public void uploadAchievements(java.util.List<NdAchieveUnlockInfo> ndAchieList, Context context, NdCallbackListener callbackListener) {
		new UploadAchievementRequest().requestUpload(ndAchieList, context, callbackListener);
	}

	public void submitUinListNote(java.util.List<String> uinList, String note, Context context, NdCallbackListener callbackListener) {
		new UinListNoteRequest().submitUinListNote(uinList, note, context, callbackListener);
	}

	public void batchGetUserInfo(java.util.List<String> list, boolean isCardBound, boolean isBlueVIP, boolean isYellowVIP, Context context, NdCallbackListener<List<NdUserInfo>> callbackListener) {
		new BatchGetUserInfoRequest().start(list, isCardBound, isBlueVIP, isYellowVIP, context, callbackListener);
	}


	public void setSilentMode(final boolean flag) {
		SdkSettings.silentMode = flag;
	}

	/**
	 * Both branches store the value that was passed in. No password or user name is changed.
	 */
	public void setAutoLoginFlag(boolean autoLogin, final Context context) {
		if (autoLogin) {
			AccountStore.saveAutoLogin(context, autoLogin);
		} else {
			AccountStore.saveAutoLogin(context, false);
		}
		
	}

	public void uploadPortrait(byte[] icon, Context context, NdCallbackListener<String> callbackListener) {
		new PortraitUploadRequest().requestPortraitUpload(icon, context, callbackListener);
	}

	/**
	 * Returns false without calling any callback when there is no valid saved config, when
	 * auto-login is off, or when no login sign is stored. Otherwise it returns true once the
	 * handshake has started, which does not mean the login succeeded. The result of the login, or
	 * a failing handshake code with null, arrives through listener.
	 */
	public boolean autoLoginWithSaved(final Context context, final NdCallbackListener listener, final NdMiscCallbackListener.OnLoginProcessListener loginProcListener) {
		NdLoginConfig ld = getSavedLoginConfig(context);
		if (ld == null || ld.isValid() == false || !ld.isAutoLogin()) {
			return false;
		}

		String md5 = AccountStore.getAutoLoginSign(context);
		if (md5 == null || md5.equals("")) {
			return false;
		}
		
		// getSavedLoginConfig puts only a mask in the password field, so here it is replaced with
		// the real stored sign before the login is sent.
		ld.setPassword(md5);

		// The login-process listener is stored globally and only when one is given, so a null
		// argument keeps whichever listener was set before.
		if (null != loginProcListener) {
			NdMiscCallbackListener.setOnLoginProcessListener(loginProcListener);
		}

		getAccountList(context, new NdCallbackListener() {
			@Override
			public void callback(int result, Object arg1) {
				if (result == 0) {
					loginWithConfig(ld, context, listener);
				} else {
					listener.callback(result, null);
				}
			}
		});
		
		return true;
	}

	/**
	 * Returns false, with no callback, when the config is null or not valid. Otherwise it returns
	 * loginWithConfig's true, and the login result arrives through callbackListener.
	 */
	public boolean loginWithListener(NdLoginConfig ld, Context cxt, NdCallbackListener callbackListener, final NdMiscCallbackListener.OnLoginProcessListener loginProcListener) {
		if (ld == null || ld.isValid() == false) {
			return false;
		}
		
		if (null != loginProcListener) {
			NdMiscCallbackListener.setOnLoginProcessListener(loginProcListener);
		}

		return loginWithConfig(ld, cxt, callbackListener);
	}


	/**
	 * The icon loader is a shared instance, so its directory is set on every call, just before the
	 * fetch.
	 */
	public boolean loadPortraitIcon(String url, String iconKey, int portraitSize, Context context, NdCallbackListener<NdIcon> callbackListener) {
		HeadIconCache iconLoader = HeadIconCache.getInstance();
		iconLoader.setDirName(PORTRAIT_DIR_NAME);
		return iconLoader.fetchIcon(url, portraitSize, iconKey, context, callbackListener);
	}

	/**
	 * Unlike autoLoginWithSaved, this needs the save-password flag rather than auto-login, and it
	 * skips the handshake. The user name is replaced with bindNum, the masked password with the
	 * stored sign, and both flags with the caller's values.
	 */
	public boolean loginWithSavedPassword(final String bindNum, final boolean savePwd, final boolean autoLogin, final Context context, final NdCallbackListener callbackListener, final NdMiscCallbackListener.OnLoginProcessListener loginProcListener) {
		NdLoginConfig ld = getSavedLoginConfig(context);
		if (ld == null || ld.isValid() == false || !ld.isSavePassword()) {
			return false;
		}

		String md5 = AccountStore.getAutoLoginSign(context);
		if (md5 == null || md5.equals("")) {
			return false;
		}
		
		ld.setUserName(bindNum);
		ld.setPassword(md5);
		ld.setAutoLogin(autoLogin);
		ld.setSavePassword(savePwd);

		if (null != loginProcListener) {
			NdMiscCallbackListener.setOnLoginProcessListener(loginProcListener);
		}

		return loginWithConfig(ld, context, callbackListener);
	}

	public int getAppId() {
		return SdkSettings.appId;
	}

	// 0 when the stored status is "0", -18003 for any other status, -18004 when none is known
	public int getPaymentStatus(String payId) {
		// A missing map or a null id returns -18004, the same as an id with no stored status.
		if (SdkSettings.paymentStatusMap == null || payId == null) {
			return -18004;
		}

		String status = SdkSettings.paymentStatusMap.get(payId);
		if (status == null || status.trim().equals("".trim())) {
			return -18004;
		}

		if (status == null || status.trim().equals("".trim())) {
			return -18003;
		}
		
		// The comparison is exact, so a status of " 0" with spaces still returns -18003.
		if (status.equals("0")) {
			return 0;
		}

		return -18003;
	}

	/**
	 * HasSimCard is "1" only when the subscriber id is non-null and PhoneUtil also reports the SIM
	 * as ready; otherwise it is "0". The base address is looked up under key -1 from
	 * actWebRechargeUrl, and the session id and SIM flag are added as query parameters.
	 */
	public String getRechargeUrl(final Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telephonyManager.getSubscriberId();
		String hasSimCard = "0";

		if (subscriberId != null) {
			hasSimCard = "1";
		}

		if (!PhoneUtil.isSimReady(context)) {
			hasSimCard = "0";
		}

		ProtocolHelper.getInstance();
		String url = ProtocolHelper.lookupName(-1, ServerUrls.actWebRechargeUrl);
		String sessionId = getSessionId();
		url += "?SessionId=" + sessionId + "&HasSimCard=" + hasSimCard;
		return url;
	}

	/**
	 * Sets the flag that both isActivated and hasBeenActivated return.
	 */
	public void activate(final int value) {
		SdkSettings.activated = true;
	}

	public void getRankList(int size, Context context, NdCallbackListener<NdPageList<NdRankInfo>> callbackListener) {
		new RankListRequest().requestRankList(size, context, callbackListener);
	}

	public void getFriendListByAppId(int appId, NdPagination pagination, Context context, final NdCallbackListener<NdPageList<NdFriendUserInfo>> callbackListener) {
		new FriendListByAppIdRequest().request(appId, pagination, context, callbackListener);
	}

	public void useProduct(int productId, String productCount, int way, String additionalProperty, Context context, final NdCallbackListener<NdProductUseResult> callbackListener) {
		new ProductUseRequest().request(productId, productCount, way, additionalProperty, context, callbackListener);
	}

	public void getProductOwnership(int resId, String additionalProperty, Context context, final NdCallbackListener<NdProductOwnershipInfo> callbackListener) {
		new ProductOwnershipRequest().request(resId, additionalProperty, context, callbackListener);
	}

	/**
	 * Follows the same handshake-first pattern as getPromotionList. A failing handshake code
	 * reaches callbackListener with null, so callbackListener must not be null.
	 */
	public void checkTargetApp(final Context context, final int targetAppId, final NdCallbackListener<Boolean> callbackListener) {
		if (TextUtils.isEmpty(SdkSettings.sessionId)) {
			new HandshakeRequest().start(context, new NdCallbackListener() {
				@Override
				public void callback(int code, Object object) {
					if (code == 0) {
						new TargetAppRequest().requestTargetApp(context, targetAppId, callbackListener);
					} else {
						callbackListener.callback(code, null);
					}
				}
			});
		} else {
			new TargetAppRequest().requestTargetApp(context, targetAppId, callbackListener);
		}

	}

	public void getAccountNames(Context cxt, NdCallbackListener<ArrayList<String>> callbackListener) {
		new AccountListRequest().start(cxt, callbackListener);
	}

	public void getProductInfo(Context context, String nPageSize, final NdCallbackListener<NdProductInfo> callbackListener) {
		new ProductInfoRequest().request(nPageSize, context, callbackListener);
	}

	public void checkAccount(Context context, String nickName, String passWord, final NdCallbackListener callbackListener) {
		new AccountCheckRequest().requestAccountCheck(nickName, passWord, context, callbackListener);
	}



	/**
	 * Reads the two keys written by saveToBundle. Following Bundle's defaults, a missing id
	 * restores as 0 and a missing key restores as null. A null bundle changes nothing.
	 */
	public void restoreFromBundle(Bundle bundle) {
		if (bundle == null)
			return;

		final int ndappid = bundle.getInt("ndappid");
		final String ndappkey = bundle.getString("ndappkey");

		setAppId(ndappid);
		setAppKey(ndappkey);
	}

	public void removeFriendListener(final FriendListListener ndListener) {
		ContactCache impl = ContactCache.getInstance();
		impl.removeListener(ndListener);
	}

	public void getStrangerListByPage(NdPagination pagination, int appId, Context context, final NdCallbackListener<NdPageList<NdStrangerUserInfo>> callbackListener) {
		new StrangerListRequest3().fetch(pagination, String.valueOf(appId), context, callbackListener);
	}

	/**
	 * Lists friends by searching with a null keyword, which searchFriends turns into an empty
	 * string.
	 */
	public void getFriendList(NdPagination pagination, Context context, final NdCallbackListener<NdPageList<NdFriendUserInfo>> callbackListener) {
		searchFriends((String) null, pagination, context, callbackListener);
	}

	public void getTinyActivityList(String uin, int appId, NdPagination pagination, Context context, final NdCallbackListener<NdPageList<NdTinyActivityMsgInfo>> callbackListener) {
		// The second argument to the request is always null here, and the app id is sent as text.
		new TinyActivityListRequest().request(uin, null, String.valueOf(appId), pagination, context, callbackListener);
	}

	public void payVirtual(String uin, int productId, String productCount, Context context, final NdCallbackListener<NdVirtualPayResult> callbackListener) {
		new VirtualPayRequest().request(uin, productId, productCount, context, callbackListener);
	}

	public void getEmotion(String uin, final Context cxt, final NdCallbackListener callbackListener) {
		// A null uin is sent as an empty string.
		if (uin == null) {
			uin = "";
		}
		new EmotionRequest().requestEmotion(uin, cxt, callbackListener);
	}

	public void getFriendListByUin(final String uin, final NdPagination pagination, final Context cxt, final NdCallbackListener<NdPageList<NdFriendUserInfo>> callbackListener) {
		new FriendListByUinRequest().request(uin, pagination.getPageIndex(), pagination.getPageSize(), cxt, callbackListener);
	}

	/**
	 * The SMS receiver is registered before the bind SMS is sent, so a reply that arrives quickly
	 * is not missed. Priority 1000 puts it ahead of receivers with lower priority for this ordered
	 * broadcast.
	 */
	public void listenSms(String bindNum, String smsNum, final Context cxt, final NdCallbackListener<Integer> callbackListener) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(1000);
		SmsReceiver receiver = new SmsReceiver(smsNum, callbackListener, cxt);
		cxt.registerReceiver(receiver, intentFilter);
		
		PhoneUtil.sendBindSms(bindNum, smsNum, cxt);
	}

	/**
	 * Passes bindNum, smsNum and bindCode unchanged to MobileBindRequest.
	 */
	public void bindMobile(String bindNum, String smsNum, String bindCode, Context cxt, final NdCallbackListener callbackListener) {
		new MobileBindRequest().request(bindNum, smsNum, bindCode, cxt, callbackListener);
	}

	public void checkAccountBinding(String account, String password, String index, boolean savePassword, boolean autoLogin, final Context cxt, final NdCallbackListener callbackListener) {
		new AccountBindCheckRequest().request(account, password, cxt, callbackListener);
	}



	public void uploadRank(List<NdUploadRankInfo> ndRankInfoList, Context context, NdCallbackListener callbackListener) {
		new UploadRankRequest().requestUpload(ndRankInfoList, context, callbackListener);
	}

	public void submitUinList(List<String> uinlist, String uin, Context context, NdCallbackListener<List<String>> callbackListener) {
		new SetUinListRequest().submitUinList(uinlist, uin, context, callbackListener);
	}
	
	/**
	 * Same pattern as loadPortraitIcon, but it uses the app-icon loader and the app cache
	 * directory.
	 */
	public boolean loadAppIcon(String url, final String iconKey, int appSize, Context cxt, final NdCallbackListener<NdIcon> callbackListener) {
		AppIconLoader iconLoader = AppIconLoader.getInstance();
		iconLoader.setDirName(APP_DIR_NAME);
		return iconLoader.fetchIcon(url, appSize, iconKey, cxt, callbackListener);
	}

	public int getZero() {
		return 0;
	}

	/**
	 * Built like getRechargeUrl, with the same SIM test, except that the base address is looked up
	 * under key -3 from actVirtualPayUrl.
	 */
	public String getVirtualPayUrl(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telephonyManager.getSubscriberId();
		String hasSimCard = "0";
		if (subscriberId != null) {
			hasSimCard = "1";
		}
		if (!PhoneUtil.isSimReady(context)) {
			hasSimCard = "0";
		}

		ProtocolHelper.getInstance();
		String url = ProtocolHelper.lookupName(-3, ServerUrls.actVirtualPayUrl);
		String sessionId = getSessionId();
		url += "?SessionId=" + sessionId + "&HasSimCard=" + hasSimCard;
		return url;
	}
	
	public void getModuleSwitch(final int platformId, final Context context, final NdCallbackListener<List<NdModuleSwitchInfo>> callbackListener) {
		new ModuleSwitchRequest().start(platformId, context, callbackListener);
	}

	public void getPurchasedProducts(int productId, NdPagination pagination, Context context, final NdCallbackListener<NdPageList<NdPurchasedProductInfo>> callbackListener) {
		new PurchasedProductRequest().request(productId, pagination, context, callbackListener);
	}

	/**
	 * If no account is logged in, it returns without calling the callback. Otherwise it stops
	 * contact sync, starts InitRequest, and then resets the local settings and session id at once,
	 * without waiting for the request's callback.
	 */
	public void logoutServer(final Context context, final NdCallbackListener callbackListener) {

		if (!isLoggedIn()) {
			return;
		}

		ContactCache.getInstance().stop();
		new InitRequest().start(context, callbackListener);
		SdkSettings.reset();
		SdkSettings.sessionId = null;
	}

	public void requestPhoneNum(Context cxt, String phoneNumber, final NdCallbackListener<Object> callbackListener) {
		new PhoneNumRequest().start(phoneNumber, cxt, callbackListener);
	}

	public void getThirdPlatformUsers(NdPagination pagination, int appId, Context context, final NdCallbackListener<NdPageList<ThirdPlatformUserInfo>> callbackListener) {
		new ThirdPlatformUserListRequest().execute(pagination, appId, context, callbackListener);
	}

	public void getStrangerPage(NdPagination pagination, Context context, final NdCallbackListener<NdPageList<NdStrangerUserInfo>> callbackListener) {
		new StrangerListRequest2().request(pagination, context, callbackListener);
	}

	/**
	 * Removes one id from the payment-status map so that getPaymentStatus returns -18004 for it. A
	 * null id or a missing map is ignored.
	 */
	public void removePaymentStatus(String id) {
		if (id != null && SdkSettings.paymentStatusMap != null) {
			SdkSettings.paymentStatusMap.remove(id);
		}
	}

	/**
	 * Sends "-1" for the three permission fields, as getPermission and queryAddFriendPermission
	 * do, but asks about the given uin instead of null.
	 */
	public void queryPermission(String uin, Context cxt, NdCallbackListener<NdPermission> callbackListener) {
		new PermissionRequest().requestPermission(uin, "-1", "-1", "-1", cxt, callbackListener);
	}

	public void getFriendApps(String uin, NdPagination pagination, Context cxt, NdCallbackListener<NdPageList<NdFriendAppInfo>> callbackListener) {
		new FriendAppListRequest().requestFriendApps(uin, pagination, cxt, callbackListener);
	}
	
	public void addFriend(String uin, String friendUin, Context context, final NdCallbackListener<NdRequestAddFriendResult> callbackListener) {
		new AddFriendRequest().request(uin, friendUin, context, callbackListener);
	}



	public void setTestMode(final boolean bValue) {
		SdkSettings.testMode = bValue;
	}

	public boolean loadAchievementIcon(String url, final String iconKey, int appSize, Context context, final NdCallbackListener<NdIcon> callbackListener) {
		IconLoaderTypeOne iconLoader = IconLoaderTypeOne.getInstance();
		iconLoader.setDirName(ACHIEVEMENT_DIR_NAME);
		return iconLoader.fetchIcon(url, appSize, iconKey, context, callbackListener);
	}

	public String getSdkVersion() {
		return "3.2.1.2";
	}

	/**
	 * Unlike the recharge and virtual-pay URLs, this one has no HasSimCard parameter. It uses key
	 * -2 and appends the session id from getSessionId.
	 */
	public String getCustomVirtualPayUrl(final Context context) {
		ProtocolHelper.getInstance();
		String baseUrl = ProtocolHelper.lookupName(-2, ServerUrls.actCustomVirtualPayUrl);
		String PageUrl = "?SessionId=" + this.getSessionId();
		
		return baseUrl + PageUrl;
	}

	/**
	 * Always asks for size 1, because the caller cannot choose a size for third-platform icons.
	 */
	public boolean loadThirdPlatformIcon(String url, String iconKey, Context context, NdCallbackListener<NdIcon> callbackListener) {
		IconLoaderTypeEight iconLoader = IconLoaderTypeEight.getInstance();
		iconLoader.setDirName(THIRD_PLATFORM_DIR_NAME);
		return iconLoader.fetchIcon(url, 1, iconKey, context, callbackListener);
	}

	public void getCateList(int s, Context context, final NdCallbackListener<List<NdCateInfo>> callbackListener) {
		new CateListRequest().request(s, context, callbackListener);
	}

	public void fetchSessionToken(final Context context, final NdCallbackListener<String> callbackListener) {
		new SessionTokenRequest().request(context, callbackListener);
	}

	public void getNewAppCount(final Context cxt, String s, final NdCallbackListener<NdNewAppCount> callbackListener) {
		new NewAppCountRequest().start(s, cxt, callbackListener);
	}

	public void getDynamicList(final NdPagination pagination, final Context cxt, final NdCallbackListener<NdPageList<DynamicInfo>> callbackListener) {
		new DynamicListRequest().request(null, pagination, cxt, callbackListener);
	}

	public void verifyPayPassword(String inme, Context cxt, NdCallbackListener callbackListener) {
		new VerifyPayPasswordRequest().start(inme, cxt, callbackListener);
	}

	public void getDynamicListByUin(final String uin, final NdPagination pagination, final Context cxt, final NdCallbackListener<NdPageList<DynamicInfo>> callbackListener) {
		new DynamicListRequest().request(uin, pagination, cxt, callbackListener);
	}

	public void setFriendRemark(String friendRemark, String uin, Context context, NdCallbackListener callbackListener) {
		new SetFriendRemarkRequest().setFriendRemark(friendRemark, uin, context, callbackListener);
	}

	/**
	 * Answers from the local friend cache only, so it sends no request and can be out of date
	 * until the cache reloads.
	 */
	public boolean isFriend(final String uin) {
		return FriendDataCache.getInstance().isFriend(uin);
	}

	public boolean loadLeaderboardIcon(String url, final String iconKey, int appSize, Context context, final NdCallbackListener<NdIcon> callbackListener) {
		IconLoaderTypeTwo iconLoader = IconLoaderTypeTwo.getInstance();
		iconLoader.setDirName(LEADERBOARD_DIR_NAME);
		return iconLoader.fetchIcon(url, appSize, iconKey, context, callbackListener);
	}


	/**
	 * Returns null when no account is logged in; otherwise it returns the cached entry for uin.
	 */
	public ContactInfo getFriendInfo(final String uin) {
		if (!isLoggedIn()) {
			return null;
		}

		return FriendDataCache.getInstance().getFriend(uin);
	}


	/**
	 * Builds the saved login from ConfigXmlStore when that loads with a non-empty user name;
	 * otherwise it falls back to AccountStore. It returns null when a stored SIM id differs from
	 * the current one, or when the chosen source has no user name. The password field only ever
	 * holds a mask, and auto-login is reported only when a login sign is actually stored.
	 */
	public NdLoginConfig getSavedLoginConfig(Context context) {
		NdLoginConfig ld = new NdLoginConfig();


		final String deviceId = PhoneUtil.getCurrentSimId(context);

		String storedUserName = "";
		String userName = "";
		String password = "";
		boolean savePassword = false;
		boolean autoLogin = false;

		ConfigXmlStore store = new ConfigXmlStore(null);

		if (store.load()) {
			storedUserName = store.getUserName();
			autoLogin = store.isAutoLogin();

			String testSimId = store.getSimNum();
			// The SIM check applies only when both ids are known. A null current or stored id lets
			// the saved login through.
			if (deviceId != null && testSimId != null && !deviceId.equals(testSimId)) {
				ld = null;
				return ld;
			}

			if (storedUserName == null) {
				ld = null;
				return ld;
			}

			// An empty stored name does not return here; the method falls through to AccountStore,
			// keeping the store's auto-login value in autoLogin.
			if (store.getUserName().length() > 0) {
				ld.setUserName(store.getUserName());
				boolean canAutoLogin = store.isAutoLogin();
				savePassword = store.isSavePassword();
				if (canAutoLogin || savePassword) {
					password = store.getAutoLoginSign();

					if (password != null && password.equals("") == false) {
						// Only a mask is exposed. Callers that log in, such as autoLoginWithSaved,
						// replace it with the real sign from AccountStore. For example, a stored
						// name "a" with auto-login on but an empty sign yields name "a", no
						// password and auto-login off.
						ld.setPassword("********");
					}

					if (TextUtils.isEmpty(password)) {
						canAutoLogin = false;
					}
				}
				ld.setAutoLogin(canAutoLogin);
				ld.setSavePassword(savePassword);
				return ld;
			}
		}

		String lastSimIdOld = AccountStore.getSimNum(context);
		if (deviceId != null && lastSimIdOld != null && !deviceId.equals(lastSimIdOld)) {
			ld = null;
			return ld;
		}

		userName = AccountStore.getUserName(context);
		if (userName == null) {
			ld = null;
			return ld;
		}

		ld.setUserName(userName);

		boolean canAutoLogin = AccountStore.isAutoLogin(context);
		if (storedUserName.length() > 0 && !autoLogin) {
			canAutoLogin = false;
		}

		savePassword = AccountStore.isSavePassword(context);
		
		// A password is looked up only when auto-login or save-password is on. An empty sign then
		// turns auto-login off, and the save-password flag is kept as it was stored.
		if (canAutoLogin || savePassword) {
			password = AccountStore.getAutoLoginSign(context);
			
			if (password != null && password.equals("") == false) {
				ld.setPassword("********");
			}
			
			if (TextUtils.isEmpty(password)) {
				canAutoLogin = false;
			}
		}
		
		ld.setAutoLogin(canAutoLogin);
		ld.setSavePassword(savePassword);

		return ld;
	}

	public String getSessionUin() {
		return SdkSettings.sessionUin;
	}

	public void getPhoneInfo(int channelId, final Context context, final NdCallbackListener<String> callbackListener) {
		new PhoneInfoRequest().request(channelId, context, callbackListener);
	}


	public void getPermission(final Context cxt, final NdCallbackListener<NdPermission> callbackListener) {
		new PermissionRequest().requestPermission(null, "-1", "-1", "-1", cxt, callbackListener);
	}

	public void getUserMsgList(final NdPagination pagination, final Context cxt, final NdCallbackListener<NdPageList<NdUserMsgInfo>> callbackListener) {
		new UserMsgListRequest().fetchUserMsgList(pagination, cxt, callbackListener);
	}

	/**
	 * Converts the StatusInfo result into its int value, or -1 when no status came back. The error
	 * code is passed through unchanged. The cast expects StatusRequest to hand back a StatusInfo
	 * or null.
	 */
	public void getStatusValue(final String uin, final Context context, final NdCallbackListener<Integer> callbackListener) {
		NdCallbackListener wrapper = new NdCallbackListener() {
			public void onStatusResult(int errCode, StatusInfo status) {
				if (status != null) {
					callbackListener.callback(errCode, status.getValue());
				} else {
					callbackListener.callback(errCode, -1);
				}
			}

			@Override
			public void callback(int errCode, Object object) {
				onStatusResult(errCode, (StatusInfo) object);
			}
		};
		new StatusRequest().request(uin, context, wrapper);
	}

	public void getFriendMsgList(final String UserID, final NdPagination pagination, final Context context, final NdCallbackListener<NdPageList<NdTinyMsgInfo>> callbackListener) {
		new FriendMsgListRequest().requestMsgList(UserID, pagination, context, callbackListener);
	}

	/**
	 * Same pattern as the other icon loaders, using the goods cache directory.
	 */
	public boolean loadGoodsIcon(String url, final String iconKey, int appSize, Context context, final NdCallbackListener<NdIcon> callbackListener) {
		IconLoaderTypeZero iconLoader = IconLoaderTypeZero.getInstance();
		iconLoader.setDirName(GOODS_DIR_NAME);
		return iconLoader.fetchIcon(url, appSize, iconKey, context, callbackListener);
	}

	/**
	 * Returns null when no account is logged in, even if a token is still stored.
	 */
	public String getSessionToken() {
		if (!isLoggedIn()) {
			return null;
		}

		return SdkSettings.sessionToken;
	}

	/**
	 * Looks up the given parameter under key -4, with no session id added.
	 */
	public String getLoginUrl(String parameter) {
		ProtocolHelper.getInstance();
		return ProtocolHelper.lookupName(-4, parameter);
	}

	public void tokenLogin(int appId, Context context, NdCallbackListener callbackListener) {
		new TokenLoginRequest().start(appId, context, callbackListener);
	}

	/**
	 * Queries only the fourth permission field with "-1"; the other fields are sent as null.
	 */
	public void checkAddFriendPermission(final Context context, final NdCallbackListener<NdPermission> callbackListener) {
		new PermissionRequest().requestPermission(null, null, null, "-1", context, callbackListener);
	}

	public void getSysMsgList(NdPagination pagination, Context context, NdCallbackListener<NdPageList<NdSysMsgInfo>> callbackListener) {
		new SysMsgListRequest().requestSysMsgList(pagination, context, callbackListener);
	}

	public void getStatusInfo(final String uin, final Context context, final NdCallbackListener<StatusInfo> callbackListener) {
		new StatusRequest().request(uin, context, callbackListener);
	}

	public void loginThirdAccount(final String platFormName, final String token, final Context context, final NdCallbackListener<NdThirdAccountTypeInfo> callbackListener) {
		new ThirdPlatformLoginRequest().requestThirdPlatformLogin(platFormName, token, context, callbackListener);
	}

	/**
	 * False when there is no valid saved config; otherwise it returns the auto-login flag that
	 * getSavedLoginConfig worked out, which is already off when no sign is stored.
	 */
	public boolean isAutoLoginEnabled(Context context) {
		NdLoginConfig ld;
		ld = getSavedLoginConfig(context);
		if (ld == null || ld.isValid() == false) {
			return false;
		}

		return ld.isAutoLogin();
	}

	public String getSessionId() {
		// Returns null only when there is no login of any kind, so a guest session also gets its
		// id. getSessionKey returns the same field without this check.
		return getLoginStatus() == NdLoginStatus.NotLogin ? null : SdkSettings.sessionId;
	}

	/**
	 * Looks the command up under key -5 and appends the session id. When no id is available, the
	 * parameter is left empty, so the URL ends with "?SessionId=".
	 */
	public String buildSessionUrl(final String cmd) {
		ProtocolHelper.getInstance();
		String _pre = String.valueOf(ProtocolHelper.lookupName(-5, cmd));
		String _tail = "?SessionId=" + (getSessionId() == null ? "" : getSessionId());
		StringBuilder sb = new StringBuilder(_pre);
		sb.append(_tail);
		return sb.toString();
	}

	/**
	 * Blanks the stored name and sign and turns auto-login off, so getSavedLoginConfig can no
	 * longer build a usable login from AccountStore.
	 */
	public void clearSavedAccountInfo(Context context) {
		AccountStore.saveUserName(context, "");
		AccountStore.saveAutoLoginSign(context, "");
		
		AccountStore.saveAutoLogin(context, false);
	}

	public void queryAddFriendPermission(final Context cxt, final NdCallbackListener<NdPermission> callbackListener) {
		new PermissionRequest().requestPermission(null, "-1", "-1", "-1", cxt, callbackListener);
	}

	public void deleteFriend(String id, Context context, NdCallbackListener callbackListener) {
		new DeleteFriendRequest().requestDeleteFriend(id, context, callbackListener);
	}

	public void requestOAuth(String tag1, String prefix, Context context, NdCallbackListener<NdThirdAccountTypeInfo> callbackListener) {
		new ThirdPlatformOAuthRequest().requestThirdPlatformId(tag1, prefix, context, callbackListener);
	}

	public String getSessionKey() {
		return SdkSettings.sessionId;
	}

	/**
	 * Stores null as the user name, while clearSavedAccountInfo stores an empty string.
	 */
	public void clearSavedUser(Context context) {
		AccountStore.saveUserName(context, null);
	}

	public void getVirtualCurrencyBalance(Context context, final NdCallbackListener<NdVirtualCurrencyBalance> callbackListener) {
		new VirtualBalanceRequest().request(context, callbackListener);
	}

	public void getFriendRemark(final String uin, final Context context, final NdCallbackListener<String> callbackListener) {
		new FriendRemarkRequest().requestRemark(uin, context, callbackListener);
	}


	public void bindThirdPlatform(final String platFormName, String userName, Context context, NdCallbackListener<Object> callbackListener) {
		new ThirdPlatformBindRequest().requestBind(platFormName, userName, context, callbackListener);
	}

	/**
	 * Starts contact sync only for a logged-in account, using its uin; otherwise it does nothing.
	 */
	public void startContactSync(Context context) {
		if (getInstance().isLoggedIn()) {
			String uin = getInstance().getLoginUin();
			ContactCache.getInstance().start(context, uin);
		}
	}

	public void queryAccount(final Context context, final NdCallbackListener callbackListener) {
		new QueryRequest().start(context, callbackListener);
	}

	public void getBalance(Context context, final NdCallbackListener<Double> callbackListener) {
		new GetBalanceRequest().start(context, callbackListener);
	}

	public void getMsgContent(String nn, Context context, final NdCallbackListener<NdMsgContent> callbackListener) {
		new MsgContentRequest().request(nn, context, callbackListener);
	}

	public void checkStatus(final String uin, final String tag, final Context context, final NdCallbackListener<StatusCheckResult> callbackListener) {
		new CheckStatusRequest().request(uin, tag, context, callbackListener);
	}

	public boolean isLoggedIn() {
		return SdkSettings.loggedIn;
	}

	public void setPasswordEnabled(boolean enabled) {
		SdkSettings.hasSetPassword = enabled;
	}

	/**
	 * Registers this device as a guest, or logs the guest of the given uin in again (0 when the
	 * device has none yet).
	 */
	public void autoRegisterGuest(int guestUin, Context context, NdCallbackListener callbackListener) {
		new GuestRegisterRequest().request(guestUin, context, callbackListener);
	}

	public void registerAccount(String userName, String password, String nickName, boolean suggested, boolean autoLogin, Context context,
			NdCallbackListener callbackListener) {
		new RegisterRequest().request(userName, password, nickName, suggested, autoLogin, context, callbackListener);
	}

	/**
	 * Registers the guest (or a new user) as this account, logged in at once.
	 */
	public void registerAccount(String userName, String password, Context context, NdCallbackListener callbackListener) {
		registerAccount(userName, password, null, false, true, context, callbackListener);
	}

	/**
	 * Forgets a saved account of this device, or all of them for an empty name.
	 */
	public void removeAccount(String userName, Context context, NdCallbackListener callbackListener) {
		if (TextUtils.isEmpty(userName)) {
			// An empty or null name clears the whole history. The callback is then called at once
			// with 0, so callbackListener must not be null.
			AccountCache.clearHistory(context);
		} else {
			AccountCache.removeEntry(context, userName, true);
		}
		callbackListener.callback(0, null);
	}

	public boolean hasPayPassword() {
		return SdkSettings.hasPayPassword;
	}

	/**
	 * The server asks for the pay password ("1") and the user has not given it in this session.
	 */
	public boolean isPayPasswordRequired() {
		return "1".equals(SdkSettings.needCheckPayPassword) && !SdkSettings.payPasswordChecked;
	}

	/**
	 * Sets the flag that isPayPasswordRequired reads, so passing true stops the pay password from
	 * being required for the rest of this session.
	 */
	public void setPayPasswordSet(boolean checked) {
		SdkSettings.payPasswordChecked = checked;
	}

	public void fetchSuggestedName(Context context, NdCallbackListener<String> callbackListener) {
		new SuggestedNameRequest().request(context, callbackListener);
	}

	public void getExchangeResult(int appId, Context context, NdCallbackListener<String> callbackListener) {
		new ExchangeResultRequest().request(appId, context, callbackListener);
	}

	/**
	 * Whether the server offers the binding of the user's followed third-party accounts (the
	 * third-party list's HasAttention).
	 */
	public boolean isConcernBindEnabled() {
		return SdkSettings.hasAttention;
	}

	public void requestConcernBinding(Context context, NdCallbackListener callbackListener) {
		new ConcernBindRequest().request(context, callbackListener);
	}

	public String getPayAccount() {
		return SdkSettings.payUserName;
	}

	public void setOrderSerial(String orderSerial) {
		this.orderSerial = orderSerial;
	}

	/**
	 * Keeps only the application context, so the object does not hold on to an activity. The
	 * context passed in must not be null.
	 */
	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public void queryPayResult(String orderSerial, Context context, NdCallbackListener<ItemInfo> callbackListener) {
		new PayResultRequest().request(orderSerial, context, callbackListener);
	}

	/**
	 * Debug bits 2 and 4 make the version check ask for the debug version.
	 */
	public void setRequestTimeout(int flags) {
		// For example, flags 6 sets both debug flags, flags 2 sets only the first, and flags 8
		// clears both, since FLAG_8 is not tested.
		SdkSettings.debugFlagTwo = (flags & FLAG_2) != 0;
		SdkSettings.debugFlagFour = (flags & FLAG_4) != 0;
	}

	public String getDeviceInfo(final Context cxt) {
		return PhoneUtil.getDeviceInfo(cxt);
	}

	/**
	 * With no listener, no request is sent at all.
	 */
	public void getNewsCount(Context cxt, final NdCallbackListener<int[]> callbackListener) {
		if (callbackListener == null) {
			return;
		}

		new NewMsgCountRequest().requestNewMsgCount(cxt, callbackListener);
	}

	public void getSysMsgDetail(String infoId, Context context, final NdCallbackListener<NdDetailSysMsgInfo> callbackListener) {
		new SysMsgDetailRequest().requestDetail(infoId, context, callbackListener);
	}

	public void fetchBindInfo(String nn, String noticontent, Context cxt, final NdCallbackListener<String> callbackListener) {
		new BindInfoRequest().request(nn, noticontent, cxt, callbackListener);
	}

	public boolean isActivated() {
		return SdkSettings.activated;
	}

	public void clearSession() {
		SdkSettings.reset();
	}

	/**
	 * Sends the package name, the SDK version from PhoneUtil and the app's versionCode as text. If
	 * the package cannot be found, the error is printed and the callback is never called.
	 */
	public void checkNewVersion(final Context context, final NdCallbackListener<NdNewAppVersionInfo> callbackListener) {
		try {
			final AppVersionRequest asyncReq = new AppVersionRequest();
			String packageName = context.getPackageName();
			String sdkVersion = PhoneUtil.getSdkVersion();

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

			int localVer = packageInfo.versionCode;
			String localVersion = String.valueOf(localVer);

			asyncReq.requestAppVersion(packageName, sdkVersion, localVersion, context, callbackListener);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void queryLoginHistory(String uin, Context cxt, NdCallbackListener callbackListener) {
		new LoginHistoryRequest().request(uin, cxt, callbackListener);
	}


	public void checkPhoneBindStatus(String phoneNumber, String email, Context cxt, NdCallbackListener callbackListener) {
		new PhoneBindStatusRequest().request(phoneNumber, email, cxt, callbackListener);
	}

	/**
	 * Clears local state only and sends nothing to the server, unlike logoutServer. It also runs
	 * when no one is logged in.
	 */
	public void logout() {
		ContactCache.getInstance().stop();
		SdkSettings.reset();
		SdkSettings.sessionId = null;
	}

	public void getAppServProInfo(final Context context, final NdCallbackListener<NdAppServProInfo> callbackListener) {
		new AppServProInfoRequest().request(context, callbackListener);
	}

	public void getPayForAnotherOrder(final String orderSerial, final Context cxt, final NdCallbackListener<NdPayForAnotherOrder> callbackListener) {
		new PayForAnotherOrderRequest().start(orderSerial, cxt, callbackListener);
	}

	public void verifyCode(String phoneNumber, String verifyCode, Context cxt, NdCallbackListener<Boolean> callbackListener) {
		new VerifyCodeRequest().start(verifyCode, phoneNumber, cxt, callbackListener);
	}

	/**
	 * Returns null when no account is logged in; getUserNameUnchecked returns the same field
	 * without that check.
	 */
	public String getUserName() {
		return isLoggedIn() ? SdkSettings.userName : null;
	}

	/**
	 * When an account is logged in, it answers at once, before returning, with {sessionUin,
	 * loginType as text}. A null listener is allowed in that case. Otherwise it starts
	 * LoginRequest5, which reports through the callback later.
	 */
	public void getSessionInfo(final Context context, final NdCallbackListener<String[]> callbackListener) {
		if (isLoggedIn()) {
			String uin = SdkSettings.sessionUin;
			String loginType = String.valueOf(SdkSettings.loginType);
			
			String[] arrayValue = new String[] { uin, loginType };

			if (callbackListener != null) {
				callbackListener.callback(0, arrayValue);
			}
		} else {
			new LoginRequest5().start(context, callbackListener);
		}
	}

	public void getMsgTag(final String nn, final Context context, final NdCallbackListener<NdMsgTagResp> callbackListener) {
		new MsgTagRequest().requestMsgTag(nn, context, callbackListener);
	}

	public void loginAccount(String email, String password, Context context, NdCallbackListener callbackListener) {
		new LoginRequest().start(email, password, context, callbackListener);
	}

	public String getUserNameUnchecked() {
		return SdkSettings.userName;
	}

	public void getThirdPlatforms(Context context, NdCallbackListener<List<NdThirdPartyPlatform>> callbackListener) {
		new ThirdPlatformListRequest().execute(context, callbackListener);
	}

	public void unbindDevice(String uin, Context cxt, NdCallbackListener callbackListener) {
		new UnbindDeviceRequest().request(uin, cxt, callbackListener);
	}

	/**
	 * Reads SdkSettings.uin, which can differ from the sessionUin used by getSessionUin and
	 * getSessionInfo.
	 */
	public String getLoginUin() {
		return SdkSettings.uin;
	}

	public void getThirdAccountTypes(Context context, NdCallbackListener<List<NdThirdAccountTypeInfo>> callbackListener) {
		new ThirdAccountTypeListRequest().execute(context, callbackListener);
	}

	public void verifyPhone(String phoneNumber, Context cxt, NdCallbackListener<OptionState> callbackListener) {
		new PhoneVerifyRequest().start(phoneNumber, cxt, callbackListener);
	}

	public String getCheckSum() {
		return SdkSettings.checkSum;
	}

	public String getLoginNickName() {
		return SdkSettings.nickName;
	}

	public void loginFromSaved(Context context, NdCallbackListener<NdThirdAccountTypeInfo> callbackListener) {
		new BindDefault91AccountRequest().execute(context, callbackListener);
	}

	public void registerDevice(Context context, NdCallbackListener callbackListener) {
		new DeviceRegisterRequest().sendRegister(context, callbackListener);
	}

	public boolean isCompatMode() {
		return SdkSettings.compatibilityModeEnabled;
	}

	public void getOptionList(Context cxt, NdCallbackListener<OptionState> callbackListener) {
		new OptionListRequest().request(cxt, callbackListener);
	}

	public boolean isSilentMode() {
		return SdkSettings.silentMode;
	}

	public void getNameValuePairs(Context cxt, NdCallbackListener<NameValuePair> callbackListener) {
		new NameValuePairRequest().request(cxt, callbackListener);
	}


	/**
	 * True for any login type other than 0.
	 */
	public boolean isLoginWithAccount() {
		return SdkSettings.loginType != 0;
	}

	/**
	 * A missing state counts as not zero, so it returns true; only the exact text "0" returns
	 * false.
	 */
	public boolean isAccountStateNotZero() {
		String state = SdkSettings.accountState;
		return (state == null) || state.equals("0") == false;
	}

	/**
	 * Builds new objects on every call from the current settings, without checking the login, so
	 * before a login the fields may be null.
	 */
	public NdMyUserInfo getMyUserInfo() {
		NdMyUserInfo info = new NdMyUserInfo();

		NdMyBaseInfo base = new NdMyBaseInfo();
		base.setUin(SdkSettings.uin);
		base.setNickName(SdkSettings.nickName);
		base.setCheckSum(SdkSettings.checkSum);

		info.setNdMyBaseInfo(base);
		return info;
	}

	/**
	 * Follows the same handshake-first pattern as checkTargetApp, and a failing handshake code
	 * reaches callbackListener with null.
	 */
	public void getPromotionAwards(Context context, NdCallbackListener<List<NdAppPromotionAward>> callbackListener) {
		if (TextUtils.isEmpty(SdkSettings.sessionId)) {
			new HandshakeRequest().start(context, new NdCallbackListener() {
				@Override
				public void callback(int code, Object object) {
					if (code == 0) {
						new GetPromotionAwardsRequest().requestAwards(context, callbackListener);
					} else {
						callbackListener.callback(code, null);
					}
				}
			});
		} else {
			new GetPromotionAwardsRequest().requestAwards(context, callbackListener);
		}
	}

	/**
	 * Returns null when no account is logged in.
	 */
	public String getLoginCheckCode() {
		if (!isLoggedIn()) {
			return null;
		}

		return SdkSettings.loginCheckCode;
	}

	/**
	 * Follows the same handshake-first pattern, with the handshake run on cxt.
	 */
	public void checkAction(Context cxt, NdCallbackListener<Boolean> callbackListener) {
		if (TextUtils.isEmpty(SdkSettings.sessionId)) {
			new HandshakeRequest().start(cxt, new NdCallbackListener() {
				@Override
				public void callback(int code, Object object) {
					if (code == 0) {
						new CheckActionRequest().requestCheck(cxt, callbackListener);
					} else {
						callbackListener.callback(code, null);
					}
				}
			});
		} else {
			new CheckActionRequest().requestCheck(cxt, callbackListener);
		}
	}

	/**
	 * Reads from the local friend cache without sending a request, as getFriendCount does.
	 */
	public List<ContactInfo> getLocalFriends() {
		return FriendDataCache.getInstance().getFriendList();
	}

	public int getFriendCount() {
		return FriendDataCache.getInstance().getUinCount();
	}

	/**
	 * Stops contact sync only when no account is logged in, so a running sync for a logged-in user
	 * keeps going.
	 */
	public void logoutIfNotLoggedIn() {
		if (!getInstance().isLoggedIn()) {
			ContactCache.getInstance().stop();
		}
	}

	/**
	 * Returns the same flag as isActivated, which activate sets.
	 */
	public boolean hasBeenActivated() {
		return SdkSettings.activated;
	}
}
