/*
 * Persists an owner's friend items, loaded and saved by owner uin.
 */
package com.nd.commplatform.request;

import java.util.List;

public interface FriendStore {

	public abstract List<FriendItem> loadFriends(String s);

	public abstract void saveFriends(String s, List<FriendItem> list);
}
