/*
 * Binds a friend row from a contact. bind fills the name and emotion through FriendData and starts
 * a portrait load keyed by the contact's uin and checksum. clear detaches the contact and restores
 * placeholders. Both destroy any earlier icon callback first.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdPayFriendListItem;

/**
 * 好友项目的显示数据
 */
public class PayFriendItemHolder extends ItemHolder {

	private FriendData friend;
	
	private NdPayFriendListItem item;
	
	public PayFriendItemHolder(NdPayFriendListItem item, FriendData friend) {
		this.item = item;
		this.friend = friend;
	}

	protected NdCallbackListener<NdIcon> iconCallback;

	private void cancelIconRequest() {
		if (null != iconCallback) {
			iconCallback.destroy();
			iconCallback = null;
		}
	}

	public void clear() {
		cancelIconRequest();
		// Once the contact is detached, FriendData's getters must not be called until the next
		// bind.
		friend.setInfo(null);
		// 也要设空值——到字符串资源去要
		item.nameView.setText(ResourceIds.StringIds.placeholderTitle);
		item.infoView.setText("");
		showDefaultIcon();
	}

	public void bind(ContactInfo value) {
		cancelIconRequest();
		this.friend.setInfo(value);
		// The display name falls back from the remark to the nickname and then to an empty string.
		item.nameView.setText(friend.getDisplayName());
		item.infoView.setText(friend.getEmotion());
		loadIcon(this.friend.getUin(), friend.getCheckSum());
	}

	protected void loadIcon(String uri, String uriChecksum) {
		// Shows the default avatar first so the previous bitmap does not stay. A null uin skips
		// the request, and a null checksum is sent as an empty string.
		showDefaultIcon();
		if (uri != null) {
			final String checksum = uriChecksum == null ? "" : uriChecksum;
			AccountManager service = AccountManager.getInstance();
			int iconSetMode = ActivityUtils.getScreenLevel(item.getContext());
			iconCallback = new NdCallbackListener<NdIcon>() {
				@Override
				public void callback(int arg0, NdIcon arg1) {
					onIconResult(arg0, arg1);
				}

				public void onIconResult(int cmd, NdIcon result) {
					if (null != result) {
						Bitmap bmp = result.getImg();
						if (null != bmp) {
							// Writes the returned checksum into the bound contact through
							// FriendData.
							friend.setCheckSum(result.getCheckSum());
							item.avatarView.setImageBitmap(bmp);
						}
					}
				}
			};
			service.loadPortraitIcon(uri, checksum, iconSetMode, item.getContext(), iconCallback);
		}
	}

	/**
	 * 显示默认的头像图片。
	 * 如果有个性化的需要，请重载本方法
	 */
	protected void showDefaultIcon() {
		item.avatarView.setImageResource(ResourceIds.DrawableIds.defaultIcon);
	}
}
