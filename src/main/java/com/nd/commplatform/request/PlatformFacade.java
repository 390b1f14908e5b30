/*
 * Provides one shared entry point for a game platform SDK. Most calls check login state or
 * arguments, then forward to AccountManager or open a control-center view by a numeric view id.
 * Login, purchase, update check and icon lookup run as chains of NdCallbackListener callbacks.
 * Their result reaches the caller through a passed listener or through NdMiscCallbackListener's
 * static login and pay notifications. Shared state lives mostly in other singletons such as
 * AccountManager, UserManager, ActionReporter and BackHandler. initPlatform must run first: it
 * stores the app id, key and context that later calls read, and until it does, the message-service
 * start and stop calls do nothing.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener;
import com.nd.commplatform.NdMiscCallbackListener.OnPayProcessListener;
import com.nd.commplatform.NdMiscCallbackListener.OnPlatformBackground;
import com.nd.commplatform.NdMiscCallbackListener.OnSessionInvalidListener;
import com.nd.commplatform.NdMiscCallbackListener.OnSwitchAccountListener;
import com.nd.commplatform.activity.SNSControlCenterActivity;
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
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdMsgContent;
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
import com.nd.commplatform.entry.NdReqPurchaseResultInfo;
import com.nd.commplatform.entry.NdSetEnum;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdUploadRankInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.service.NdNewMessageNotification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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

public class PlatformFacade {

	/**
	 * Created on the first getInstance call; no shown code resets it.
	 */
	private static PlatformFacade sInstance = null;
	/**
	 * Message-count poller owned by this object. startTimer stops any previous poller before
	 * making a new one, so this field holds at most one; stopAll stops it and sets the field to
	 * null.
	 */
	private MessageCountPoller mTimeoutTask;
	/**
	 * Read and written only through isRestartWhenSwitchAccount and setRestartWhenSwitchAccount; no
	 * other code in this class acts on it.
	 */
	private boolean mRestartWhenSwitchAccount;

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private PlatformFacade() {
	}

	public static PlatformFacade getInstance() {
		if (sInstance == null) {
			sInstance = new PlatformFacade();
		}
		return sInstance;
	}

	/**
	 * Application context kept by initPlatform. startMessageService and stopMessageService do
	 * nothing while it is null, which is the case before initPlatform and after stopAll.
	 */
	private Context mAppContext;

	/**
	 * Builds the cache path for key iconId_size_checksum under the portrait directory. It returns
	 * that path only when storage is mounted and a non-empty regular file exists there, else null.
	 * For example, ("a1", 2, "c3") checks <external root>/ndcommplatform/icon/portrait/a1_2_c3.
	 */
	public static String getCachedIconPath(String iconId, int size, String checksum) {
		String path = getIconFilePath(iconId, size, checksum);
		if (!isCachedFileValid(path)) {
			path = null;
		}
		return path;
	}

	/**
	 * Asks AccountManager to register a guest with the value passed in, which callers read from
	 * GuestUinStore, then finishes the login either way. Success keeps the guest record and
	 * reports login result -30 through the static login notification. Failure drops the record and
	 * opens the account login screen with an empty account.
	 */
	private void handleAutoLoginResult(final int errCode, final Context context, final boolean useAnim) {
		NdCallbackListener callback = new NdCallbackListener() {

			@Override
			public void callback(int errCode, Object content) {
				// Entry 1 is removed before both branches, so the failure branch must put -12 back
				// before it opens the login screen.
				ActionReporter.removeEntry(1);
				if (errCode == 0) {
					GuestUinStore.saveGuestUin(context); // 自动注册游客成功，保存游客信息。
					NdMiscCallbackListener.notifyLoginResult(-30);
				} else {
					ActionReporter.putEntry(1, -12);
					GuestUinStore.clearGuestUin(context); // 自动注册游客失败，清除游客信息。
					ControlCenterManager.launchLoginWithAccount(context, useAnim, "");
				}
			}
		};
		AccountManager.getInstance().autoRegisterGuest(errCode, context, callback);
	}

	/**
	 * Starts the interactive login. It resets the action reporter, drops the session and marks
	 * entry 1 as -12 before any network call, so a failing request still leaves that mark. On
	 * success it reads the local account names to choose between the account picker and automatic
	 * guest registration. A non-zero result at either request goes straight to the login listener.
	 */
	private void startLoginFlow(final Context context, final boolean useAnim) {
		ActionReporter.reset();
		AccountManager.getInstance().clearSession();
		ActionReporter.putEntry(1, -12);

		NdCallbackListener netReqCallback = new NdCallbackListener() {
			@Override
			public void callback(int result, Object data) {
				if (result == 0) {
					NdCallbackListener<ArrayList<String>> callback = new NdCallbackListener<ArrayList<String>>() {
						@Override
						public void callback(int result, ArrayList<String> ret) {
							if (result == 0) {
								if (ret != null && ret.size() > 0) {
									// 有本地账户，需要到登陆页面选择登陆；
									ControlCenterManager.launchLoginWithAccount(context, useAnim, "");
								} else {
									// 没有可展示账户，需要自动帮登陆。
									handleAutoLoginResult(GuestUinStore.readUinValue(context), context, useAnim);
								}
							} else {
								NdMiscCallbackListener.notifyLoginResult(result);
							}
						}
					};
					AccountManager.getInstance().getAccountNames(context, callback);
				} else {
					NdMiscCallbackListener.notifyLoginResult(result);
				}
			}
		};
		AccountManager.getInstance().getAccountList(context, netReqCallback);
	}

	/**
	 * Shows the update prompt chosen by info.getUpdateType(): 1 is a forced update, 2 an optional
	 * one, and any other value reports 0 at once with no dialog. Results go to callback with
	 * errCode 0 and a status: 5 after accepting a forced update, 6 after accepting an optional
	 * one, 3 when an optional one is declined or dismissed.
	 */
	private void showUpdateDialog(final NdNewAppVersionInfo info, final Context context, final NdCallbackListener<Integer> callback) {
		String popMessage = null;
		String versionInfo = info.getNewVersion();
		String size = ActivityUtils.formatFileSize(info.getSoftSize());
		if (info.getUpdateType() == 1) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setTitle(ResourceIds.StringIds.forceUpdateTitle);
			int fmtRes;
			// The template depends on two tests. No Wi-Fi with a size over the limit picks the
			// mobile wording, and a negative soft size picks the variant without a size
			// placeholder. For example, size -1 on Wi-Fi uses forceUpdateMsgNoSize, formatted with
			// the version only.
			if (!ActivityUtils.isWifiConnected(context) && ActivityUtils.isSizeOutOfLimit(info.getSoftSize())) {
				fmtRes = info.getSoftSize() < 0 ? ResourceIds.StringIds.forceUpdateMsgMobileNoSize : ResourceIds.StringIds.forceUpdateMsgMobile;
			} else {
				fmtRes = info.getSoftSize() < 0 ? ResourceIds.StringIds.forceUpdateMsgNoSize : ResourceIds.StringIds.forceUpdateMsg;
			}
			popMessage = context.getString(fmtRes);
			String tmp = "";
			// The format arguments must match the template picked above: templates for a negative
			// size take only the version, the others take the version and the formatted size.
			if (info.getSoftSize() < 0) {
				tmp = String.format(popMessage, versionInfo);
			} else {
				tmp = String.format(popMessage, versionInfo, size);
			}
			dlg.setMessage(Html.fromHtml(tmp));
			dlg.setPositiveButton(ResourceIds.StringIds.updateNow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ApkDownloader.download(info.getNewVersionUrl(), info.getAppName(), info.getNewVersion(), info.getSoftSize(), context);
					callback.callback(0, 5);
				}
			});
			// Consuming Back, together with setCancelable(false), keeps the forced-update dialog
			// open. The callback gets no answer until the update button is pressed.
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean ret = false;
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK :
							ret = true;
							break;
						default :
							break;
					}
					return ret;
				}
			});
			dlg.setCancelable(false);
			dlg.show();		
		} else if (info.getUpdateType() == 2) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setTitle(ResourceIds.StringIds.optionalUpdateTitle);
			int fmtRes;
			// Same template choice as the forced branch, with the optional-update strings.
			if (!ActivityUtils.isWifiConnected(context) && ActivityUtils.isSizeOutOfLimit(info.getSoftSize())) {
				fmtRes = info.getSoftSize() < 0 ? ResourceIds.StringIds.optionalUpdateMsgMobileNoSize : ResourceIds.StringIds.optionalUpdateMsgMobile;
			} else {
				fmtRes = info.getSoftSize() < 0 ? ResourceIds.StringIds.optionalUpdateMsgNoSize : ResourceIds.StringIds.optionalUpdateMsg;
			}
			popMessage = context.getString(fmtRes);
			String tmp = "";
			if (info.getSoftSize() < 0) {
				tmp = String.format(popMessage, versionInfo);
			} else {
				tmp = String.format(popMessage, versionInfo, size);
			}
			dlg.setMessage(Html.fromHtml(tmp));
			dlg.setPositiveButton(ResourceIds.StringIds.updateNow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ApkDownloader.download(info.getNewVersionUrl(), info.getAppName(), info.getNewVersion(), info.getSoftSize(), context);
					callback.callback(0, 6);
				}
			});
			dlg.setNegativeButton(ResourceIds.StringIds.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.callback(0, 3);
				}
			});
			// Back or an outside touch cancels the optional dialog and reports the same status 3
			// as the cancel button, so a dismissed dialog still gets an answer.
			OnCancelListener cancelListener = new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.callback(0, 3);
				}
			};
			dlg.setOnCancelListener(cancelListener);
			dlg.show();

		} else {
			callback.callback(0, 0);
		}
	}

	/**
	 * Stores the pay account and currency balance in UserManager, registers the pay listener, and
	 * opens the control center in a new task with the buy info and order serial as extras. When
	 * the default amount is below price times count, it opens view 1114 with back code -3.
	 * Otherwise it opens view 1202. For example, DEFAULT_AMOUNT "10", price 3.0 and count 4 give
	 * 10 < 12, so 1114.
	 */
	private void launchRechargePage(NdVirtualCurrencyBalance balance, final NdBuyInfo buyInfo, final Context context,
			final OnPayProcessListener listener2, boolean beforePay) {
		final UserManager manager = UserManager.getInstance();
		manager.setPayAccount(AccountManager.getInstance().getPayAccount());
		manager.setCurrencyBalance(balance);
		NdMiscCallbackListener.setPayProcessListener(listener2);
		Intent i = new Intent(context.getApplicationContext(), SNSControlCenterActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("productInfo", buyInfo);
		i.putExtra("nd_cooOrderSerial", buyInfo.getSerial());
		AccountManager.getInstance().setOrderSerial(buyInfo.getSerial());
		// A null default amount, a zero price or a zero count skips the comparison and opens view
		// 1202.
		if (SdkSettings.DEFAULT_AMOUNT != null && buyInfo != null && buyInfo.getProductPrice() != (double) 0 && buyInfo.getCount() != 0
				&& Double.parseDouble(SdkSettings.DEFAULT_AMOUNT) < ((double) buyInfo.getProductPrice() * buyInfo.getCount())) {
			// Only beforePay adds the pay-after-recharge flag. The other branch records -18003 in
			// entry 2 and removes the flag.
			if (beforePay) {
				i.putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);
			} else {
				ActionReporter.putEntry(2, -18003);
				i.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
			}
			BackHandler.setResultCode(-3);
			ControlCenterManager.launchControlCenterWithIntent(context, i, -1, 1114);
		} else {
			ActionReporter.putEntry(2, -18004);
			i.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
			ControlCenterManager.launchControlCenterWithIntent(context, i, -1, 1202);
		}
	}

	/**
	 * Encodes the bitmap as PNG at quality 100 into memory, then replaces any file at path with
	 * those bytes. Returns false for a null or empty path, a null bitmap, unmounted storage, or
	 * any exception while writing. The parent directory is not created here, so a missing
	 * directory makes createNewFile throw and the method returns false.
	 */
	private static boolean saveBitmapAsPng(String path, Bitmap bitmap) {
		if (null == path || 0 == path.length()) {
			return false;
		}
		if (null == bitmap) {
			return false;
		}
		if (!isExternalStorageMounted()) {
			return false;
		}
		boolean ret = true;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.PNG, 100, baos);

			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Joins the three parts with underscores; for example ("a1", 2, "c3") gives "a1_2_c3". A null
	 * string is appended as the text "null".
	 */
	private static String buildIconKey(String iconId, int size, String dimension) {
		StringBuilder sb = new StringBuilder(50);
		sb.append(iconId);
		sb.append("_");
		sb.append(size);
		sb.append("_");
		sb.append(dimension);
		return sb.toString();
	}

	/**
	 * Pays in the custom virtual currency through payVirtual and turns the reply into a single
	 * listener result. Success needs both the request result and the server error code to be 0.
	 * Server code 11 opens a balance dialog. Any other failure reports -18003.
	 */
	private void payWithCustomCurrency(final int pos, final NdBaseProductInfo baseInfo, final int count, final Context context,
			final NdCallbackListener<NdVirtualPayResult> listener) {
		NdCallbackListener netReqCallback = new NdCallbackListener<NdVirtualPayResult>() {

			@Override
			public void callback(final int pResult, final NdVirtualPayResult errInfo) {
				if (pResult == 0 && errInfo != null && errInfo.getErrorCode() == 0) {
					notifyPayResult(context, listener, pResult, errInfo, ResourceIds.StringIds.paySuccess, false);
				} else {
					// Failures are dropped once the listener is destroyed. The success path checks
					// this inside notifyPayResult instead, after its toast.
					if (listener != null && listener.isDestroy()) { return; }
					if (pResult == 0 && errInfo != null && errInfo.getErrorCode() == 11) {
						AlertDialog.Builder dlg = new AlertDialog.Builder(context);
						dlg.setTitle(ResourceIds.StringIds.balanceNotEnoughTitle);
						dlg.setMessage(ResourceIds.StringIds.balanceNotEnoughMsg);
						dlg.setPositiveButton(ResourceIds.StringIds.recharge, new DialogInterface.OnClickListener() {
							// The listener is not called here. It is handed to ActionReporter,
							// with entry 2 set to -24003, before view 1121 is shown.
							public void onClick(DialogInterface dialog, int whichButton) {
								ActionReporter.setCallback(listener);
								ActionReporter.putEntry(2, -24003);
								// A non-negative pos queues pay-after-recharge at that position,
								// clears the flag from the current intent and switches the open
								// control center to view 1121. A negative pos launches a new
								// control center on view 1121.
								if (pos >= 0) {
									BackHandler.startPayAfterRecharge(pos, null);
									if (ControlCenterManager.getCurrentIntent() != null) {
										ControlCenterManager.getCurrentIntent().removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
									}
									ControlCenterManager.showView(1121, null);
								} else {
									ControlCenterManager.launchControlCenter(context, -1, 1121, null);
								}
							}
						});
						dlg.setNegativeButton(ResourceIds.StringIds.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Declining the recharge reports -18004 along with the server's
								// result; the cancel listener below does the same for Back.
								notifyPayResult(context, listener, -18004, errInfo, 0, false);
							}
						});
						dlg.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								notifyPayResult(context, listener, -18004, errInfo, 0, false);
							}
						});
						AlertDialog alertDialog = dlg.create();
						alertDialog.show();
					} else {
						// A server description is toasted as it is before -18003 is reported.
						// Without one, notifyPayResult shows the stock pay-failed string instead.
						if (errInfo != null && !TextUtils.isEmpty(errInfo.getErrDesc())) {
							// 显示服务器返回的提示信息。
							ToastHelper.showToast(context, errInfo.getErrDesc());
							notifyPayResult(context, listener, -18003, errInfo, 0, false);
						} else {
							notifyPayResult(context, listener, -18003, errInfo, ResourceIds.StringIds.payFailed, false);
						}
					}
				}
			}
		};
		AccountManager.getInstance().payVirtual(baseInfo.getProductId(), count, baseInfo.getDesc(), context, netReqCallback);
	}

	/**
	 * Shows a toast first when pr is positive: an error toast through the listener when iserror is
	 * set, else the string resource pr. It then calls the listener unless that is null or
	 * destroyed, so the toast appears even with nobody listening. payProduct passes its request
	 * code as pr, so a negative code such as -3 shows no toast.
	 */
	private static void notifyPayResult(final Context context, final NdCallbackListener<NdVirtualPayResult> listener, final int pResult,
			final NdVirtualPayResult errInfo, final int pr, boolean iserror) {
		if (pr > 0) {
			if (iserror) {
				ToastHelper.showErrorToast(listener, context, pr);
			} else {
				ToastHelper.showToast(context, pr);
			}
		}
		if (listener == null || listener.isDestroy()) { return; }
		listener.callback(pResult, errInfo);
	}

	/**
	 * Starts auto login with the saved credentials and returns whether AccountManager accepted the
	 * attempt; false sends login to startLoginFlow. On success, phone binding runs, and only its
	 * onSuccess shows the welcome toast, starts the message service, clears entry 1 and reports
	 * the result. Codes -104 and -114 log the saved account out and reopen the login screen; any
	 * other code is reported directly.
	 */
	private boolean tryAutoLogin(final Context context, final boolean useAnim, final OnLoginProcessListener listener) {
		NdCallbackListener callback = new NdCallbackListener() {
			public void callback(int errCode, Object content) {
				if (errCode == 0) {
					ActionReporter.putEntry(1, 0);
					PhoneBindManager.bindPhone(context, new PhoneBindManager.PhoneBindCallback() {
						@Override
						public void onSuccess() {
							ToastHelper.showWelcomeIfLoggedIn(context);
							startMessageService();
							ActionReporter.removeEntry(1);
							NdMiscCallbackListener.notifyLoginResult(errCode);
						}
					});
				} else if (errCode == -104 || errCode == -114) {
					// The session and entry 1 are reset the same way as in startLoginFlow, but the
					// account list is not fetched again.
					AccountManager.getInstance().logoutAccount(context, true);
					ActionReporter.reset();
					AccountManager.getInstance().clearSession();
					ActionReporter.putEntry(1, -12);
					ControlCenterManager.launchLoginWithAccount(context, useAnim, "");
				} else {
					NdMiscCallbackListener.notifyLoginResult(errCode);
				}
			}
		};
		return AccountManager.getInstance().autoLoginWithSaved(context, callback, listener);
	}

	/**
	 * True only when storage is mounted and a non-empty regular file exists at path.
	 */
	private static boolean isCachedFileValid(String path) {
		boolean ret = false;

		if (PlatformFacade.isExternalStorageMounted()) {
			File file = new File(path);
			if (file.exists() && file.isFile() && file.length() > 0) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Returns the path of the default portrait file, first writing it from the bundled drawable
	 * when the file is missing or empty. A size of 1 or less picks the small image and key, any
	 * larger size the large ones. Returns null when the save fails, for example on unmounted
	 * storage. The existence check here does not test the mount state; saveBitmapAsPng does.
	 */
	public static String getPortraitPath(Context context, int size) {
		boolean isVisitorIcon = size <= 1 ? true : false;
		String key = isVisitorIcon ? getSmallIconKey() : getLargeIconKey();
		String path = buildPortraitFilePath(key);

		boolean isCachedFileValid = true;

		File file = new File(path);
		if (file.exists() && file.isFile() && file.length() > 0) {
			// 本地文件头像无需更新。
		} else {
			isCachedFileValid = false;
		}
		if (!isCachedFileValid) {
			Options opts = new Options();
			// inScaled false decodes at the drawable's stored pixel size, so the cached PNG does
			// not depend on screen density.
			opts.inScaled = false;
			Bitmap bitmap = isVisitorIcon ? BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.defaultPortraitSmall, opts)
					: BitmapFactory
							.decodeResource(context.getResources(), ResourceIds.DrawableIds.defaultPortraitLarge, opts);
			boolean ret = saveBitmapAsPng(path, bitmap);
			if (!ret) {
				path = null;
			}
		}

		return path;
	}

	/**
	 * The path is <external root>/ndcommplatform/icon/portrait/<key>; a null or empty root falls
	 * back to /sdcard.
	 */
	private static String buildPortraitFilePath(String key) {
		final StringBuilder sb = new StringBuilder(100);
		String rootDir = null;
		try {
			rootDir = Environment.getExternalStorageDirectory().getPath();
			if (rootDir == null || rootDir.equals("")) {
				rootDir = "/sdcard";
			}
		} catch (Exception e) {
		}
		sb.append(rootDir);
		sb.append(File.separator).append("ndcommplatform/icon/portrait").append(File.separator).append(key);
		return sb.toString();
	}

	/**
	 * Icons fetched by id share the default portraits' directory; only the key differs.
	 */
	private static String getIconFilePath(String iconId, int size, String dimension) {
		String key = buildIconKey(iconId, size, dimension);
		return buildPortraitFilePath(key);
	}

	private void startPurchase(final int pos, final NdBaseProductInfo baseInfo, final int count, final Context context,
			final NdCallbackListener<NdVirtualPayResult> listener) {
		purchaseProduct(pos, baseInfo, count, context, listener);
	}

	/**
	 * Purchase in two stages: fetch the product info, then ask the server for an order with
	 * payProduct. After that it builds an NdBuyInfo and opens the confirm or recharge view. A
	 * failure before a view opens reports -24002, with the server description or the stock
	 * purchase-failed string toasted. If the listener is destroyed when the product info arrives,
	 * nothing is reported.
	 */
	private void purchaseProduct(final int pos, final NdBaseProductInfo baseInfo, final int count, final Context context,
			final NdCallbackListener<NdVirtualPayResult> listener) {
		NdCallbackListener netReqCallback = new NdCallbackListener<NdProductInfo>() {

			@Override
			public void callback(int pResult, final NdProductInfo productInfo) {
				if (listener == null || !listener.isDestroy()) {
					if (pResult != 0 || productInfo == null) {
						notifyPayResult(context, listener, -24002, null, ResourceIds.StringIds.purchaseRequestFailed, false);
					} else {
						NdCallbackListener purchaseCallback = new NdCallbackListener<NdReqPurchaseResultInfo>() {

							@Override
							public void callback(int pResult, NdReqPurchaseResultInfo info) {
								if (pResult != 0 || info == null || info.getErrCode() != 0 || info.isCanBuy() == false) {
									if (info != null && !TextUtils.isEmpty(info.getErrDesc())) {
										// 显示服务器返回的提示信息。
										ToastHelper.showToast(context, info.getErrDesc());
										notifyPayResult(context, listener, -24002, null, 0, false);
									} else {
										notifyPayResult(context, listener, -24002, null, ResourceIds.StringIds.purchaseRequestFailed, false);
									}
								} else {
									// The sale price becomes the pay price and the server's order
									// serial becomes the serial; the count and product id come
									// from the caller.
									NdBuyInfo buyInfo = new NdBuyInfo();
									buyInfo.setCount(count);
									buyInfo.setPayDescription(productInfo.getDesc());
									buyInfo.setProductId(baseInfo.getProductId());
									buyInfo.setProductName(productInfo.getProductName());
									buyInfo.setProductOrginalPrice(productInfo.getOrignPrice());
									buyInfo.setProductPrice(productInfo.getSalePrice());
									buyInfo.setSerial(info.getOrderSerial());
									// The order fits the balance when price times count is at most
									// the cached currency balance, with equality counting as a
									// fit. A fit opens the buy confirmation 1202. Otherwise the
									// recharge view 1114 opens, with back code -3 set first.
									int launchScreenId = buyInfo.getProductPrice() * count <= UserManager.getInstance().getCurrencyBalance().getBalance() ? 1
											: 0;
									// For example, price 5.0, count 3 and a cached balance of 15
									// give 15 <= 15, so view 1202; a balance of 14 gives 1114. The
									// balance is the one payProduct stored just before, so this
									// path needs payProduct to run first.
									final int inner_view_id = launchScreenId == 1 ? 1202 : 1114;
									if (inner_view_id == 1114)
										BackHandler.setResultCode(-3);

									// The listener is not called here. It and a result holding
									// canBuy and the order serial go to ActionReporter, with entry
									// 2 set to -18004.
									ActionReporter.setCallback(listener);
									NdVirtualPayResult payResult = new NdVirtualPayResult();
									payResult.setCanBuy(info.isCanBuy());
									payResult.setOrderSerial(info.getOrderSerial());
									ActionReporter.setResult(payResult);
									ActionReporter.putEntry(2, -18004);
									// A non-negative pos switches the running control center after
									// queuing the buy info at that position. A negative pos starts
									// a new control center in a new task with the
									// pay-after-recharge flag set.
									if (pos >= 0) {
										BackHandler.startPayAfterRecharge(pos, buyInfo);
										ControlCenterManager.showView(inner_view_id, null);
									} else {
										Intent i = new Intent(context.getApplicationContext(), SNSControlCenterActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.putExtra("productInfo", buyInfo);
										i.putExtra("nd_cooOrderSerial", buyInfo.getSerial());
										i.putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);
										ControlCenterManager.launchControlCenterWithIntent(context, i, -1,
												inner_view_id);
									}
								}
							}

						};
						AccountManager.getInstance().payProduct(AccountManager.getInstance().getAppId(), baseInfo.getProductId(), count, null, context,
								purchaseCallback);
					}
				}

			}

		};
		AccountManager.getInstance().getProductInfo(context, baseInfo.getProductId(), netReqCallback);
	}
	
	/**
	 * The debug URL file is read only when SdkSettings.releaseMode is false and storage is mounted.
	 * Parse errors are only printed.
	 */
	private void loadDebugUrls(final Context context) {
		// ProtocolHelper is set up on every call, before the release-mode return, so release
		// builds also get it.
		ProtocolHelper.getInstance();
		ProtocolHelper.init(context);
		
		if (SdkSettings.releaseMode) {
			return;
		}
		if (false == Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// debugUrl.xml must sit directly under the external storage root, which is /sdcard when
		// the root path is null or empty.
		String rootDir = Environment.getExternalStorageDirectory().getPath();
		if (rootDir == null || rootDir.equals("")) {
			rootDir = "/sdcard";
		}
		StringBuilder sb = new StringBuilder(rootDir);
		sb.append(File.separator).append("debugUrl.xml");
		File file = new File(sb.toString());
		if (!file.exists()) {
			return;
		}
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(file);
			Element root = doc.getDocumentElement();
			if (root == null) {
				return;
			}
			
			NodeList nodeList = root.getChildNodes();
			if (nodeList == null) {
				return;
			}
			
			int length = nodeList.getLength();
			// Only direct element children of the root are read, and their names are matched
			// without case. Unknown names are skipped. Each match overwrites a PayUrls field with
			// the text of the element's first child.
			for (int i = 0; i < length; ++i) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Element.ELEMENT_NODE) {
					Element e = (Element)node;
					String name = e.getNodeName();
					String value = e.getFirstChild().getNodeValue();
					if (name.equalsIgnoreCase("ActAppCenterUrl")) {
						PayUrls.appCenterUrl = value;
					} else if (name.equalsIgnoreCase("ActBBSUrl")) {
						PayUrls.bbsUrl = value;
					} else if (name.equalsIgnoreCase("ActSecretSetUrl")) {
						PayUrls.secretSetUrl = value;
					} else if (name.equalsIgnoreCase("ActSecretFindUrl")) {
						PayUrls.secretFindUrl = value;
					}
				}
			}
			// Debug mode is turned on only after the whole file has been read. A parse or IO error
			// goes to the catch blocks, and a null root returns early; both skip it.
			ProtocolHelper.getInstance();
			ProtocolHelper.setDebug(true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checked by the icon helpers before they touch the cache directory under the external root.
	 */
	public static boolean isExternalStorageMounted(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Fixed key for the small default portrait. It differs from getLargeIconKey only by size 1
	 * against 2. resolveIconUrl and loadIcon treat the same 32-character dimension string as the
	 * default-portrait case.
	 */
	private static String getSmallIconKey() {
		final String iconId = "eeeeeeee";
		final int iconSize = 1;
		final String iconDimension = "ffffffffffffffffffffffffffffffff";
		return buildIconKey(iconId, iconSize, iconDimension);
	}

	private static String getLargeIconKey() {
		final String iconId = "eeeeeeee";
		final int iconSize = 2;
		final String iconDimension = "ffffffffffffffffffffffffffffffff";
		return buildIconKey(iconId, iconSize, iconDimension);
	}

	/**
	 * appId is ignored, and the method returns 0 whatever the page does.
	 */
	public int openPage(int appId, Context context, int pageID) {
		WebPageContent.show(context, pageID);
		return 0;
	}

	/**
	 * Debug URLs and resource ids load whenever a context is present, even if the app id or key is
	 * rejected afterwards. Returns -5 when appInfo, its context or its key is null, or the app id
	 * is 0. Otherwise it stores id, key and context in AccountManager and keeps the application
	 * context for the message service. The orientation value goes to setLogLevel, which maps
	 * anything outside 0 to 2 onto 2.
	 */
	public int initPlatform(int orientation, NdAppInfo appInfo) {
		if (appInfo != null && appInfo.ctx != null) {
			loadDebugUrls(appInfo.ctx);
			ResourceIds.init(appInfo.ctx);
		}
		int errCode = 0;
		// The do-while(false) is the single-exit pattern used across this class: break jumps to
		// the shared return with errCode already set.
		do {
			if (appInfo == null || appInfo.ctx == null || appInfo.appId == 0 || appInfo.appKey == null) {
				errCode = -5; // 参数为空。
			} else {
				AccountManager.getInstance().setAppId(appInfo.appId);
				AccountManager.getInstance().setAppKey(appInfo.appKey);
				AccountManager.getInstance().setContext(appInfo.ctx);
				setLogLevel(orientation);
				mAppContext = appInfo.ctx.getApplicationContext();
				// The server's answer gives the app's name that getAppName answers.
				getSessionInfo(orientation, appInfo.ctx, null);
			}
		} while (false);

		return errCode;
	}

	/**
	 * type and userId are ignored. When logged in it calls WebPayContent.closePay and returns 0,
	 * else -11.
	 */
	public int openAccountPage(int type/* 未使用该参数 */, String userId/* 未使用该参数 */, Context context) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			WebPayContent.closePay(context);
		} while (false);
		return errCode;
	}

	public int requestWithParams(int type, HashMap<String, String> params, Context context, NdCallbackListener callback) {
		return AccountManager.getInstance().requestWithParams(type, params, context, callback);
	}

	public int openRecordsPage(Context context) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			ControlCenterManager.launchControlCenter(context, 2, 3,
					null);
		} while (false);
		return errCode;
	}

	/**
	 * type is ignored. When logged in it opens the achievement list for the session user and app
	 * id.
	 */
	public int openWalletPage(Context context, int type/* 未使用该参数 */) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			AchievementListContent.openAchievementList(context, getSessionUser(), getAppId());
		} while (false);
		return errCode;
	}

	/**
	 * The listener is replaced only when non-null, so a null keeps any earlier one. Returns 0 at
	 * once; the login result comes later through the static login notification.
	 */
	public int showLogin(Context context, OnLoginProcessListener listener) {
		if (listener != null) {
			NdMiscCallbackListener.setLoginProcessListener(listener);
		}
		ActionReporter.putEntry(1, -12);
		ControlCenterManager.launchControlCenter(context, -1, 1015, null);
		return 0;

	}

	/**
	 * Routes by who paramString names. The logged-in uin, compared without case, opens the
	 * community home; a non-friend opens the profile view; a friend opens the user info page.
	 * Returns -11 when logged out and -5 for a null id.
	 */
	public int openUserPage(Context context, String paramString) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			if (paramString == null) {
				errCode = -5; // 参数为空。
				break;
			}
			if (AccountManager.getInstance().getLoginUin().equalsIgnoreCase(paramString)) {
				openCommunity(0, context);
			} else if (!AccountManager.getInstance().isFriend(paramString)) {
				UserProfileView.launchProfileWithContext(paramString, context);
			} else {
				UserInfoPage.launchUserInfo(paramString, context);
			}
		} while (false);
		return errCode;
	}

	/**
	 * ranktype is ignored; the target id and the session user go to the leaderboard view.
	 */
	public int openFriendPage(Context context, String user_id, int ranktype) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			LeaderBoardSwitcherView.openLeaderBoard(context, user_id, getSessionUser());
		} while (false);
		return errCode;
	}

	/**
	 * Allowed only while the login status is GuestLogin, else -1. It sets entry 1 to -12 and opens
	 * the registration form with otherValue.
	 */
	public int guestLogin(Context context, String otherValue, OnLoginProcessListener listener) {
		int errCode = 0;
		do {
			if (getLoginStatus() != NdLoginStatus.GuestLogin) {
				errCode = -1;
				break;
			}

			if (listener != null) {
				NdMiscCallbackListener.setLoginProcessListener(listener);
			}
			ActionReporter.putEntry(1, -12);
			RegisterFormContent.openWithTips(context, otherValue, false);
		} while (false);
		return errCode;
	}

	/**
	 * Returns -11 without a request when logged out. A 0 return only means the request started;
	 * the page arrives through listener.
	 */
	public int getAchieveList(Context context, String otherValue, NdPagination page,
			NdCallbackListener<NdPageList<NdAppAchieveInfo>> listener) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			AccountManager.getInstance().getAppAchieveList(page, getAppId(), otherValue, context, listener);
		} while (false);
		return errCode;
	}

	public int getRankList(Context context, String otherValue, String userId, int type, int paramInt,
			NdPagination page, NdCallbackListener<NdRankPageList<NdUserRankInfo>> listener) {

		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			// The argument order changes here: AccountManager receives page, userId, otherValue,
			// paramInt, then type.
			AccountManager.getInstance().getUserRankList(page, userId, otherValue, paramInt, type, context, listener);
		} while (false);
		return errCode;
	}

	/**
	 * beforePay is true, so the recharge view, when opened, carries the pay-after-recharge flag.
	 */
	public int buy(NdBuyInfo buyInfo, Context context) {
		return doBuy(buyInfo, context, null, true);
	}

	/**
	 * Same as buy, but with a pay listener and without the pay-after-recharge flag.
	 */
	public int buyWithListener(NdBuyInfo buyInfo, Context context, OnPayProcessListener listener) {
		return doBuy(buyInfo, context, listener, false);
	}

	/**
	 * Checks buyInfo, fetches the account balance, stores it in UserManager and opens the control
	 * center on view 1114 or 1202. Returns -5 for bad input before any request. A 0 return only
	 * means the balance request started. A failed balance request reports -18003 to the listener,
	 * or shows an error toast when there is none.
	 */
	public int doBuy(NdBuyInfo buyInfo, final Context context, final OnPayProcessListener listener, final boolean beforePay) {
		
		int errCode = 0;
		do {
			if (buyInfo == null) {
				errCode = -5; // 参数为空。
				break;
			}

			// A zero original price is replaced by the sale price on the caller's own object, so
			// the check below sees two equal prices.
			double price = buyInfo.getProductPrice();
			if (buyInfo.getProductOrginalPrice() == 0) { // 在这种情况下用原价初始化。
				buyInfo.setProductOrginalPrice(price);
			}
			double oriPrice = buyInfo.getProductOrginalPrice();
			int count = buyInfo.getCount();

			// Both prices must be at least the float literal, just under 0.01, the count at least
			// 1, and price times count at most 1,000,000. For example, price 0.01 and count 100
			// pass; price 20000 and count 51 give 1,020,000 and return -5.
			if (price < 0.00999999977648258f || oriPrice < 0.00999999977648258f // 检查单价。
					|| count < 1 // 购买数量至少1。
					|| price * count > 1000000d) { // 检查总价，不能超过100万
				errCode = -5; // 参数不符合规范。
				break;
			}

			final NdBuyInfo buyInfo2 = buyInfo;

			NdCallbackListener callback = new NdCallbackListener<Double>() {

				@Override
				public void callback(int errCode, Double balance) {
					if (errCode != 0 || balance == null) {
						if (listener != null) {
							listener.finishPayProcess(-18003);
						} else {
							ToastHelper.showErrorToast(this, context, errCode);
						}
						return;
					}

					UserManager manager = UserManager.getInstance();
					manager.setBalance(balance);

					NdMiscCallbackListener.setPayProcessListener(listener);
					Intent i = new Intent(context.getApplicationContext(), SNSControlCenterActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("productInfo", buyInfo2);
					i.putExtra("nd_cooOrderSerial", buyInfo2.getSerial());
					AccountManager.getInstance().setOrderSerial(buyInfo2.getSerial());
					// Default amount and order total are compared in hundredths, cut to long. For
					// example, DEFAULT_AMOUNT "10" gives 1000 and price 2.5 times count 5 gives
					// 1250. Since 1000 < 1250, the recharge view 1114 opens with back code -3.
					boolean isEnouge = false;
					if ((long) (Double.parseDouble(SdkSettings.DEFAULT_AMOUNT) * 100) < (long) (buyInfo2.getProductPrice() * buyInfo2
							.getCount() * 100)) {
						isEnouge = true;
					}
					if (SdkSettings.DEFAULT_AMOUNT != null && buyInfo2 != null && buyInfo2.getProductPrice() != (double) 0 && buyInfo2.getCount() != 0
							&& isEnouge) {
						// Both branches set entry 2 to -18004; only beforePay adds the
						// pay-after-recharge extra.
						if (beforePay) {
							ActionReporter.putEntry(2, -18004);
							i.putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);
						} else {
							ActionReporter.putEntry(2, -18004);
							i.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
						}
						BackHandler.setResultCode(-3);
						ControlCenterManager.launchControlCenterWithIntent(context, i, -1,
								1114);
					} else {
						ActionReporter.putEntry(2, -18004);
						i.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
						ControlCenterManager.launchControlCenterWithIntent(context, i, -1,
								1202);
					}
				}
			};
			AccountManager.getInstance().getBalance(context, callback);
		} while (false);
		return errCode;
	}

	/**
	 * A null or MORE value opens view 101, the same view as SET_PERSON_INFO. RECORDS and
	 * CONSUME_RECORDS open the same records page. PASS_MANAGE passes the current user name to view
	 * 4006. A value that matches no branch opens nothing and still returns 0.
	 */
	public int openSetting(NdSetEnum setEnum, Context context) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			if (setEnum != null && setEnum != NdSetEnum.MORE) {
				if (setEnum == NdSetEnum.PASS_MANAGE) {
					MessageBundle account = new MessageBundle(10004);
					account.setAttr("account", AccountManager.getInstance().getUserName());
					ControlCenterManager.launchControlCenter(context, 0, 4006, account);
				} else if (setEnum == NdSetEnum.RECHARGE) {
					WebPayContent.closePay(context);
				} else if (setEnum == NdSetEnum.RECORDS) {
					PayRecordListPage.openRecordsPage(context);
				} else if (setEnum == NdSetEnum.SET_PERMISSIONS) {
					PermissionSettingsPage.show(context);
				} else if (setEnum == NdSetEnum.SET_PERSON_INFO) {
					ControlCenterManager.launchControlCenter(context, 0, 101, null);
				} else if (setEnum == NdSetEnum.RECHARGE_RECORDS) {
					ControlCenterManager.launchControlCenter(context, 0, 1112, null);
				} else if (setEnum == NdSetEnum.CONSUME_RECORDS) {
					PayRecordListPage.openRecordsPage(context);
				}
			} else {
				ControlCenterManager.launchControlCenter(context, 0, 101, null);
			}
		} while (false);
		return errCode;
	}

	/**
	 * An empty first string or a null context returns -5. A negative type is clamped to 0 before
	 * PayWebContent.startPayment.
	 */
	public int openSharePage(String param1String, int type, String param3String, Context context) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			if (TextUtils.isEmpty(param1String) || context == null) {
				errCode = -5; // 参数为空。
				break;
			}
			PayWebContent.startPayment(param1String, type < 0 ? 0 : type, param3String, context);

		} while (false);
		return errCode;
	}

	public int openAppPage(String param1String, Context context) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			// The string and the app id go to InviteContent.startInvite; the method returns 0 once
			// it is called.
			InviteContent.startInvite(context, param1String, getAppId());
		} while (false);
		return errCode;
	}

	/**
	 * Stores the value as AccountManager's app id, replacing the one initPlatform set.
	 */
	public void setOrientation(int orientation) {
		AccountManager.getInstance().setAppId(orientation);
	}

	/**
	 * startTimer with a null listener stops any running poller, but only while still logged in;
	 * logged out, it returns -11 and leaves the poller alone. Local data is cleared next, and type
	 * 1 also logs out the saved account. A logged-in session is ended on the server with the reply
	 * ignored, otherwise only locally. The message service stops last.
	 */
	public void logout(int type, Context context) {
		startTimer(context, null);
		ActionReporter.reset();
		if (1 == type) {
			AccountManager.getInstance().logoutAccount(context, false);
		}
		UserManager.getInstance().clear();
		if (isLoggedIn()) {
			NdCallbackListener callback = new NdCallbackListener() {

				@Override
				public void callback(int arg0, Object arg1) {
				}
			};
			AccountManager.getInstance().logoutServer(context, callback);
		} else {
			AccountManager.getInstance().logout();
		}

		stopMessageService();

	}

	public void getCateList(int appId, Context context, NdCallbackListener<List<NdCateInfo>> listener) {
		AccountManager.getInstance().getCateList(appId, context, listener);
	}

	/**
	 * Fetches the virtual-currency balance and stores it and the pay account in UserManager. It
	 * then pays directly in a custom currency, or goes through purchaseProduct for any other type.
	 * A failed balance request reports -24001 with the request code as pr and iserror set, so only
	 * a positive code shows an error toast.
	 */
	public void payProduct(final int pos, final NdBaseProductInfo baseInfo, final int count, final Context context,
			final NdCallbackListener<NdVirtualPayResult> listener) {

		NdCallbackListener netReqCallback = new NdCallbackListener<NdVirtualCurrencyBalance>() {

			@Override
			public void callback(int pResult, NdVirtualCurrencyBalance balance) {
				if (listener != null && listener.isDestroy()) { return; }
				if (pResult != 0 || balance == null) {
					notifyPayResult(context, listener, -24001, null, pResult, true);
					return;
				}
				UserManager manager = UserManager.getInstance();
				manager.setPayAccount(AccountManager.getInstance().getPayAccount());
				manager.setCurrencyBalance(balance);

				if (balance.getCurrency().getType() == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM) {
					payWithCustomCurrency(pos, baseInfo, count, context, listener);
				} else {
					startPurchase(pos, baseInfo, count, context, listener);
				}

			}

		};
		AccountManager.getInstance().getVirtualCurrencyBalance(context, netReqCallback);
	}

	public void getPurchasedList(int pageNum, NdPagination page, Context context, NdCallbackListener<NdPageList<NdPurchasedProductInfo>> listener) {
		AccountManager.getInstance().getPurchasedProducts(pageNum, page, context, listener);
	}

	public void openRankPage(int param1int1, String param1String, int param1int2, int param1int3, Context context) {
		CurrencyGoodsContent.requestFeed(context, param1int1, param1String, param1int2, param1int3);
	}

	public void getProductList(int pageNum, String typeId, int type, int param1int,
			NdPagination page, Context context, NdCallbackListener<NdPageList<NdProductInfo>> listener) {
		AccountManager.getInstance().getProductList(pageNum, typeId, type, param1int, page, context, listener);
	}

	public void useProduct(int pageNum, String typeId, int param2int, String param3String, Context context,
			NdCallbackListener<NdProductUseResult> listener) {
		AccountManager.getInstance().useProduct(pageNum, typeId, param2int, param3String, context, listener);
	}

	/*
	 * 获取产品拥有状态。
	 */
	public void getProductOwnership(final int type, final String productId, final Context context,
			final NdCallbackListener<NdProductOwnershipInfo> listener) {
		AccountManager.getInstance().getProductOwnership(type, productId, context, listener);
	}

	public void getPromotionList(Context context, int pid, final NdCallbackListener<List<NdAppPromotion>> listener) {
		AccountManager.getInstance().getPromotionList(context, pid, listener);
	}

	/**
	 * Answers through callback with an errCode and a status. Status 1 comes at once when storage
	 * is not mounted. Status 4, with the request's code, comes when the version check fails or
	 * returns nothing. Otherwise showUpdateDialog decides the status. A server notice, when
	 * present, is shown first, and the update dialog follows on confirm or cancel.
	 */
	public void checkUpdate(final Context context, NdCallbackListener<Integer> callback) {
		// A null callback becomes a no-op listener, so the code below can call it without null
		// checks.
		if (callback == null) {
			callback = new NdCallbackListener<Integer>() {

				@Override
				public void callback(int errCode, Integer errDesc) {
				}

			};
		}
		// Without mounted storage no version request is made and nothing can be downloaded.
		if (false == Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			callback.callback(0, 1);
			return;
		}

		final NdCallbackListener<Integer> callback2 = callback;

		NdCallbackListener netReqCallback = new NdCallbackListener<NdNewAppVersionInfo>() {

			@Override
			public void callback(int errCode, final NdNewAppVersionInfo info) {
				if (errCode != 0 || info == null) {
					callback2.callback(errCode, 4);
				} else {
					if (info.getNotify() != null) {
						AlertDialog.Builder dlg = new AlertDialog.Builder(context);
						dlg.setTitle(ResourceIds.StringIds.noticeTitle);
						dlg.setMessage(Html.fromHtml(info.getNotify()));
						dlg.setPositiveButton(ResourceIds.StringIds.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showUpdateDialog(info, context, callback2);
							}
						});
						dlg.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showUpdateDialog(info, context, callback2);
							}
						});
						dlg.show();
					} else {
						showUpdateDialog(info, context, callback2);
					}
				}
			}
		};
		AccountManager.getInstance().checkNewVersion(context, netReqCallback);
	}

	/**
	 * Picks one of three paths. A stored guest uin fetches the account list and registers the
	 * guest again. Otherwise a saved config with auto login on tries tryAutoLogin. With no config,
	 * auto login off, or the attempt refused, startLoginFlow runs. UserManager is cleared before
	 * any of them.
	 */
	public void login(final Context context, final boolean useAnim, final OnLoginProcessListener listener) {
		if (listener != null) {
			NdMiscCallbackListener.setLoginProcessListener(listener);
		}

		UserManager.getInstance().clear();

		// The guest path skips saved-account auto login even when it is configured.
		if (GuestUinStore.hasGuestUin(context)) {
			NdCallbackListener callback = new NdCallbackListener() {
				public void callback(int errCode, Object content) {
					if (errCode == 0) {
						handleAutoLoginResult(GuestUinStore.readUinValue(context), context, useAnim);
					} else {
						NdMiscCallbackListener.notifyLoginResult(errCode);
					}
				}
			};
			AccountManager.getInstance().getAccountList(context, callback);
		} else {
			NdLoginConfig config = AccountManager.getInstance().getSavedLoginConfig(context);
			// Short-circuit order: tryAutoLogin runs only when a config exists and has auto login
			// on.
			if (config == null || !config.isAutoLogin() || !tryAutoLogin(context, useAnim, listener)) {
				startLoginFlow(context, useAnim);
			}
		}
	}

	/**
	 * A non-empty account opens the login screen filled in with it. An empty one tries saved auto
	 * login with the same handling as tryAutoLogin, except that the reopened login screen gets the
	 * passed account. If auto login cannot start, the session is reset and the login screen opens.
	 */
	public void loginWithAccount(final Context context, final boolean useAnim, final String account, final OnLoginProcessListener listener) {
		if (listener != null) {
			NdMiscCallbackListener.setLoginProcessListener(listener);
		}
		if (!TextUtils.isEmpty(account)) {
			// 直接到登陆页面进行输入登陆。
			UserManager.getInstance().clear();
			ActionReporter.reset();
			ActionReporter.putEntry(1, -12);
			ControlCenterManager.launchLoginWithAccount(context, useAnim, account);
		} else {
			// 自动登陆。
			NdCallbackListener callback = new NdCallbackListener() {
				public void callback(int errCode, Object content) {
					if (errCode == 0) {
						ActionReporter.putEntry(1, 0);
						PhoneBindManager.bindPhone(context, new PhoneBindManager.PhoneBindCallback() {
							@Override
							public void onSuccess() {
								ToastHelper.showWelcomeIfLoggedIn(context);
								startMessageService();
								ActionReporter.removeEntry(1);
								NdMiscCallbackListener.notifyLoginResult(errCode);
							}
						});
					} else if (errCode == -104 || errCode == -114) {
						AccountManager.getInstance().logoutAccount(context, true);
						ActionReporter.reset();
						AccountManager.getInstance().clearSession();
						ActionReporter.putEntry(1, -12);
						ControlCenterManager.launchLoginWithAccount(context, useAnim, account);
					} else {
						NdMiscCallbackListener.notifyLoginResult(errCode);
					}
				}
			};
			UserManager.getInstance().clear();
			NdLoginConfig config = AccountManager.getInstance().getSavedLoginConfig(context);
			// autoLoginWithSaved is called only when a config exists with auto login on; a false
			// return takes the same fallback as a missing config.
			if (config == null || !config.isAutoLogin() || !AccountManager.getInstance().autoLoginWithSaved(context, callback, listener)) {
				ActionReporter.reset();
				AccountManager.getInstance().clearSession();
				ActionReporter.putEntry(1, -12);
				ControlCenterManager.launchLoginWithAccount(context, useAnim, account);
			}
		}

	}

	public void setPlatformBackgroundListener(OnPlatformBackground listener) {
		PayUrls.platformBackgroundListener = listener;
	}

	public void setSessionInvalidListener(OnSessionInvalidListener listner2) {
		NdMiscCallbackListener.sessionInvalidListener = listner2;
	}

	public void setSwitchAccountListener(OnSwitchAccountListener l) {
		NdMiscCallbackListener.setSwitchAccountListener(l);
	}

	public void unlockAchieve(NdAchieveUnlockInfo info, Context context, NdCallbackListener listener) {
		// Wraps the single unlock in a one-element list for the batch upload.
		List<NdAchieveUnlockInfo> list = new ArrayList();
		list.add(info);
		AccountManager.getInstance().uploadAchievements(list, context, listener);
	}

	public void getStrangerList(NdPagination paginationinfo, Context context, NdCallbackListener<NdPageList<NdStrangerUserInfo>> callbck) {
		// The app id is passed as the first argument of getStrangerList.
		int type = AccountManager.getInstance().getAppId();
		AccountManager.getInstance().getStrangerList(type, paginationinfo, context, callbck);
	}

	/**
	 * Stores the value as AccountManager's app key, the same slot initPlatform fills from
	 * appInfo.appKey.
	 */
	public void setSessionId(String session) {
		AccountManager.getInstance().setAppKey(session);
	}

	public void getUserInfo(String platform_id, int show_grade, Context context, NdCallbackListener<NdUserInfo> callback) {
		AccountManager.getInstance().getUserInfo(platform_id, show_grade, context, callback);
	}

	/**
	 * Maps the status value to a Boolean. States 3, 11 and 21 give true; any other state or a
	 * failed request gives false, with the result code passed through. For example, result 0 with
	 * state 11 calls listener(0, true), and result -1 calls listener(-1, false).
	 */
	public void checkFriendRelation(String other_user_id, Context context, final NdCallbackListener<Boolean> listener) {
		NdCallbackListener callback = new NdCallbackListener<Integer>() {

			@Override
			public void callback(int result, Integer state) {
				if (result == 0) {
					switch (state) {
						case 3 : {
							listener.callback(result, true);
							break;
						}
						case 11 : {
							listener.callback(result, true);
							break;
						}
						case 21 : {
							listener.callback(result, true);
							break;
						}
						default : {
							listener.callback(result, false);
							break;
						}
					}
				} else {
					listener.callback(result, false);
				}
			}

		};
		AccountManager.getInstance().getStatusValue(other_user_id, context, callback);
	}

	/**
	 * Only text content is set on the message before it is sent.
	 */
	public void sendMessage(String destUserId, String textMsgContent, Context context, NdCallbackListener<String> listener) {
		NdMsgContent ndMsg = new NdMsgContent();
		ndMsg.setContent(textMsgContent);
		AccountManager.getInstance().sendMsg(destUserId, ndMsg, context, listener);
	}

	public void setDebugMode(boolean nbDebugMode) {
		AccountManager.getInstance().setTestMode(nbDebugMode);
	}

	/**
	 * Resolves an icon to a local file path through callback: code 0 with the path, or -2004 with
	 * null. Unmounted storage fails at once. An empty id, or the 32-character default dimension
	 * string, uses the default portrait file. Any other icon goes through loadIcon and is then
	 * mapped to its cached file. Returns loadIcon's result on that path and true on every other
	 * path.
	 */
	public boolean resolveIconUrl(String iconId, int iconDim, String md5, Context context, final NdCallbackListener<String> callback) {
		boolean ret = true;
		if (PlatformFacade.isExternalStorageMounted() == false) {
			callback.callback(-2004, null);
		} else if (iconId == null || iconId.trim().equals("")) {
			String tmp = getPortraitPath(context, iconDim);
			if (tmp == null) {
				callback.callback(-2004, null);
			} else {
				callback.callback(0, tmp);
			}
		} else if (md5 != null && md5.equals("ffffffffffffffffffffffffffffffff")) {
			String tmp = getPortraitPath(context, iconDim);
			if (tmp == null) {
				callback.callback(-2004, null);
			} else {
				callback.callback(0, tmp);
			}
		} else {
			NdCallbackListener loadIcon = new NdCallbackListener<NdIcon>() {

				@Override
				public void callback(int errCode, NdIcon icon) {
					// A destroyed callback gets nothing from the reply.
					if (callback.isDestroy()) {
						return;
					}
					if (errCode != 0) {
						callback.callback(-2004, null);
					} else {
						String tmp = icon.getCheckSum();
						// With no image in the reply, only the default-portrait checksum still
						// yields a path.
						if (icon.getImg() == null) {
							if (tmp == null || !tmp.equals("ffffffffffffffffffffffffffffffff")) {
								callback.callback(-2004, null);
							} else {
								String path = getPortraitPath(context, iconDim);
								if (path == null) {
									callback.callback(-2004, null);
								} else {
									callback.callback(0, path);
								}
							}
						} else {
							// With an image, the file for id, dimension and checksum must already
							// be in the cache, or the result is -2004.
							String path = getCachedIconPath(icon.getId(), icon.getDimension(), tmp == null ? "" : tmp);
							if (path == null) {
								callback.callback(-2004, null);
							} else {
								callback.callback(0, path);
							}
						}
					}
				}
			};
			// The constructor is private, so getInstance() returns this same object.
			ret = getInstance().loadIcon(iconId, md5, iconDim, context, loadIcon);
		}

		return ret;
	}

	/**
	 * The 32-character default dimension string is answered at once with a cached NdIcon holding
	 * the bundled small portrait (iconDim 1 or less) or large portrait. That case returns true
	 * even with a null callback. Any other value is loaded by AccountManager, and its return value
	 * is passed on.
	 */
	public boolean loadIcon(String iconId, String dimension, int iconDim, Context context, NdCallbackListener<NdIcon> callback) {
		boolean ret = false;
		if ("ffffffffffffffffffffffffffffffff".equals(dimension)) {
			if (callback != null) {
				NdIcon icon = new NdIcon();
				icon.setCached(true);
				icon.setCheckSum(dimension);
				icon.setDimension(iconDim);
				icon.setId(iconId);
				Bitmap tmp = ((BitmapDrawable) (iconDim <= 1 ? context.getResources().getDrawable(ResourceIds.DrawableIds.defaultPortraitSmall) : context.getResources()
						.getDrawable(ResourceIds.DrawableIds.defaultPortraitLarge))).getBitmap();
				icon.setImg(tmp);
				callback.callback(0, icon);
			}
			ret = true;
		} else {
			ret = AccountManager.getInstance().loadPortraitIcon(iconId, dimension, iconDim, context, callback);
		}
		return ret;
	}

	public int getAppId() {
		return AccountManager.getInstance().getAppId();
	}

	/**
	 * Returns 0 either way: logged out shows the web page, logged in opens control-center view 1.
	 */
	public int openCommunity(int pos, Context context) {
		if (!isLoggedIn()) {
			WebPageContent.show(context);
			return 0;
		} else {
			ControlCenterManager.launchControlCenter(context, 0, 1, null);
			return 0;
		}
	}

	/**
	 * Returns -1 and opens nothing while a bind is in progress. Otherwise pos 1 starts binding,
	 * and any other pos opens confirm when already bound or unbind when not.
	 */
	public int openAppCenter(int pos, String key, Context context) {
		int errCode = 0;
		do {
			if (PhoneBindManager.isBindInProgress()) {
				errCode = -1;
				break;
			}
			if (pos == 1) {
				PhoneDialer.startPhoneBind(context, key);
			} else {
				if (PhoneBindManager.isBound()) {
					PhoneConfirmContent.startPhoneConfirm(context, key);
				} else {
					PhoneUnbindContent.startUnbind(context, key);
				}
			}
		} while (false);
		return errCode;
	}

	/**
	 * Opens the same view 1 as openCommunity when logged in, but returns -11 instead of showing a
	 * web page when logged out.
	 */
	public int openUserCenter(Context context) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			ControlCenterManager.launchControlCenter(context, 0, 1, null);
		} while (false);
		return errCode;
	}

	/**
	 * type is ignored; the app id is passed as text.
	 */
	public int openMessagePage(Context context, int type) {
		int ret = 0;
		do {
			if (!isLoggedIn()) {
				ret = -11;
				break;
			}
			LoginPage.startAppCenter(context, String.valueOf(getAppId()));
		} while (false);
		return ret;
	}

	/**
	 * Keeps 0, 1 and 2 and maps any other value to 2 before storing it in PayUrls.logLevel; for
	 * example 5 or -1 becomes 2.
	 */
	public void setLogLevel(int logLevel) {
		switch (logLevel) {
			case 0 :
			case 1 :
			case 2 : {
				break;
			}
			default : {
				logLevel = 2;
				break;
			}
		}
		PayUrls.logLevel = logLevel;
	}

	/**
	 * paramInt1 is ignored; the listener, null in initPlatform's call, is passed through
	 * unchanged.
	 */
	public void getSessionInfo(int paramInt1, Context context, final NdCallbackListener<String[]> paramNdCallbackListner) {
		AccountManager.getInstance().getSessionInfo(context, paramNdCallbackListner);
	}

	public void checkPermission(Context context, int paramInt, NdCallbackListener<Boolean> callback) {
		AccountManager.getInstance().checkTargetApp(context, paramInt, callback);
	}

	/**
	 * Same as checkUpdate; its dialogs are still shown.
	 */
	public void checkUpdateQuiet(Context context, final NdCallbackListener<Integer> callback) {
		checkUpdate(context, callback);
	}

	/**
	 * Order matters here. A full logout with the saved account comes first, then the saved account
	 * info is cleared. Last, loginWithAccount runs with an empty account, which tries saved auto
	 * login first.
	 */
	public void switchAccount(Context context, OnLoginProcessListener listener) {
		logout(1, context);
		AccountManager.getInstance().clearSavedAccountInfo(context);
		loginWithAccount(context, false, "", listener);
	}

	public void getNewVersionList(NdPagination page, Context context, NdCallbackListener<NdPageList<NdFriendUserInfo>> listener) {

		// The app id and page go to getFriendListByAppId; the list arrives through listener.
		AccountManager.getInstance().getFriendListByAppId(getAppId(), page, context, listener);
	}

	/**
	 * Builds the upload list from a UserRankFile created with the new score, rank id and custom
	 * data. The callback passes listener a reduced code of 0, 1 or 2 together with the server's
	 * payload.
	 */
	public void uploadRank(final String rankId, int score, String customdata, final Context context, final NdCallbackListener listener) {
		final UserRankFile rankStore = new UserRankFile(context, score, rankId, customdata);
		List<NdUploadRankInfo> uploadRankList = rankStore.toUploadList();
		NdCallbackListener netcallback = new NdCallbackListener() {

			@Override
			public void callback(int errCode, Object callBack) {
				// Result 0 clears the pending ranks and saves the empty store. -19001 (no such
				// leaderboard) reports 2 without saving. Any other error saves the pending ranks
				// for a later upload and reports 1.
				switch (errCode) {
					case 0 : {
						rankStore.clear();
						rankStore.saveToFile(context);
						listener.callback(0, callBack);
						break;
					}
					case -19001 : {
						listener.callback(2, callBack);
						break;
					}
					default : {
						rankStore.saveToFile(context);
						listener.callback(1, callBack);
						break;
					}
				}
			}
		};
		AccountManager.getInstance().uploadRank(uploadRankList, context, netcallback);
	}

	/**
	 * Each reply reaches listener as an NdPayResultInfo that carries the order serial. Goods
	 * fields are filled only on a successful reply. success is true only for status 3, 11 or 21.
	 * The request's errCode is passed through unchanged.
	 */
	public void queryPayResult(final String orderSerial, Context context, final NdCallbackListener<NdPayResultInfo> listener) {
		NdCallbackListener callback = new NdCallbackListener<ItemInfo>() {
			@Override
			public void callback(int errCode, ItemInfo iteminfo) {
				NdPayResultInfo info = new NdPayResultInfo();
				info.setOrderSerial(orderSerial);
				if (errCode == 0 && iteminfo != null) {
					info.setGoodsCount(iteminfo.getGoodsCount());
					info.setGoodsId(iteminfo.getGoodsId());
					info.setGoodsName(iteminfo.getGoodsName());
					info.setPayDescription(iteminfo.getPayDescription());
					switch (iteminfo.getStatus()) {
						case 3 : {
							info.setSuccess(true);
							listener.callback(errCode, info);
							break;
						}
						case 11 : {
							info.setSuccess(true);
							listener.callback(errCode, info);
							break;
						}
						case 21 : {
							info.setSuccess(true);
							listener.callback(errCode, info);
							break;
						}
						default : {
							info.setSuccess(false);
							listener.callback(errCode, info);
							break;
						}
					}
				} else {
					info.setSuccess(false);
					listener.callback(errCode, info);
				}

			}

		};
		AccountManager.getInstance().queryPayResult(orderSerial, context, callback);
	}

	/**
	 * Sets PhoneBindManager's verify flag; isAutoLogin reads the saved login config instead.
	 */
	public void setAutoLogin(boolean paramBoolean) {
		PhoneBindManager.setNeedVerify(paramBoolean);
	}

	public boolean loadIconCached(String paramString1, String paramString2, int paramInt, Context paramContext, NdCallbackListener<NdIcon> paramNdCallbackListener) {
		return AccountManager.getInstance().loadAchievementIcon(paramString1, paramString2, paramInt, paramContext, paramNdCallbackListener);
	}

	public boolean loadIconFromUrl(String paramString1, String paramString2, Context paramContext, NdCallbackListener<NdIcon> paramNdCallbackListener) {
		return AccountManager.getInstance().loadThirdPlatformIcon(paramString1, paramString2, paramContext, paramNdCallbackListener);
	}

	public int openFriendSearch(int paramInt, Context paramContext) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			FriendSearchPage.openFriendSearch(paramContext);
		} while (false);
		return errCode;
	}

	public String getGameVersion() {
		String gameversion = AccountManager.getInstance().getSdkVersion();
		return gameversion;
	}

	public void setRequestTimeout(int param) {
		AccountManager.getInstance().setRequestTimeout(param);
	}

	/**
	 * paramType is ignored.
	 */
	public void getPromotionAwards(Context paramContext, int paramType, NdCallbackListener<List<NdAppPromotionAward>> paramNdCallbackListener) {
		AccountManager.getInstance().getPromotionAwards(paramContext, paramNdCallbackListener);
	}

	public void getNewVersion(Context paramContext, NdCallbackListener<NdNewAppVersionInfo> paramNdCallbackListener) {
		AccountManager.getInstance().checkNewVersion(paramContext, paramNdCallbackListener);
	}

	public void getFriendRequests(NdPagination paramNdPagination, Context paramContext, NdCallbackListener<NdPageList<NdFriendUserInfo>> paramNdCallbackListener) {
		AccountManager.getInstance().getFriendList(paramNdPagination, paramContext, paramNdCallbackListener);
	}

	/**
	 * Passes on the status message text, or null when no StatusInfo came back, with the request
	 * code unchanged; md5 is ignored.
	 */
	public void getMessageText(String pk, String md5, Context context, final NdCallbackListener<String> listener) {
		final NdCallbackListener<StatusInfo> cl = new NdCallbackListener<StatusInfo>() {
			@Override
			public void callback(int errCode, StatusInfo statusInfo) {
				listener.callback(errCode, statusInfo == null ? null : statusInfo.getMessage());

			}
		};
		AccountManager.getInstance().getStatusInfo(pk, context, cl);
	}

	/**
	 * False when no login config is saved.
	 */
	public boolean isAutoLogin(Context paramContext) {
		NdLoginConfig config = AccountManager.getInstance().getSavedLoginConfig(paramContext);
		return config != null ? config.isAutoLogin() : false;
	}

	public boolean loadIconByKey(String paramString1, String paramString2, int paramInt, Context paramContext, NdCallbackListener<NdIcon> paramNdCallbackListener) {
		return AccountManager.getInstance().loadLeaderboardIcon(paramString1, paramString2, paramInt, paramContext, paramNdCallbackListener);
	}

	/**
	 * The int is ignored and the method returns 0.
	 */
	public int openGameSetting(int unused, Context context) {
		WebPageContent.show(context);
		return 0;
	}

	/*
	 * @param type 未使用。
	 */
	public int openCharge(Context context, int type) {
		// type is ignored. When logged in it opens view 105 with a bundle of type 118 that carries
		// the app id.
		int ret = 0;
		do {
			if (!isLoggedIn()) {
				ret = -11;
				break;
			}
			MessageBundle extras = new MessageBundle(118);
			extras.put("appId", getAppId());
			ControlCenterManager.launchControlCenter(context, -1,
					105, extras);
		} while (false);
		return ret;
	}

	/**
	 * Replaces the message-count poller: a running one is stopped first. A non-null listener
	 * starts a new one with the value 60000. A null listener only stops the old one, which logout
	 * relies on. Logged out, it returns -11 and leaves any poller running.
	 */
	public int startTimer(Context context, NdCallbackListener<int[]> listener) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			if (mTimeoutTask != null) {
				mTimeoutTask.stop();
				mTimeoutTask = null;
			}
			if (listener != null) {
				mTimeoutTask = new MessageCountPoller(context, listener);
				mTimeoutTask.start(1000 * 60);
			}
		} while (false);
		return errCode;
	}

	public String getSessionUser() {
		String sessionUser = AccountManager.getInstance().getLoginUin();
		return sessionUser;
	}

	/**
	 * paramInt is ignored.
	 */
	public void checkRealName(Context context, int paramInt, NdCallbackListener<Boolean> paramNdCallbackListener) {
		AccountManager.getInstance().checkAction(context, paramNdCallbackListener);
	}

	public boolean loadIconOnline(String iconId, String iconDimension, int iconSize, Context context, NdCallbackListener<NdIcon> loadIconCallback) {
		return AccountManager.getInstance().loadGoodsIcon(iconId, iconDimension, iconSize, context, loadIconCallback);
	}

	/**
	 * pageNum is ignored; opens view 101, the same view as openSetting's personal-info case.
	 */
	public int openRechargeRecords(int pageNum/* 未被该接口使用。 */, Context context) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			ControlCenterManager.launchControlCenter(context, 0, 101, null);
		} while (false);
		return errCode;
	}

	/**
	 * Fetches the session user's info with show grade 7 and wraps it in NdMyUserInfoDetail,
	 * passing the result code through. A null userInfo is wrapped as it is. Returns -11 without a
	 * request when logged out.
	 */
	public int getMyUserInfo(Context context, final NdCallbackListener<NdMyUserInfoDetail> listener) {
		int ret = 0;
		do {
			if (!isLoggedIn()) {
				ret = -11;
				break;
			}

			NdCallbackListener<NdUserInfo> cl = new NdCallbackListener<NdUserInfo>() {

				@Override
				public void callback(int resultCode, NdUserInfo userInfo) {
					if (null != listener) {
						NdMyUserInfoDetail myInfo = new NdMyUserInfoDetail();
						myInfo.setUserInfo(userInfo);
						listener.callback(resultCode, myInfo);
					}
				}

			};
			AccountManager.getInstance().getUserInfo(getSessionUser(), 7, context, cl);
		} while (false);
		return ret;
	}

	public String getUserName() {
		String name = AccountManager.getInstance().getLoginNickName();
		return name;
	}

	public String getSessionId() {
		return AccountManager.getInstance().getSessionId();
	}

	/**
	 * Reads the static SdkSettings.appName; nothing in this class sets it.
	 */
	public String getAppName() {
		return SdkSettings.appName;
	}

	/**
	 * The app's page, with its version and the service provider to contact.
	 */
	public int openFeedback(Context context) {
		ControlCenterManager.launchControlCenter(context, 0, 1120, null);
		return 0;
	}

	public boolean isRestartWhenSwitchAccount() {
		return mRestartWhenSwitchAccount;
	}

	public void setRestartWhenSwitchAccount(boolean restart) {
		mRestartWhenSwitchAccount = restart;
	}

	/**
	 * The argument order changes: verifyCode takes the phone number before the code.
	 */
	public void bindPhoneNumber(String verifyCode, String phoneNo, Context context, NdCallbackListener callback) {
		AccountManager.getInstance().verifyCode(phoneNo, verifyCode, context, callback);
	}

	/**
	 * A null bitmap sends a null image. Otherwise the bitmap is PNG-encoded at quality 100 into a
	 * byte array.
	 */
	public void shareToThirdPlatform(Context context, String content, Bitmap bitmap) {
		byte[] image = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.PNG, 100, baos);
			image = baos.toByteArray();
		}
		ThirdAccountShareContent.sendContentWithPhoto(content, image, context);
	}

	public boolean loadIconFallback(String iconId, String dimension, int size, Context context, NdCallbackListener<NdIcon> callback) {
		return AccountManager.getInstance().loadAppIcon(iconId, dimension, size, context, callback);
	}

	/**
	 * Returns -11 without a request when logged out; otherwise the app's rank list arrives through
	 * listener.
	 */
	public int getRankPage(Context context, NdCallbackListener<NdPageList<NdRankInfo>> listener) {
		int errCode = 0;
		do {
			if (!isLoggedIn()) {
				errCode = -11;
				break;
			}
			AccountManager.getInstance().getRankList(getAppId(), context, listener);
		} while (false);
		return errCode;
	}

	/**
	 * type 1 decodes the default icon and 2 the alternate; any other value returns null.
	 */
	public Bitmap getDefaultIcon(int type, Context context) {
		Bitmap icon = null;

		if (1 == type) {
			icon = BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.defaultIcon);
		}
		else if (2 == type) {
			icon = BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.alternateIcon);
		}
		return icon;
	}

	/**
	 * Null when logged out, else AccountManager's session token.
	 */
	public String getLoginToken() {
		String loginToken = null;
		if (!AccountManager.getInstance().isLoggedIn()) {

		} else {
			loginToken = AccountManager.getInstance().getSessionToken();
		}
		return loginToken;
	}

	/**
	 * Only a custom-currency balance is returned as its amount. Any other currency type reports
	 * -24001 with null, and a failed request passes its code with null.
	 */
	public void getVirtualBalance(Context context, final NdCallbackListener<Double> callback) {
		NdCallbackListener netReqCallback = new NdCallbackListener<NdVirtualCurrencyBalance>() {
			@Override
			public void callback(final int errCode, final NdVirtualCurrencyBalance balance) {
				if (errCode != 0 || balance == null) {
					callback.callback(errCode, null);
					return;
				}
				if (balance.getCurrency().getType() == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM) {
					callback.callback(errCode, balance.getBalance());
				} else {
					callback.callback(-24001, null);
				}
			}
		};
		AccountManager.getInstance().getVirtualCurrencyBalance(context, netReqCallback);
	}

	public boolean isLoggedIn() {
		boolean ret = AccountManager.getInstance().isLoggedIn();
		return ret;
	}

	/**
	 * Local reset only: user data, action entries and session are dropped and the message service
	 * stops. Unlike logout, no server call is made and the poller keeps running.
	 */
	public void clearSession() {
		UserManager.getInstance().clear();
		ActionReporter.reset();
		AccountManager.getInstance().clearSession();
		stopMessageService();
	}

	/**
	 * Calls AccountManager.registerDevice; the result arrives through the listener.
	 */
	public void getUserLevel(Context paramContext, NdCallbackListener paramNdCallbackListener) {
		AccountManager.getInstance().registerDevice(paramContext, paramNdCallbackListener);
	}

	/**
	 * The message service is stopped while mAppContext is still set, and the context is cleared
	 * only afterwards. After this, start and stop of the message service do nothing until
	 * initPlatform runs again.
	 */
	public void stopAll() {
		if (mTimeoutTask != null) {
			mTimeoutTask.stop();
			mTimeoutTask = null;
		}
		AccountCache.reset();
		ContactCache.getInstance().stop();
		stopMessageService();
		this.mAppContext = null;
	}

	/**
	 * 检测用户是否已绑定手机
	 */
	public void checkRegistered(Context context, final NdCallbackListener<Boolean> callback) {
		// The selected flag of the returned option becomes both PhoneBindManager's bound state and
		// the callback value; its label becomes the bound account.
		NdCallbackListener<OptionState> cl = new NdCallbackListener<OptionState>() {

			@Override
			public void callback(int errCode, OptionState registerState) {
				if (errCode == 0) {
					PhoneBindManager.setBound(registerState.isSelected());
					PhoneBindManager.setAccount(registerState.getLabel());
				}
				// A null registerState gives a null Boolean result. The bind state is updated only
				// when the request succeeded.
				if (callback != null && registerState != null) {
					callback.callback(errCode, registerState.isSelected());
				} else if (callback != null) {
					callback.callback(errCode, null);
				}

			}
		};
		AccountManager.getInstance().getOptionList(context, cl);
	}

	/**
	 * Starts NdNewMessageNotification with an explicit intent on the application context kept by
	 * initPlatform.
	 */
	public void startMessageService() {
		if (mAppContext != null) {
			Intent service = new Intent();
			service.setClass(mAppContext, NdNewMessageNotification.class);
			mAppContext.startService(service);
		}
	}

	/**
	 * Uses the same explicit intent as startMessageService, so it stops the same service.
	 */
	public void stopMessageService() {
		if (mAppContext != null) {
			Intent service = new Intent();
			service.setClass(mAppContext, NdNewMessageNotification.class);
			mAppContext.stopService(service);
		}
	}

	/**
	 * Null when logged out; otherwise returns AccountManager's stored user info without a request.
	 */
	public NdMyUserInfo getMyUserInfoCached() {
		if (!isLoggedIn()) {
			return null;
		}
		return AccountManager.getInstance().getMyUserInfo();
	}

	public NdLoginStatus getLoginStatus() {
		return AccountManager.getInstance().getLoginStatus();
	}

	public boolean isGuest() {
		return AccountManager.getInstance().isGuestLogin();
	}
}
