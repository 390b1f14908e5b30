/*
 * Records which friend-adding rule a user has, chosen from three int constants, together with the
 * id of the user whose rule changed.
 */
package com.nd.commplatform.entry;

/**
 * 添加好友的权限
 */
public class NdAddFriendPermission {
	public static final int FRIEND_PERMISSION_ADD_VALIDATION = 0; // 加好友对方验证
	public static final int FRIEND_PERMISSION_ADD_ENABLE = 1; // 任何人能加好友
	public static final int FRIEND_PERMISSION_ADD_DISABLE = 2; // 任何人不能加好友
	private String uin; // 添加好友权限改变的用户UID
	private int canAddFriend = 0; // 当前用户添加好友权限，可取的值有
									// FRIEND_PERMISSION_ADD_VALIDATION，
									// FRIEND_PERMISSION_ADD_ENABLE，
									// FRIEND_PERMISSION_ADD_DISABLE

	public int getCanAddFriend() {
		return canAddFriend;
	}

	/**
	 * @return 添加好友权限改变的用户UID
	 */
	public String getUin() {
		return uin;
	}

	/**
	 * Only 0, 1 or 2 are stored. Any other value, such as 5, is silently ignored and the previous
	 * setting stays, which starts at 0 (validation).
	 */
	public void setCanAddFriend(int canAddFriend) {
		switch (canAddFriend) {
		case FRIEND_PERMISSION_ADD_VALIDATION:
		case FRIEND_PERMISSION_ADD_ENABLE:
		case FRIEND_PERMISSION_ADD_DISABLE:
			this.canAddFriend = canAddFriend;
			break;
		default:
		}
	}

	public void setUin(String uin) {
		this.uin = uin;
	}
}
