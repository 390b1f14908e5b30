/*
 * Holds the latest published friend list for synchronous lookups. As a FriendListListener it
 * receives each list that ContactCache publishes and stores it both as a list and as a uin-keyed
 * map. A separate uin list, filled by FriendListLoader, answers isFriend and getUinCount before
 * any profile arrives. reset empties the list and map and unregisters this cache.
 */
package com.nd.commplatform.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendDataCache extends FriendListListener {
	
	private static FriendDataCache instance = new FriendDataCache();
	private List<ContactInfo> friends;
	private HashMap<String, ContactInfo> friendMap;
	private boolean loaded;
	private List<String> uins;

	protected FriendDataCache() {
		friends = new ArrayList<ContactInfo>();
		friendMap = new HashMap<String, ContactInfo>();
		loaded = false;
		uins = new ArrayList<String>();
	}
	
	public static FriendDataCache getInstance(){
		return instance;
	}

	private void setFriends(List<ContactInfo> list) {
		// loaded becomes true even for a null list, which leaves both collections empty.
		loaded = true;
		int count = list == null ? 0 : list.size();
		synchronized (friends) {
			friends.clear();
			if (list != null) {
				friends.addAll(list);
			}
		}

		// Each collection is locked on itself, so a reader may see the new list before the map is
		// refilled; with a repeated uin the later entry wins in the map.
		synchronized (friendMap) {
			friendMap.clear();
			if (list != null) {
				for (int loop = 0; loop < count; loop++) {
					ContactInfo info = list.get(loop);
					friendMap.put(info.getUin(), info);
				}

			}
		}
	}

	public ContactInfo getFriend(String uin) {
		synchronized (friendMap) {
			return friendMap.get(uin);
		}
	}

	@Override
	public void onFriendsChanged(List<ContactInfo> friends) {
		setFriends(friends);
	}

	public void register() {
		ContactCache.getInstance().addListener(this);
	}

	/**
	 * Copies the given entries; null just empties the list.
	 */
	public void setUins(List<String> uinlist) {
		synchronized (uins) {
			uins.clear();
			if (uinlist != null) {
				uins.addAll(uinlist);
			}
		}
	}

	public boolean isFriend(String uin) {
		synchronized (uins) {
			return uins.contains(uin);
		}
	}

	/**
	 * The uin list is left as it is; loadForUin and later setUins calls replace it.
	 */
	public void reset() {
		loaded = false;
		ContactCache.getInstance().removeListener(this);
		synchronized (friends) {
			friends.clear();
		}

		synchronized (friendMap) {
			friendMap.clear();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Returns a copy so callers can iterate without holding the lock.
	 */
	public List<ContactInfo> getFriendList() {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		synchronized (friends) {
			list.addAll(friends);
			return list;
		}
	}

	public int getUinCount() {
		synchronized (uins) {
			return uins.size();
		}
	}

}
