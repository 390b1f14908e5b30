/*
 * Holds the friend items of one owner and keeps them in step with the server. syncFriends merges a
 * server record map into the items and reports which uins need fresh profile data.
 * FriendListLoader then fetches those uins and feeds the results back through updateFriends.
 * Friends that are added or refreshed singly get their own UserInfoCallback, kept in
 * pendingCallbacks until it succeeds or gives up. Within this class, updateFriend is the step that
 * moves an item to state 0; getSyncedInfos hands out clones of items in that state only.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendListCache {

    /**
     * One single-user profile request with its own retry count; state 0 is idle, 1 loading and 2
     * done.
     */
    class UserInfoCallback extends NdCallbackListener {

        private static final int STATE_IDLE = 0;
        private static final int STATE_LOADING = 1;
        private static final int STATE_DONE = 2;
        private static final int MAX_RETRIES = 5;
        private int state;
        private int retryCount;
        private String uin;
        private Context context;

        public UserInfoCallback(String s, Context ctx) {
            state = 0;
            uin = s;
            context = ctx;
        }

        public void cancel() {
            destroy();
        }

        public void callback(int ret, Object info) {
            onFriendInfo(ret, (NdUserInfo) info);
        }

        /**
         * On an error or empty result the state returns to 0 and every pending callback is fetched
         * again. This one stays in pendingCallbacks, so it is retried too, up to MAX_RETRIES times.
         */
        public void onFriendInfo(int ret, NdUserInfo info) {
            // Example: the first five failures each reset state to 0 and refetch, while the sixth
            // makes ++retryCount 6, above 5, so the callback is dropped without updating the item.
            if ((ret != 0 || info == null) && ++retryCount <= MAX_RETRIES) {
                state = 0;
                // Only callbacks in state 0 send a new request; the others return false from
                // fetch.
                startPendingRequests();
            } else {
                // Success, or the last retry, leaves the pending list. Event 1 is sent only when
                // this was the last pending request.
                if (ret == 0 && info != null)
                    updateFriend(info);
                state = 2;
                pendingCallbacks.remove(this);
                if (!startPendingRequests())
                    loader.notifyListener(1);
            }
        }

        // Returns false when a request is already running or has finished
        public boolean fetch() {
            if (2 == state || 1 == state) {
                return false;
            }
            // State can only be 0 here, since 1 and 2 returned above.
            if (state == 0)
                state = 1;
            UserInfoRequest request = new UserInfoRequest();
            // The reply comes back through callback on this same object.
            request.requestUserInfo(uin, "1", "1", "1", context, this);
            return true;
        }
    }

    private FriendListLoader loader;
    private List<UserInfoCallback> pendingCallbacks;
    private String ownerUin;
    private List<FriendItem> friends;

    public FriendListCache(FriendListLoader l) {
        friends = new ArrayList<FriendItem>();
        pendingCallbacks = new ArrayList<UserInfoCallback>();
        loader = l;
    }

    /**
     * Copies every profile field except the remark, so a remark set from the server list survives
     * a profile update.
     */
    private static void copyUserInfo(ContactInfo dst, NdUserInfo src) {
        dst.setUin(src.getUin());
        dst.setBornDay(src.getBornDay());
        dst.setBornMonth(src.getBornMonth());
        dst.setBornYear(src.getBornYear());
        dst.setCheckSum(src.getCheckSum());
        dst.setCity(src.getCity());
        dst.setEmotion(src.getEmotion());
        dst.setNickName(src.getNickName());
        dst.setPoint(src.getPoint());
        dst.setProvince(src.getProvince());
        dst.setSex(src.getSex());
        dst.setTrueName(src.getTrueName());
    }

    /**
     * Only the first item with this uin is updated and unknown uins are ignored; setting state 0
     * makes the item visible to getSyncedInfos.
     */
    private void updateFriend(NdUserInfo ndinfo) {
        List<FriendItem> fs = friends;
        int fcount = fs.size();
        String uin = ndinfo.getUin();
        for (int idx = 0; idx < fcount; idx++) {
            FriendItem item = fs.get(idx);
            if (uin.equals(item.getUin())) {
                ContactInfo info = item.getInfo();
                if (info == null) {
                    info = new ContactInfo();
                    item.setInfo(info);
                }
                copyUserInfo(info, ndinfo);
                item.setState(0);
                break;
            }
        }

    }

    /**
     * Returns true whenever any callback is pending, even if none started a request; onFriendInfo
     * relies on this to tell whether it was the last one.
     */
    private boolean startPendingRequests() {
        boolean result = false;
        List<UserInfoCallback> cbs = pendingCallbacks;
        int count = cbs.size();
        if (count != 0) {
            result = true;
            for (int idx = 0; idx < count; idx++) {
                UserInfoCallback cb = cbs.get(idx);
                cb.fetch();
            }
        }
        return result;
    }

    private void clearFriends() {
        friends.clear();
    }

    public String getOwnerUin() {
        return ownerUin;
    }

    /**
     * Pending requests belong to the previous owner, so they are cancelled before the list is
     * emptied.
     */
    public void switchOwner(String uin) {
        cancelPending();
        clearFriends();
        ownerUin = uin;
    }

    /**
     * The new item starts in state 1 with no info, so it stays out of getSyncedInfos until its
     * profile arrives.
     */
    public void addPendingFriend(String uin, Context context) {
        FriendItem item = new FriendItem();
        item.setComment(null);
        item.setInfo(null);
        item.setUin(uin);
        item.setState(1);
        if (friends == null)
            friends = new ArrayList<FriendItem>();
        friends.add(item);
        pendingCallbacks.add(new UserInfoCallback(uin, context));
        startPendingRequests();
    }

    /**
     * Only the first match changes, and event 3 is sent even when the item has no info yet and the
     * remark is not stored.
     */
    public void updateRemark(String uin, String remark) {
        for (int i = 0; i < friends.size(); i++) {
            FriendItem item = friends.get(i);
            if (item.getUin().equals(uin)) {
                ContactInfo info = item.getInfo();
                if (info != null)
                    info.setRemark(remark);
                loader.notifyListener(3);
                break;
            }
        }

    }

    public void setFriends(List<FriendItem> friendItems) {
        // The given list is kept itself, not copied; null becomes an empty list.
        friends = friendItems != null ? friendItems : new ArrayList<FriendItem>();
    }

    // Merges the server list into the cached one; returns true when friends were removed
    public boolean syncFriends(FriendRecordMap map, List<String> syncedUins) {
        // Example: the cache holds A (time t1) and B, and the server sends A (t1) and C (t3). B is
        // marked 2 and removed, and A is left as it is. C is added in state 1, syncedUins becomes
        // [C], and the method returns true.
        List removedFriends = new ArrayList();
        List newFriends = new ArrayList();
        List<FriendItem> existing = friends;
        int originalCount = existing.size();
        for (int idx = 0; idx < originalCount; idx++) {
            FriendItem friendItem = existing.get(idx);
            String uin = friendItem.getUin();
            FriendRecord record = map.getRecord(uin);
            if (record == null) {
                removedFriends.add(friendItem);
                friendItem.setState(2);
                continue;
            }
            // An item still waiting for its details gets an info holding the uin, so the remark is kept.
            if (friendItem.getInfo() == null) {
                ContactInfo pendingInfo = new ContactInfo();
                pendingInfo.setUin(uin);
                friendItem.setInfo(pendingInfo);
            }
            friendItem.getInfo().setRemark(record.getComment());
            // The comment holds the last known update time; a different time marks the item stale
            // (state 3) and queues its uin for a profile reload.
            String oldTime = friendItem.getComment();
            String newTime = record.getUpdateTime();
            if (oldTime == null || !oldTime.equals(newTime)) {
                friendItem.setComment(newTime);
                friendItem.setState(3);
                syncedUins.add(uin);
            }
            // Removing matched records leaves only the server entries that are new to the cache.
            map.removeRecord(uin);
        }

        FriendRecord records[] = map.getAllRecords();
        int recordCount = records.length;
        for (int idx = 0; idx < recordCount; idx++) {
            FriendRecord record = records[idx];
            if (record == null)
                continue;
            // New friends get their uin and remark at once, but stay in state 1 until their
            // profiles load.
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setUin(record.getUin());
            contactInfo.setRemark(record.getComment());
            FriendItem friendItem = new FriendItem();
            friendItem.setUin(record.getUin());
            friendItem.setComment(record.getUpdateTime());
            friendItem.setState(1);
            friendItem.setInfo(contactInfo);
            newFriends.add(friendItem);
            syncedUins.add(record.getUin());
        }

        // Removing and adding wait until after both loops, so the first loop's count stays valid
        // while it runs.
        friends.removeAll(removedFriends);
        friends.addAll(newFriends);
        return removedFriends.size() > 0;
    }

    /**
     * Calls destroy on each callback before clearing the list.
     */
    public void cancelPending() {
        int count = pendingCallbacks.size();
        for (int idx = 0; idx < count; idx++) {
            UserInfoCallback callback = pendingCallbacks.get(idx);
            callback.cancel();
        }

        pendingCallbacks.clear();
    }

    public void updateFriends(List<NdUserInfo> ndinfos) {
        for (int idx = 0; idx < ndinfos.size(); idx++) {
            NdUserInfo info = ndinfos.get(idx);
            updateFriend(info);
        }

    }

    /**
     * Event 2 is sent whether or not the uin was found.
     */
    public void removeFriend(String uin) {
        int idx = 0;
        for (int limit = friends.size(); idx < limit; idx++) {
            FriendItem item = friends.get(idx);
            if (item.getUin().equals(uin)) {
                friends.remove(idx);
                break;
            }
        }

        loader.notifyListener(2);
    }

    /**
     * Adds a profile request without changing the item's state, so a loaded item keeps showing its
     * old profile until the reply.
     */
    public void watchFriend(String uin, Context context) {
        if (friends != null) {
            pendingCallbacks.add(new UserInfoCallback(uin, context));
            startPendingRequests();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FriendItem> getFriends() {
        return friends;
    }

    // Copies of the friends whose details are fully loaded
    public List<ContactInfo> getSyncedInfos() {
        ArrayList<ContactInfo> syncedFriends = new ArrayList<ContactInfo>();
        if (friends != null) {
            int count = friends.size();
            for (int idx = 0; idx < count; idx++) {
                FriendItem friend = friends.get(idx);
                // State 0 alone is not enough; an item without info is skipped.
                if (friend.getState() == 0) {
                    ContactInfo info = friend.getInfo();
                    if (info != null)
                        syncedFriends.add((ContactInfo) info.clone());
                }
            }

        }
        return syncedFriends;
    }

}
