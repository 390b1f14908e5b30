package com.nd.commplatform.request;

import java.lang.reflect.Field;
import java.util.Locale;

import android.content.Context;
import android.content.res.Resources;

/**
 * Ids of the platform's resources, looked up by field name in the app's resources by init.
 * Layout and drawable files can't have upper-case names, so a camelCase field name is looked up
 * in lower case with an underscore before each capital (userCenter is layout/user_center).
 */
public class ResourceIds {
	private static final String[] TYPES = { "string", "layout", "drawable", "dimen", "color", "style" };
	/**
	 * Names written two ways for one resource: the action dialog's choices carry the ids that
	 * ThirdAccountShareContent compares, the web pages share app_center's views, and payWebPage
	 * is not the layout pay_web_page (OrderWebView's).
	 */
	private static final String[][] ALIASES = { { "choice_first", "ndcp_photo_button_gallery" },
			{ "choice_second", "ndcp_photo_button_camera" }, { "choice_third", "ndcp_photo_button_clear" },
			{ "webContainer", "web_container" }, { "webProgress", "progress_bar" },
			{ "errorPanel", "loading_view" }, { "errorText", "error_message" }, { "payWebPage", "pay_web" } };

	public static void init(Context ctx) {
		Resources res = ctx.getResources();
		for (Class<?> holder : ResourceIds.class.getDeclaredClasses()) {
			String type = "id";
			for (String t : TYPES) {
				if (holder.getSimpleName().toLowerCase().startsWith(t)) {
					type = t;
				}
			}
			for (Field field : holder.getFields()) {
				String name = field.getName();
				for (String[] alias : ALIASES) {
					if (alias[0].equals(name)) {
						name = alias[1];
					}
				}
				if (type.equals("layout") || type.equals("drawable")) {
					name = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
				}
				try {
					field.setInt(null, res.getIdentifier(name, type, ctx.getPackageName()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public static final class StringIds {
		public static int homeTitle, securityTitle, thirdBindTitle, rechargeRecordsTitle, balancePayTitle,
			rechargeTitle, passwordTitle, permissionTitle, bindPhoneTitle, cardTitle, payRecordTitle, orderDetailTitle,
			orderListTitle, paymentTitle, giftCardTitle, smsPayTitle, couponTitle, balanceTitle, payResultTitle,
			logoutConfirm,
			ACCOUNT_EMPTY, ACCOUNT_EXISTS, BIND_SUCCESS_FORMAT, BUTTON_OK, CODE_EMPTY,
			COUNTDOWN_FORMAT, COUNTDOWN_RESEND_FORMAT, OPERATION_SUCCESS, PASSWORD_CHANGED, PASSWORD_EMPTY,
			PASSWORD_INVALID, PASSWORD_MISMATCH, PHONE_BOUND, PHONE_BOUND_HINT_FORMAT, PHONE_EMPTY,
			PHONE_EMPTY_VERIFY, PHONE_FORMAT_INVALID, PHONE_INVALID, PHONE_INVALID_VERIFY,
			PHONE_NUMBER_EMPTY, TITLE_ACCOUNT_BIND, TITLE_ERROR, TITLE_NOTICE, TITLE_PASSWORD_CHANGE,
			TITLE_PHONE_VERIFY, VERIFY_CODE_EMPTY, WELCOME_FORMAT, accountBoundToPlatform, accountEmpty,
			accountLoginTitle, account_edit, account_edit_done, account_empty, account_form_submit,
			account_form_title, achievementLabel, achievement_list_empty, achievement_list_title,
			achievement_share, activityTitle, add_friend, add_friend_denied, add_friend_hint,
			add_friend_success, add_friend_title, addresser_title, advanced_search_panel_button,
			advanced_search_title, ageSuffix, agreement_link_text, agreement_text, already_friend,
			amountLimitTip, appNamePlaceholder, app_button_format, authCountFormat, authCountUnlimited,
			balanceNotEnoughMsg, balanceNotEnoughTitle, bindSuccess, bindTip, bindTitle, bottomTab0Label,
			bottomTab1Label, bottomTab2Label, bottomTab3Label, bottomTab4Label, buyLimitFormat, cancel,
			cancelInstallButton, choose_account, clear_accounts, confirm, delete_friend_cancel,
			delete_friend_confirm, delete_friend_message, delete_friend_title, dialogTitle, dialog_cancel,
			download_cancel, download_confirm, download_data_warning, download_failed, download_info_format,
			download_size_kb_kb, download_size_kb_mb, download_size_mb_mb, download_started,
			download_status_tip, download_title, downloading_app, emotionHint, exit_prompt_back,
			exit_prompt_tips, exit_prompt_title, female, forceUpdateMsg, forceUpdateMsgMobile,
			forceUpdateMsgMobileNoSize, forceUpdateMsgNoSize, forceUpdateTitle, friendListEmpty,
			friendListLoaded, friend_apps_empty, friend_apps_title, friend_apps_title_format,
			friend_info_title, friend_search_panel_button, friend_search_title, friends_empty, friends_title,
			friends_title_format, goodsNameEmpty, inputBlankTip, inputEmptyTip, installButton,
			installDialogTitle, installPromptFormat, invalidAccount, invalidPassword, invalid_account,
			invalid_password, inviteText, inviteTitle, invite_friend_confirm, invite_friend_limit,
			invite_friend_list_empty, invite_friend_title, invitedText, large_download_hint,
			leaderboardTitle, leaderboard_default_name, leaderboard_empty, leaderboard_no_score_format,
			leaderboard_other_subject, leaderboard_placeholder_name, leaderboard_score_format,
			leaderboard_self_name, leaderboard_self_subject, listBlankText, loadFailed, loggingInText,
			loginText, lowPriceLimitTip, male, maxQuantityTip, merchant_format, message_tag_done,
			minQuantityTip, new_version_found, noReceiver, noticeTitle, optionalUpdateMsg,
			optionalUpdateMsgMobile, optionalUpdateMsgMobileNoSize, optionalUpdateMsgNoSize,
			optionalUpdateTitle, package_size_format, passwordEmpty, password_empty, payFailed, paySuccess,
			pay_for_another_failed, pay_for_another_hint, pay_for_another_submit, pay_for_another_succeeded,
			pay_for_another_title, pay_record_detail_title, pay_record_list_empty, pay_record_list_title,
			phone_bind_send_hint, phone_bind_tips_account, placeholderTitle, priceFormat, productBuyTitle,
			profile_empty_hint, purchaseRequestFailed, quantityZeroTip, randomTip1, randomTip2, randomTip3,
			randomTip4, randomTip5, randomTip6, rank_action_title, rank_category_empty, rank_loading,
			rank_no_score_format, rank_no_score_other, rank_no_score_self, rank_not_ranked,
			rank_percent_format, rank_position_format, rank_score_format, rank_self_name, rank_title,
			rank_top_percent_format, recharge, remark_hint, remark_saved, remark_title, report_button_text,
			restartConfirm, restartMessage, sdcard_unavailable, search, search_by_name_title,
			search_by_uin_title, search_keyword_empty, search_result_empty, sendButton, sendMessageTitle,
			sendSuccess, sex_female, sex_male, signature_hint, smsSendFailed, sms_send_failed,
			strangerFemale, strangerMale, submitText, subscribeDurationFormat, switchAccount,
			switchAccountConfirm, switchAccountMessage, sysMessageEmpty, sysMessageTitle, tagCombineText,
			tagConfirmResult, tagLinkText, third_party_friend_list_empty, third_party_friend_title,
			third_platform_login, third_platform_title, titleBarLeftButtonText, unlimited, updateNow,
			update_button_text, update_dialog_cancel, update_dialog_confirm, update_dialog_message,
			update_dialog_title, userCenterTitle, userFemale, userMale, userMessageEmpty, user_button_format,
			user_info_panel_button, user_info_title, version_format, version_page_title;
	}
	public static final class ViewIds {
		public static int VIEW_ACCOUNT_BIND_COUNTDOWN_TEXT, VIEW_ACCOUNT_BIND_PASSWORD_INPUT,
			VIEW_ACCOUNT_BIND_PHONE_INPUT, VIEW_ACCOUNT_INPUT, VIEW_BACK_BUTTON, VIEW_BIND_BUTTON,
			VIEW_CODE_INPUT, VIEW_CONFIRM_INPUT, VIEW_COUNTDOWN_TEXT, VIEW_HINT_TEXT, VIEW_PASSWORD_INPUT,
			VIEW_PASSWORD_SUBMIT_BUTTON, VIEW_PHONE_INPUT, VIEW_REGISTER_BUTTON, VIEW_SEND_CODE_BUTTON,
			VIEW_SUBMIT_BUTTON, VIEW_VERIFY_CODE_INPUT, VIEW_VERIFY_COUNTDOWN_TEXT, VIEW_VERIFY_PHONE_INPUT,
			VIEW_VERIFY_SEND_CODE_BUTTON, VIEW_VERIFY_SUBMIT_BUTTON, VIEW_WELCOME_TEXT, accountEdit,
			accountInput, account_bind, account_delete, account_input, account_item_delete,
			account_item_detail, account_item_header, account_item_login, account_item_name, account_list,
			account_name, account_nickname, account_password, account_selected, achievementButton,
			achievementItem, achievement_action, achievement_description, achievement_display_text,
			achievement_icon, achievement_item, achievement_name, action_button, activityDescriptionView,
			activityUserList, activityUserView, add_friend_area, age_view, agree_check, agree_checkbox,
			agreement_link, agreement_text, appCenterButton, appCenterSecond, appListItemIcon,
			appListItemInfo, appListItemRating, appListItemTitle, appPropertyArrow, appPropertyIcon,
			appPropertyLabel, app_icon, app_name, app_version, area_view, authCount, auto_login, avatar,
			avatarImage, back, back_button, badge_icon, bindButton, birthday, blankEmptyText, blankMessage,
			bottomBarTabs, bottomTab0Icon, bottomTab1Icon, bottomTab2Badge, bottomTab2Icon, bottomTab2Layout,
			bottomTab3Badge, bottomTab3Icon, bottomTab3Layout, bottomTab4Icon, buyButton, buyLimit,
			buyProgress, cancel_button, categoryImage, categoryTitle, close_button, confirmEdit,
			confirm_account, confirm_dial, contact_service, content_input, content_layout, delete_button,
			description_view, download_app_name, download_cancel, download_progress_bar, download_size,
			dynamicButton, dynamicSecond, edit_button, emotionEdit, emotionEditSecond, emotionEditView,
			emotionText, enter_platform, errorPanel, errorText, error_message, error_text, exit_prompt_tips,
			footerProgress, friendHeaderList, friendListBlank, friendSectionSwitcher, friend_list,
			friend_panel, friendsButton, friendsSecond, goodsBadge, goodsCount, goodsImage, goodsName,
			goodsPrice, headImage, hiddenButton, inviteButton, inviteFriendsButton, inviteFriendsSecond,
			invite_friend_tip, itemArrow, itemGallery, itemIcon, itemInfo, itemName, itemRank, itemStatus,
			itemSubtitle, itemText, itemTitle, leaderboardItem, leaderboard_item, leaderboard_list,
			left_button, limitPeriod, loading_view, location, loggedInStub, loggedOutStub, login,
			loginButton, login_extra, merchant, messageAttachmentIcon, messageContent, messageTime,
			minusButton, my_rank_container, my_rank_detail, my_rank_icon, my_rank_text, nickText,
			nick_name_area, nickname, originPrice, package_size, panelBottomBar, panelContent, panelTitleBar,
			password, passwordEdit, passwordInput, password_input, payFriendAvatar, payFriendInfo,
			payFriendName, payFriendRadio, pay_for_another_message, pickFriend, platformContainer,
			platformIcon, platformName, plusButton, priceContainer, productDesc, productIcon, productName,
			profile_avatar, progressBar, progress_bar, prompt_title, quantityEdit, rankButton,
			rank_category_list, rank_notice, receiverNickname, recordAmount, recordDate, recordName,
			recordStatus, recordTime, recordTitle, record_app_name, record_count, record_pay,
			record_product_name, record_serial, record_time, refresh_button, register, register_panel,
			remark_area, rememberCheck, report_area, report_button, right_button, salePrice, search_input,
			search_result_list, sectionHeader, sectionTitle, sectionUserItem, send_button, send_hint, sex,
			sex_view, signature, skip_button, smallIconImage, sub_tab_0_primary, sub_tab_0_secondary,
			sub_tab_1_primary, sub_tab_1_secondary, sub_tab_group_primary, sub_tab_group_secondary,
			submit_button, subscribeDuration, switchAccountButton, switchView, switcher_container,
			sysMessageApp, sysMessageButtons, sysMessageContent, sysMessageTime, tab_0, tab_1, tab_2,
			tab_group_primary, tab_group_secondary, third_party_icons, third_party_panel,
			third_platform_item_divider, third_platform_item_icon, third_platform_item_layout,
			third_platform_item_name, third_platform_panel, tipText, tips_account, tips_close, tips_text,
			titleBarLeftButton, titleBarRightButton, titleBarTitle, title_text, true_name, unbound_dial,
			update_hint, user_name, user_view, version_status, webContainer, webProgress, web_container;
	}
	public static final class LayoutIds {
		public static int LAYOUT_ACCOUNT_BIND, LAYOUT_PASSWORD_CHANGE, LAYOUT_PHONE_DIALER,
			LAYOUT_PHONE_VERIFY, accountLogin, account_form, account_history_frame, account_history_item,
			account_item, achievement_detail, achievement_list, activityAddresserDescription,
			activityAddresserList, activityDescriptionExt, activity_addresser, activity_user_item,
			add_friend, advanced_search_page, app_center, app_list_item, app_version_page,
			bindThirdPartyAccount, bottomBar, download_progress_dialog, error_page, exit_prompt,
			friendSectionHeader, friendSectionListItem, friend_search_page, invite, invitePlatformItem,
			invite_friend_list, invite_friend_list_item, leaderboard_content, leaderboard_header,
			leaderboard_item, listBlank, listFooter, list_blank, list_blank_view, list_footer, list_view,
			loadError, loginDirectorLayout, login_frame, login_landscape, login_portrait, messageListItem,
			payWebPage, pay_for_another, pay_record_detail, pay_record_list, pay_web_page, permission_settings,
			phone_bind_confirm, phone_bind_send, phone_bind_tips, phone_bind_unbound, platformPanel,
			productBuy, rank_category_content, rank_category_item, recordListItem, register_form,
			register_form_land, register_frame, remark_edit, search_friend_normal, sendMessage,
			suggestionItem, switcher_primary, switcher_secondary, sysMessageDetail, sysMessageWithButtons,
			third_party_friend_list, third_party_icon, third_platform_item, third_platform_list, userCenter,
			userListItem, user_info, user_info_page, user_list_item, user_profile, webView, web_view;
	}
	public static final class DrawableIds {
		public static int achievementIcon, achievement_default_icon, alternateIcon, badgeDiscount,
			badgeSoldOut, badgeStockLimited, badgeTimeLimited, bottomTab0Normal, bottomTab0Selected,
			bottomTab1Normal, bottomTab1Selected, bottomTab2Normal, bottomTab2Selected, bottomTab3Normal,
			bottomTab3Selected, bottomTab4Normal, bottomTab4Selected, checkedBackground, defaultAppIcon,
			defaultAvatar, defaultIcon, defaultPortraitLarge, defaultPortraitSmall, defaultTypeIcon,
			default_avatar, default_portrait, evenRowBackground, goodsIconDefault, headerBackground,
			inviteButtonBackground, leaderboardIcon, leaderboard_default_icon, left_button_bg,
			listItemBackground, listItemEvenBackground, listItemOddBackground, loginButtonBackground,
			messageButtonBackground, oddRowBackground, progressIndicator, rankIcon, rank_first, rank_second,
			rank_third, third_party_more, titleBarBackground, titleBarLeftButtonBackground,
			titleBarRightButtonBackground, topBarButton, topBarLogo, user_list_item_background;
	}
	public static final class DimenIds {
		public static int third_party_icon_padding, third_party_icon_size, third_party_margin;
	}
	public static final class ColorIds {
		public static int friend_search_background, highlight_text, listBlankBackground,
			list_blank_background, list_blank_text, list_item_even_background, list_item_odd_background,
			list_message, messageButtonText, search_background, topBarBackground;
	}
	public static final class StyleIds {
		public static int titleBarTitleText;
	}
	public static final class Strings {
		public static int action_submit, exstring_activity_user_register_title, login_toast_name_err,
			login_toast_pwd_err, register_agree, register_agreement_name;
	}
	public static final class Layouts {
		public static int content_register;
	}
	public static final class string {
		public static int balance_format, balance_prefix, cancel, category_title, chat_title, confirm,
			dynamic_detail_title, dynamic_empty_text, dynamic_list_title, dynamic_title, emotion_hint,
			emotion_saved, emotion_submit, emotion_title, empty_message, empty_pay_password, error_1,
			error_10, error_100, error_1001, error_10011, error_10012, error_1002, error_101, error_102,
			error_103, error_104, error_105, error_106, error_107, error_108, error_109, error_11, error_110,
			error_11002, error_11003, error_11004, error_113, error_114, error_12, error_13, error_13001,
			error_13002, error_14, error_14001, error_15, error_15001, error_15002, error_15003, error_16001,
			error_16002, error_16003, error_16004, error_16005, error_17001, error_17002, error_18001,
			error_18002, error_18003, error_18004, error_19001, error_19002, error_19003, error_19004,
			error_19030, error_19031, error_19032, error_19033, error_19034, error_19040, error_19041,
			error_19042, error_19043, error_19044, error_19045, error_19046, error_2, error_2001, error_2002,
			error_2003, error_2004, error_201, error_21001, error_21002, error_22001, error_22002,
			error_22003, error_23001, error_23002, error_23003, error_23004, error_25001, error_25002,
			error_25003, error_25004, error_25005, error_25006, error_25007, error_25008, error_25009,
			error_25010, error_25011, error_25012, error_25013, error_26001, error_26002, error_26003,
			error_3, error_3001, error_3002, error_3003, error_301, error_302, error_303, error_4,
			error_4001, error_4002, error_4003, error_401, error_402, error_403, error_404, error_5,
			error_5001, error_501, error_6, error_6001, error_6002, error_6003, error_601, error_602,
			error_7, error_7001, error_7002, error_7003, error_701, error_8, error_801, error_802, error_9,
			error_with_code, friend_count_format, friend_list_title, goods_empty, goods_title,
			invalid_pay_password, invite_content_empty, invite_content_hint, invite_default_text,
			invite_friend_title, invite_sent, login_welcome, no_friends, no_messages, pay_confirm_title,
			pay_error_23002, pay_error_4003, pay_failed, refresh, reply_done, request_failed,
			search_empty_text, select_friend_button, select_friend_title, send, set_pay_password_tip,
			sex_female, sex_male, stranger_list_empty, stranger_list_empty_text, stranger_list_title,
			stranger_search_title, third_party_invite_sent, third_party_invite_title, total_price_format,
			user_info_title, view_profile;
	}
	public static final class id {
		public static int action_button, avatar, category_dynamic_detail, category_dynamic_list,
			category_stranger_list, category_stranger_search, choice_extra, choice_first, choice_second,
			choice_third, clear_button, content_layout, emotion, emotion_input, friend_list, goods_list,
			input, invite_content, login_toast_text, message_list, mode_group, nickname, pay_balance,
			pay_button, pay_password_input, pay_password_tip, pay_product_count, pay_product_name,
			pay_total_price, pay_user_name, profile_account, profile_achievement, profile_action,
			profile_area, profile_avatar, profile_badge, profile_emotion, profile_exit, profile_leaderboard,
			profile_level, profile_logout, profile_more, profile_settings, send_button, sys_message_radio,
			user_info_extra_row, user_info_location, user_info_nickname, user_info_sex, user_info_signature,
			user_info_true_name, user_message_radio;
	}
	public static final class layout {
		public static int action_choice, category_menu, dynamic_list_view, emotion_edit,
			friend_section_panel, goods_content, goods_list_item, invite_edit, list_blank, list_blank_view,
			list_footer, list_view, list_view_footer, login_toast, message_main, message_record_item,
			pay_confirm, pay_friend_item, pay_password_dialog, pay_select_friend, user_chat,
			user_fangle_ext_item, user_info, user_list_item, user_profile;
	}
	public static final class drawable {
		public static int defaultIcon, default_avatar, header_background, user_item_background;
	}
	public static final class dimen {
		public static int login_toast_offset_y;
	}
	public static final class color {
		public static int balance_highlight, blank_background, highlight, list_background,
			list_blank_text, normal, total_price_highlight;
	}
	public static final class string_id {
		public static int NdChatPanelSend, NdMessageHint, NdMessageSent, NdTitleMessage;
	}
	public static final class layout_id {
		public static int text_msg;
	}
	public static final class frame_id {
		public static int text_msg_input;
	}
}
