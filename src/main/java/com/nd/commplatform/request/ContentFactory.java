/*
 * Maps integer content ids to new page instances for an activity, and returns null for an id it
 * does not list. createContent covers the full id set. createTabContent covers a smaller set and
 * chooses between two pages for ids 1, 2, 3 and 5 by login status. createWrapper joins them: the
 * wrapper's primary creator calls createContent, and its fallback creator calls createTabContent
 * and reports itself available only when isRootTab accepts the id. Each page built here gets the
 * current landscape flag before it is returned.
 */
package com.nd.commplatform.request;

import android.app.Activity;

import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdFrameInnerContentWrapper;
import com.nd.commplatform.widget.NdLoginDirectorView;

public class ContentFactory {
	/**
	 * Each call builds a fresh instance and nothing is cached, so a caller that needs the page
	 * again must keep the returned object. Ids with no case, such as 119 or 1013, leave content
	 * null.
	 */
	public static NdFrameInnerContent createContent(Activity activity, int id) {
		NdFrameInnerContent content = null;
		
		switch (id) {
		case 1:
			content = new UserCenterContent(activity);
			break;
		case 2:
			content = new FriendSearchPage(activity);
			break;
		case 3:
			content = new NotifySettingsView(activity);
			break;
		case 4:
			content = new WebPageContent(activity);
			break;
		case 5:
			content = new HomeContent(activity);
			break;
		case 101:
			content = new UserProfileContent(activity);
			break;
		case 102:
			content = new EmotionEditContent(activity);
			break;
		case 103:
			content = new UserInfoContent(activity);
			break;
		case 104:
			content = new InviteContent(activity);
			break;
		case 105:
			content = new AppStrangerListContent(activity);
			break;
		case 106:
			content = new AchievementListContent(activity);
			break;
		case 107:
			content = new AchievementDetailContent(activity);
			break;
		case 108:
			content = new RankListContent(activity);
			break;
		case 109:
			content = new LeaderBoardSwitcherView(activity);
			break;
		case 110:
			content = new SendMessageFrame(activity);
			break;
		case 111:
			content = new AccountNavigator(activity);
			break;
		case 112:
			content = new ReportPage(activity);
			break;
		case 113:
			content = new UserChatView(activity);
			break;
		case 114:
			content = new FriendListView(activity);
			break;
		// account form
		case 115:
			content = new AccountFormContent(activity);
			break;
		// thirdparty invite
		case 116:
			content = new ThirdPartyInviteContent(activity);
			break;
		case 117:
			content = new InviteFriendContent(activity);
			break;
		case 118:
			content = new ThirdAccountShareContent(activity);
			break;
		case 120:
			content = new DynamicListContent(activity);
			break;
		case 121:
			content = new DynamicSearchContent(activity);
			break;
		case 122:
			content = new DefaultRenderer(activity);
			break;
		case 123:
			content = new SingleUserRenderer(activity);
			break;
		case 124:
			content = new MultiUserRenderer(activity);
			break;
		case 125:
			content = new SysMessageDetailFrame(activity);
			break;
		case 126:
			content = new SysMessageButtonFrame(activity);
			break;

		case 201:
			content = new AddFriendContent(activity);
			break;
		case 202:
			content = new UserInfoPage(activity);
			break;
		case 203:
			content = new RemarkPage(activity);
			break;
		case 204:
			content = new ProfileDetailPage(activity);
			break;
		case 302:
			content = new AvatarPage(activity);
			break;
		case 601:
			content = new LoginPage(activity);
			break;
		case 602:
			content = new RechargeContent(activity);
			break;
		case 604:
			content = new ProductBuyContent(activity);
			break;
		case 605:
			content = new CurrencyGoodsContent(activity);
			break;
		case 1003:
			content = new AccountLoginContent(activity);
			break;
		case 1004:
			content = new AccountLoginContent2(activity);
			break;
		case 1005:
			content = new ThirdPartyPlatformContent(activity);
			break;
		case 1006:
			content = new RegisterContent(activity);
			break;
		case 1007:
			content = new AgreementView(activity);
			break;
		case 1008:
			content = new SecurityContent(activity);
			break;
		case 1009:
			content = new ThirdPartyBindContent(activity);
			break;
		case 1010:
			content = new PasswordContent(activity);
			break;
		case 1011:
			content = new BindPhoneContent(activity);
			break;
		// This gives the same page type as id 1003, but a stack record built through createEntry
		// still keeps 1012 as its id.
		case 1012:
			content = new AccountLoginContent(activity);
			break;
		case 1014:
			content = new RegisterFormContent(activity);
			break;
		case 1015:
			content = new AccountHistoryFrame(activity);
			break;
		case 1016:
			content = new PermissionSettingsPage(activity);
			break;
		case 1102:
			content = new CardContent(activity);
			break;
		case 1106:
			content = new PayRecordDetailPage(activity);
			break;
		case 1107:
			content = new PayRecordListPage(activity);
			break;
		case 1108:
			content = new PayRecordContent(activity);
			break;
		case 1109:
			content = new OrderDetailContent(activity);
			break;
		case 1110:
			content = new OrderListContent(activity);
			break;
		case 1111:
			content = new PaymentContent(activity);
			break;
		case 1112:
			content = new RechargeCardContent(activity);
			break;
		case 1113:
			content = new GiftCardContent(activity);
			break;
		case 1114:
			content = new WebPayContent(activity);
			break;
		case 1115:
			content = new SmsContent(activity);
			break;
		case 1116:
			content = new AgreementPayContent(activity);
			break;
		case 1117:
			content = new CouponContent(activity);
			break;
		case 1118:
			content = new ChannelContent(activity);
			break;
		case 1119:
			content = new BalanceContent(activity);
			break;
		case 1120:
			content = new AppVersionPage(activity);
			break;
		case 1121:
			content = new OrderWebView(activity);
			break;
		case 1122:
			content = new PayWebContent(activity);
			break;
		case 1202:
			content = new PayConfirmView(activity);
			break;
		case 1203:
			content = new ExitPromptContent(activity);
			break;
		case 1206:
			content = new FriendSelectView(activity);
			break;
		case 1207:
			content = new PayForAnotherContent(activity);
			break;
		case 1302:
			content = new ShareContent(activity);
			break;
		case 1303:
			content = new ShareResultContent(activity);
			break;
		case 3001:
			content = new CategoryMenuContent(activity);
			break;
		case 3002:
			content = new StrangerListContent(activity);
			break;
		case 3003:
			content = new NormalSearchFriendView(activity);
			break;
		case 3005:
			content = new AdvancedSearchPage(activity);
			break;
		case 3006:
			content = new StrangerSearchContent(activity);
			break;
		case 3008:
			content = new InviteFriendListContent(activity);
			break;
		case 3009:
			content = new UserProfileView(activity);
			break;
		case 3010:
			content = new ThirdPartyManager(activity);
			break;

		case 4000:
			content = new PhoneConfirmContent (activity);
			break;
		case 4001:
			content = new PhoneDialer (activity);
			break;
		case 4002:
			content = new PhoneInputContent (activity);
			break;
		case 4003:
			content = new PhoneVerifyContent (activity);
			break;
		case 4005:
			content = new AccountBindContent (activity);
			break;
		case 4006:
			content = new PasswordChangeContent (activity);
			break;
		case 4007:
			content = new TipsContent (activity);
			break;
		case 4008:
			content = new PhoneUnbindContent (activity);
			break;
		}
		
		// The flag is set only on a non-null page. It records the orientation the page was built
		// for, and ControlCenterHost.rebuildEntry compares it with the current orientation to
		// decide whether to recreate the page.
		if (null != content) {
			content.setFlag(ControlCenterManager.isLandscape());
		}
		
		return content;
	}
	
	/**
	 * Apart from ids 1, 2, 3 and 5, each id here maps to the same page type as in createContent.
	 * This is the table the fallback creator in createWrapper uses.
	 */
	public static NdFrameInnerContent createTabContent(Activity activity, int id) {
		NdFrameInnerContent content = null;
		switch (id) {
		case 1:
		case 2:
		case 3:
		case 5:
			// For example, id 2 with a guest login status gives a RegisterFormContent built with
			// the extra true argument. Any other status gives an NdLoginDirectorView.
			if (PlatformFacade.getInstance().getLoginStatus() == NdLoginStatus.GuestLogin) {
				content = new RegisterFormContent(activity, true);
			} else {
				content = new NdLoginDirectorView(activity);
			}
			break;
		case 4:
			content = new WebPageContent(activity);
			break;
		case 601:
			content = new LoginPage(activity);
			break;
		case 1003:
			content = new AccountLoginContent(activity);
			break;
		case 1004:
			content = new AccountLoginContent2(activity);
			break;
		case 1005:
			content = new ThirdPartyPlatformContent(activity);
			break;
		case 1006:
			content = new RegisterContent(activity);
			break;
		case 1007:
			content = new AgreementView(activity);
			break;
		case 1010:
			content = new PasswordContent(activity);
			break;
		case 1012:
			content = new AccountLoginContent(activity);
			break;
		case 1015:
			content = new AccountHistoryFrame(activity);
			break;
		}
		if (null != content) {
			content.setFlag(ControlCenterManager.isLandscape());
		}
		return content;
	}
	
	/**
	 * Decides whether the fallback creator in createWrapper reports itself available. This list is
	 * kept apart from the cases in createTabContent, so editing one does not change the other.
	 */
	private static final boolean isRootTab(int id) {
		switch (id) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 601:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1010:
		case 1012:
			return true;
		}
		return false;
	}
	
	/**
	 * The creators capture activity and id and run only when the wrapper calls them, so each call
	 * builds a fresh page. NdFrameInnerContentWrapper decides which creator is used and when; this
	 * method only supplies the two of them. The wrapper itself is never null, so
	 * ControlCenterHost.createEntry always gets a record.
	 */
	public static NdFrameInnerContent createWrapper(final Activity activity, final int id) {
		NdFrameInnerContentWrapper wrapper = new NdFrameInnerContentWrapper(activity);
		wrapper.setContentCreator(new NdFrameInnerContentWrapper.IContentCreator() {
			
			@Override
			public NdFrameInnerContent createContent() {
				return ContentFactory.createContent(activity, id);
			}
			
			@Override
			public boolean isAvailable() {
				// The primary creator reports itself available for every id, including ids that
				// createContent does not list.
				return true;
			}
		});
		wrapper.setFallbackCreator(new NdFrameInnerContentWrapper.IContentCreator() {
			
			@Override
			public NdFrameInnerContent createContent() {
				return ContentFactory.createTabContent(activity, id);
			}
			
			@Override
			public boolean isAvailable() {
				return isRootTab(id);
			}
		});
		return wrapper;
	}
}
