/*
 * Drives one full friend list sync for an owner. loadForUin must run first: it resets the uin
 * list, remembers the calling thread, switches FriendListCache to the owner and restores the
 * stored items. load then asks the server for the list, and toRecordMap and applyRecords merge the
 * reply. Any uins with new or stale data are fetched ten at a time, one batch after another, by
 * FriendBatchCallback. finishLoad saves the list when it changed and sends the loaded friends to
 * the LoadListener; when the list request fails, the stored items are sent instead.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.BaseFriendInfo;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendListLoader {

	public static final int EVENT_LOADED = 1;
	public static final int EVENT_REMOVED = 2;
	public static final int EVENT_CHANGED = 3;

	private NdCallbackListener<List<BaseFriendInfo>> loadListener;
	private FriendListCache friendList;
	private LoadListener listener;
	private boolean cancelled;
	private FriendStore store;
	private List<String> uins;
	private List<FriendBatchCallback> batchLoaders;
	/**
	 * Id of the thread that called loadForUin; a cancel from that thread does not set cancelled.
	 */
	private long threadId;

	public interface LoadListener {

		public abstract void onFriendsLoaded(List<ContactInfo> list);
	}

	/**
	 * Profile request for one batch; its uin list shrinks as users are returned.
	 */
	class FriendBatchCallback extends
			NdCallbackListener<List<NdUserInfo>> {
		private static final int MAX_RETRIES = 5;
		private List<String> uins;
		private int retryCount;
		private int batchIndex;
		private Context context;

		public FriendBatchCallback(int bi, List<String> idList, Context ctx) {
			retryCount = 0;
			batchIndex = 0;
			batchIndex = bi;
			uins = idList;
			context = ctx;
		}

		public void cancel() {
			destroy();
		}

		public void callback(int ret, List<NdUserInfo> info) {
			onBatchResult(ret, info);
		}

		public void onBatchResult(int ret, List<NdUserInfo> infos) {
			// Replies that arrive after an outside cancel are ignored.
			if (cancelled) {
				return;
			}
			// Error and null replies both retry the same batch; on the sixth such reply
			// finishLoad(false) sends what is cached without saving.
			if (ret != 0) {
				retryCount++;
				if (retryCount > MAX_RETRIES) {
					finishLoad(false);
					return;
				}
				loadBatch(batchIndex);
				return;
			}
			if (infos == null) {
				retryCount++;
				if (retryCount > MAX_RETRIES) {
					finishLoad(false);
					return;
				}
				loadBatch(batchIndex);
				return;
			}
			// Returned profiles are applied before gaps are checked, so a partial reply is not
			// lost.
			friendList.updateFriends(infos);
			int uinCount = uins.size();
			int infoCount = infos.size();
			// Request the same batch again for the users that were not returned
			if (uinCount != infoCount) {
				ArrayList uinList = new ArrayList();
				for (int loop = 0; loop < infoCount; loop++) {
					uinList.add(infos.get(loop).getUin());
				}

				// Example: batch [A, B, C] returns A and B, so C remains and the batch is
				// requested again for C alone; retryCount is shared with the error retries.
				uins.removeAll(uinList);
				if (uins.size() > 0 && ++retryCount <= MAX_RETRIES) {
					if (loadBatch(batchIndex)) {
						finishLoad(true);
					}
					return;
				}
			}
			// Also reached when retries run out with users still missing; past the last batch
			// loadBatch returns true and the sync finishes with a save.
			if (loadBatch(batchIndex + 1)) {
				finishLoad(true);
			}
		}

		public void fetchBatch() {
			new BatchGetUserInfoRequest().start(uins, true,
					true, true, context, this);
		}
	}

	public FriendListLoader() {
		friendList = new FriendListCache(this);
		store = new FriendFileCache();
		loadListener = null;
		batchLoaders = new ArrayList<FriendBatchCallback>();
		cancelled = false;
		threadId = -1L;
		uins = new ArrayList<String>();
		friendList = new FriendListCache(this);
	}

	private static FriendRecord toRecord(BaseFriendInfo info) {
		FriendRecord record = new FriendRecord();
		record.setUin(info.getUin());
		record.setComment(info.getComment());
		record.setUpdateTime(info.getUpdateTime());
		return record;
	}

	/**
	 * Null uins are skipped; every other uin is added and published to FriendDataCache before any
	 * profile loads, and the map keeps the last record for a repeated uin.
	 */
	private FriendRecordMap toRecordMap(List<BaseFriendInfo> list) {
		FriendRecordMap map = new FriendRecordMap();
		for (BaseFriendInfo base : list) {
			String uin = base.getUin();
			if (uin == null)
				continue;
			uins.add(uin);
			map.putRecord(toRecord(base));
		}

		FriendDataCache.getInstance().setUins(uins);
		return map;
	}

	private void applyRecords(FriendRecordMap map, Context context) {
		ArrayList<String> syncedUins = new ArrayList<String>();
		boolean uinChanged = friendList.syncFriends(map, syncedUins);
		// With nothing to fetch the load finishes at once and saves only when friends were
		// removed.
		if (syncedUins.size() > 0)
			loadInBatches(syncedUins, context);
		else
			finishLoad(uinChanged);
	}

	// Splits the user ids into batches of ten and starts the first one
	private void loadInBatches(List<String> uinList, Context context) {
		// Example: 23 uins give 23 / 10 = 2 with remainder 3, so 3 batches covering indexes 0-9,
		// 10-19 and 20-22.
		int count = uinList.size();
		int batchCount = count / 10;
		if (count % 10 != 0)
			batchCount++;
		for (int loop = 0; loop < batchCount; loop++) {
			int batchFirst = loop * 10;
			int batchLast = batchFirst + 10;
			if (batchLast > count)
				batchLast = count;
			ArrayList ids = new ArrayList();
			for (int index = batchFirst; index < batchLast; index++) {
				ids.add(uinList.get(index));
			}

			// A batch's index is its position in batchLoaders, which is empty here because load
			// calls cancel first.
			batchLoaders.add(new FriendBatchCallback(loop, ids, context));
		}

		loadBatch(0);
	}

	private void finishLoad(boolean changed) {
		// Event 3 is sent after both success and failure; a cancelled load sends nothing.
		if (!cancelled) {
			if (changed) {
				saveFriends();
			}
			notifyListener(3);
		}
	}

	// Returns true when there is no batch left at the index
	private boolean loadBatch(int index) {
		// In range, it starts that batch and returns false; past the end, it clears the batch
		// list.
		if (index < batchLoaders.size()) {
			FriendBatchCallback loader = batchLoaders.get(index);
			loader.fetchBatch();
			return false;
		} else {
			batchLoaders.clear();
			return true;
		}
	}

	/**
	 * Used when the list request fails: the cached items' uins become the published uin list.
	 */
	private void collectUins() {
		List<FriendItem> list = friendList.getFriends();
		if (list != null) {
			int count = list.size();
			for (int loop = 0; loop < count; loop++) {
				uins.add(list.get(loop).getUin());
			}

		}
		FriendDataCache.getInstance().setUins(uins);
	}

	private void saveFriends() {
		String uin = friendList.getOwnerUin();
		if (store != null) {
			store.saveFriends(uin, friendList.getFriends());
		}
	}

	public void cancel() {
		// When called on the thread that ran loadForUin, as load does before each request,
		// cancelled stays false so the new request's replies still count; from any other thread it
		// is set and later replies are ignored.
		if (Thread.currentThread().getId() != threadId) {
			cancelled = true;
		}
		if (loadListener != null) {
			loadListener.destroy();
			loadListener = null;
		}
		int count = batchLoaders.size();
		for (int loop = 0; loop < count; loop++) {
			FriendBatchCallback loader = batchLoaders.get(loop);
			loader.cancel();
		}

		batchLoaders.clear();
		friendList.cancelPending();
	}

	public void notifyListener(int event) {
		// Sends fresh clones of the loaded items each time.
		List<ContactInfo> list = getFriends();
		if (listener != null) {
			listener.onFriendsLoaded(list);
		}
	}

	public void load(Context context) {
		// Drops any earlier list request, batches and pending single requests before starting.
		cancel();
		loadListener = new NdCallbackListener<List<BaseFriendInfo>>() {

					public void callback(int ret, List<BaseFriendInfo> info) {
						onResult(ret, info);
					}

					public void onResult(int ret, List<BaseFriendInfo> infos) {
						if (ret != 0) {
							// On failure the cached items stay as they are, and their uins are
							// published.
							collectUins();
							finishLoad(false);
							return;
						}
						if (infos == null) {
							collectUins();
							finishLoad(false);
							return;
						} else {
							FriendRecordMap records = toRecordMap(infos);
							applyRecords(records, context);
							return;
						}
					}

				};
		new FriendListRequest().requestFriendList(context, loadListener);
	}

	public void setListener(LoadListener l) {
		listener = l;
	}

	/**
	 * Must precede load; it also clears cancelled, so a cancelled loader can run again.
	 */
	public void loadForUin(String uin) {
		uins.clear();
		FriendDataCache.getInstance().setUins(null);
		cancelled = false;
		threadId = Thread.currentThread().getId();
		friendList.switchOwner(uin);
		if (store != null) {
			List<FriendItem> friends = store.loadFriends(uin);
			friendList.setFriends(friends);
		}
	}

	public void addFriend(String uin, Context context) {
		// The uin is published at once; the profile follows through a single request in
		// FriendListCache.
		uins.add(uin);
		FriendDataCache.getInstance().setUins(uins);
		friendList.addPendingFriend(uin, context);
	}

	public void updateRemark(String uin, String remark) {
		friendList.updateRemark(uin, remark);
	}

	public List<ContactInfo> getFriends() {
		return friendList != null ? friendList.getSyncedInfos()
				: new ArrayList<ContactInfo>();
	}

	public void removeFriend(String uin) {
		uins.remove(uin);
		FriendDataCache.getInstance().setUins(uins);
		friendList.removeFriend(uin);
	}

	public void refreshFriend(String uin, Context context) {
		// Only queues a profile request; the item's state is left unchanged.
		friendList.watchFriend(uin, context);
	}

}
