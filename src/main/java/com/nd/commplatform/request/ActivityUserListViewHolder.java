/*
 * Shows a non-scrolling list of users built from UserRef entries and fills in each user's details
 * in background batches. The constructor wraps every reference in a UserItem in STATE_NONE. bind()
 * then creates and attaches the adapter and, when there are items, starts loadUserInfo after one
 * second. Each batch marks items STATE_PENDING and asks AccountManager for their info. On reply,
 * matched items become STATE_DONE; on failure, pending items go back to STATE_NONE. The adapter
 * calls createViewHolder and bindViewHolder, and clicks open the contact of a loaded row.
 */
package com.nd.commplatform.request;

import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.uap.widget.NdNonScrollListAdapter;
import com.nd.commplatform.uap.widget.NdNonScrollListView;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserListViewHolder implements View.OnClickListener, NdNonScrollListAdapter.NdNonScrollListItemAdapter {
	private final static String TAG = "NdActivityUserNonScrollListViewHolder";

	private NdNonScrollListView listView;
	private NdNonScrollListAdapter adapter;
	/**
	 * Kept in the same order as the reference list, because onClick uses a row's position as an
	 * index here; entries must not be reordered or removed while the list is shown.
	 */
	private List<UserItem> items = new ArrayList<UserItem>();
	private List<UserRef> addresses;
	private NdFrameInnerContent frameContent;

	/**
	 * Per-row progress: state goes from STATE_NONE to STATE_PENDING when requested, then to
	 * STATE_DONE once userInfo is filled. userInfo stays null before that.
	 */
	static class UserItem {
		public final static int STATE_NONE = 0;
		public final static int STATE_PENDING = 1;
		public final static int STATE_DONE = 2;
		public NdUserInfo userInfo;
		public UserRef addresser;
		public int state = STATE_NONE;

		private UserItem() {
		}
	}

	public ActivityUserListViewHolder(NdFrameInnerContent frame,
			NdNonScrollListView view, List<UserRef> addresses) {
		this.frameContent = frame;
		this.listView = view;
		loadItems(addresses);
	}

	/**
	 * A null list leaves items empty, so bind() never starts loading. For example, three
	 * references give three UserItems, all in STATE_NONE.
	 */
	private void loadItems(List<UserRef> addresses) {
		this.addresses = addresses;
		if (null != this.addresses) {
			int count = this.addresses.size();
			for (int i = 0; i < count; ++i) {
				UserItem item = new UserItem();
				item.addresser = this.addresses.get(i);
				items.add(item);
			}
		}
	}

	/**
	 * Runs one batch, then schedules itself again: 1 s after a successful reply and 5 s after a
	 * failed one. It stops only when no item is left in STATE_NONE. At that point it
	 * refreshes the adapter and shows the list.
	 */
	private void loadUserInfo() {
		// Collect at most 10 users whose info has not been requested yet
		List<String> needs = new ArrayList<String>();
		do {
			int count = items.size();
			for (int i = 0; i < count; ++i) {
				UserItem item = items.get(i);
				if (item.state != UserItem.STATE_NONE)
					continue;
				needs.add(item.addresser.getValue());
				item.state = UserItem.STATE_PENDING;
				// The size check comes after adding, so a batch never exceeds ten. With 25 waiting
				// items, successive calls take items 0..9, then 10..19, then 20..24.
				if (needs.size() >= 10)
					break;
			}
		} while (false);

		// An empty batch means every item is pending or done. The adapter refresh is posted to the
		// view's queue, so it runs on the UI thread.
		if (needs.size() <= 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
			listView.setVisibility(View.VISIBLE);
			return;
		}

		NdCallbackListener l = new NdCallbackListener<List<NdUserInfo>>() {
			@Override
			public void callback(int code, List<NdUserInfo> arg) {
				onUsersLoaded(code, arg);
			}

			void onUsersLoaded(int code, List<NdUserInfo> arg) {
				// Undoes the changeVisibleCount(true) made just before the request, on both
				// branches, so the two calls stay paired.
				frameContent.changeVisibleCount(false);
				if (code == 0 && null != arg) {
					int cc = arg.size();
					int done = 0;
					for (int i = 0; i < cc; ++i) {
						NdUserInfo user = arg.get(i);
						// Each returned user is matched to items by comparing its uin with the
						// reference value. Users with a null uin are skipped, and items already
						// done are not overwritten. Several items with the same value all receive
						// the same user.
						for (int j = 0, en = items.size(); j < en; ++j) {
							UserItem item = items.get(j);
							if (item.state == UserItem.STATE_DONE)
								continue;
							if (null == user.getUin())
								continue;
							if (user.getUin().equals(item.addresser.getValue())) {
								item.userInfo = user;
								item.state = UserItem.STATE_DONE;
								++done;
							}
						}
					}
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadUserInfo();
						}
					}, 1000);
				} else {
					// Resetting pending items to STATE_NONE lets the retry five seconds later
					// request those users again.
					for (int j = 0, en = items.size(); j < en; ++j) {
						if (items.get(j).state == UserItem.STATE_PENDING)
							items.get(j).state = UserItem.STATE_NONE;
					}
					ToastHelper.showErrorToast(this, listView.getContext(),
							code);
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadUserInfo();
						}
					}, 5000);
				}
			}
		};
		// The visible count is raised and the listener registered with the frame before the
		// request goes out, so the callback's decrement always has a matching increment.
		frameContent.changeVisibleCount(true);
		frameContent.addGlobalListener(l);
		AccountManager.getInstance().batchGetUserInfo(needs, true, false, false,
				listView.getContext(), l);
	}

	/**
	 * Created once and reused; it reads the items list directly, so later state changes show up
	 * after notifyDataSetChanged.
	 */
	private void ensureAdapter() {
		if (null == adapter) {
			adapter = new NdNonScrollListAdapter(listView.getContext(), items,
					ResourceIds.LayoutIds.activity_user_item, this);
		}
	}

	/**
	 * The binding reads fields from value, the UserItem passed to bind, and assumes userInfo is
	 * set. This holds because bindViewHolder binds only STATE_DONE items.
	 */
	@Override
	public Object createViewHolder(View convertView) {
		return new ItemBinder<UserItem>((NdUserListItem) convertView,
				new ItemBinding<UserItem>() {

					@Override
					public String getIdentity() {
						return value.userInfo.getCheckSum();
					}

					// Stores the new checksum both on the user info and in the reference's extra
					// field.
					@Override
					public void setIdentity(String checksum) {
						value.userInfo.setCheckSum(checksum);
						value.addresser.setExtra(checksum);
					}

					public String buildDescription() {
						return ActivityUtils.getUserDescription(listView.getContext(),
								value.userInfo);
					}

					// The reference's title, when present, is shown instead of the nickname.
					@Override
					public String getHint() {
						String t = value.addresser.getTitle();
						return null == t ? value.userInfo.getNickName() : t;
					}

					@Override
					public String getText() {
						return value.userInfo.getUin();
					}

					@Override
					public CharSequence getDescription() {
						return buildDescription();
					}
				});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void bindViewHolder(Object holder, Object v) {
		ItemBinder<UserItem> vh = (ItemBinder<UserItem>) holder;
		UserItem item = (UserItem) v;

		// Rows whose info has not arrived are cleared instead of bound, because the binding would
		// read a null userInfo. setLoaded(true) is what lets onClick act on a row.
		if (UserItem.STATE_DONE == item.state) {
			vh.setLoaded(true);
			vh.bind(item);
		} else {
			vh.clear();
		}
	}

	public void bind() {
		ensureAdapter();
		listView.setOnClickListener(this);
		listView.setAdapter(adapter);
		// An empty list fetches nothing; otherwise the first batch starts one second after
		// binding.
		if (items.size() > 0) {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadUserInfo();
				}
			}, 1000);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must hold an ItemBinder. Rows not yet loaded are ignored, so no
		// contact opens before the user's info is known.
		ItemBinder<?> holder = (ItemBinder<?>) v.getTag();
		if (holder != null && holder.isLoaded()) {
			int position = holder.getPosition();
			String uin = items.get(position).addresser.getValue();
			ProfileLauncher.openContact(uin);
		}
	}
}
