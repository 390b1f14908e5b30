/*
 * Shows the users referenced by a user activity item in a ListView under a header that describes
 * the activity, and loads their profiles in batches. Refs are deduplicated by uin into UserItems.
 * bindView adds the header before setting the adapter, because older ListView versions accept
 * header views only before an adapter is set. The first row drawn in the empty state starts
 * loadUserInfos, which fetches up to 10 not-loaded uins at a time and, after each successful
 * reply, waits one second before the next batch. The idle flag keeps at most one batch in flight,
 * and missingUins stops uins that a reply left out from being requested again.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * NdActivityUserList 动态用户列表对应的Adapter
 */
public class ActivityUserListPresenter implements View.OnClickListener {

    private List<UserRef> users;
    private ListView listView;
    private ArrayAdapter<?> adapter;

    private static final String TAG = "NdActivityUserListViewHolder";
    private List<UserItem> items = new ArrayList<UserItem>();
    
    static class UserItem {
    	public static final int STATE_EMPTY = 0;
    	public static final int STATE_LOADING = 1;
    	public static final int STATE_LOADED = 2;
    	public NdUserInfo userInfo;
    	public UserRef info;
    	public int state = STATE_EMPTY; //1-loading, 2-loaded, 0-empty

    	private UserItem() {}
    }
    
    private UserActivityItem source;
    private NdFrameInnerContent frame;
    public ActivityUserListPresenter(NdFrameInnerContent frame,
    		ListView listView, UserActivityItem source) {
    	this.frame = frame;
    	this.source = source;
    	this.listView = listView;
    	List<UserRef> users = this.source.getAddresses();
    	initItems(users);
    }
    
    private UserItem getUserItem(int position) {
    	return items.get(position);
    }

    /** 设置用户列表，按uin去重 */
    private void initItems(List<UserRef> users) {
    	// Keeps the first ref for each uin and drops later ones; users must be non-null because
    	// the loop iterates it. Example: refs [u1, u2, u1] give items [u1, u2].
    	List<String> uinList = new ArrayList<String>();
    	this.users = new ArrayList<UserRef>();
        for (UserRef userRef : users) {
        	String uinTmp = userRef.getValue();
        	if (!uinList.contains(uinTmp)) {
        		this.users.add(userRef);
        		uinList.add(uinTmp);
        	}
        }
        if (this.users != null) {
        	for (int i = 0, size = this.users.size(); i < size; i++) {
        		UserItem item = new UserItem();
        		item.info = this.users.get(i);
        		items.add(item);
        	}
        }
    }

	private ActivityDescriptionPresenter headerPresenter;
	private NdActivityDescriptionExtView headerView;
	
	/**
	 * The header shows the source item's title as its title and its subtitle as its content; for
	 * items built by ActivityHelper these are the joined tag text and the send time. It is added
	 * as not selectable, so clicks reach only the user rows.
	 */
	private void addHeader() {
		headerView = (NdActivityDescriptionExtView)LayoutInflater.from(listView.getContext()).inflate(ResourceIds.LayoutIds.activityDescriptionExt, null);
		headerView.setBackgroundResource(ResourceIds.DrawableIds.headerBackground);
		headerView.setPadding(5, 5, 7, 5);
		headerPresenter = new ActivityDescriptionPresenter(headerView, new ActivityModel<ActivityItem>(source) {

			@Override
			protected String getTitle() {
				return value.getTitle();
			}

			@Override
			protected String getContent() {
				return value.getSubtitle();
			}
		});
		headerPresenter.bind();
		listView.addHeaderView(headerView, null, false);
	}
    
    private void createAdapter() {
        if (adapter == null) {
            adapter = new ArrayAdapter<Object>(listView.getContext(), 0, 0) {

                @Override
                public int getCount() {
                    return items != null ? items.size() : 0;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }
                
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                	Context context = listView.getContext();
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = (NdUserListItem) inflater.inflate(ResourceIds.LayoutIds.userListItem, null);
                        convertView.setBackgroundResource(ResourceIds.DrawableIds.listItemBackground);
                    	convertView.setTag(new ItemBinder((NdUserListItem)convertView,
                    			new ItemBinding<UserItem>() {
							@Override
							public String getIdentity() {
								return ((UserItem) value).userInfo.getCheckSum();
							}

							@Override
							public void setIdentity(String checksum) {
								((UserItem) value).userInfo.setCheckSum(checksum);
								((UserItem) value).info.setExtra(checksum);
							}

							public String getUserDescription() {
								return ActivityUtils.getUserDescription(listView.getContext(),
										((UserItem) value).userInfo);
							}

							@Override
							public String getHint() {
								String nickName = ((UserItem) value).info.getTitle();
								if (nickName == null) {
									nickName = ((UserItem) value).userInfo.getNickName();
								}
								return nickName;									
							}

							@Override
							public String getText() {
								return ((UserItem) value).userInfo.getUin();
							}

							@Override
							public CharSequence getDescription() {
								return getUserDescription();
							}	                    		
                    	}));
                    }

                    convertView.setOnClickListener(null);
                    ItemBinder itemBinder = (ItemBinder)convertView.getTag();
                    itemBinder.setPosition(position);
                    itemBinder.setLoaded(false);
                    UserItem item = getUserItem(position);
                    // The state becomes loading before loadUserInfos runs. If a batch is already
                    // in flight, loadUserInfos returns at once, and a later batch still picks this
                    // row up because the batch loop takes any row that is not loaded.
                    if (item.state == UserItem.STATE_EMPTY) {
                    	item.state = UserItem.STATE_LOADING;
                    	loadUserInfos();
			    		itemBinder.showLoading();
			    	} else if (UserItem.STATE_LOADING == item.state) {
			    		itemBinder.showLoading();
			    	} else if (UserItem.STATE_LOADED == item.state) {
		        		itemBinder.setLoaded(true);
		        		itemBinder.bind(item);
		        		convertView.setOnClickListener(ActivityUserListPresenter.this);
		        	}
                    return convertView;
                }
            };
        }
    }
    
    /**
     * True when no batch request or delayed follow-up is pending; loadUserInfos clears it, and
     * only an empty batch or the delayed runnable sets it again.
     */
    private boolean idle = true;
    /** uins that a successful reply did not return; they are not requested again */
    private List<String> missingUins = new ArrayList<String>();
    /**
     * 加载用户信息，每批最多10个，一批完成后1秒再加载下一批
     */
    private void loadUserInfos() {
    	if (idle) {
    		idle = false;
    	} else {
    		return;
    	}
    	// Example: 25 unloaded uins with none missing are fetched as 10, then 10, then 5, with a
    	// one-second pause after each reply, and a fourth call finds none and goes idle.
    	final List<String> uins = new ArrayList<String>();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			UserItem item = items.get(i);
			if (item.state != UserItem.STATE_LOADED && !missingUins.contains(item.info.getValue())) {
				// Takes at most 10 uins not yet loaded, in list order; rows that are loading but
				// not loaded are requested again, unless a reply has already left them out.
				if (uins.size() < 10) {
					uins.add(item.info.getValue());
				} else {
					break;
				}
			}
		}
		// Nothing is left to fetch, so loading stops and the list is refreshed to redraw the last
		// changes.
		if (uins.size() <= 0) {
			idle = true;
			adapter.notifyDataSetChanged();
			return;
		}
		NdCallbackListener<List<NdUserInfo>> listener = new NdCallbackListener<List<NdUserInfo>>(){

                @Override
                public void callback(int code, List<NdUserInfo> payload) {
                    // Each returned profile is matched against every not-loaded item by uin, so
                    // one profile fills every ref with that uin; profiles with a null uin are
                    // skipped. countTmp counts the filled items and decides whether to refresh.
                    if (code == 0) {
                		if (payload != null) {
                			int count = payload.size();
                			int countTmp = 0;
                			for (int i = 0; i < count; i++) {
                				NdUserInfo userInfo = payload.get(i);
                				int size1 = items.size();
                				for (int j = 0; j < size1; j++) {
                					UserItem item = items.get(j);
		                			if (item.state != UserItem.STATE_LOADED) {
		                				String uinTmp = userInfo.getUin();
		                				if (uinTmp != null) {
		                					if (uinTmp.equals(item.info.getValue())) {
		                						item.userInfo = userInfo;
		                						item.state = UserItem.STATE_LOADED;
		                						countTmp++;
		                					}
		                				}
		                			}
		                		}
                			}
                			// Any uin from this batch that is still not loaded was absent from the
                			// reply and goes into missingUins, so later batches skip it and its
                			// row keeps showing loading.
                			for (int j = 0, size2 = items.size(); j < size2; j++) {
                				UserItem item = items.get(j);
                				if (item.state != UserItem.STATE_LOADED && uins.contains(item.info.getValue())) {
                					missingUins.add(item.info.getValue());
                				}
                			}
                			if (countTmp > 0) {
                				adapter.notifyDataSetChanged();
                			}
		                	// The next batch is scheduled on the list's thread one second later,
		                	// and idle is restored only there, so getView calls in the meantime
		                	// cannot start a parallel batch.
		                	listView.postDelayed(new Runnable(){
								@Override
								public void run() {
			                    	idle = true;
			                    	loadUserInfos();
								}
		                    }, 1000);
                		} else {
		                    // On a null payload or a nonzero code a toast is shown and idle stays
		                    // false, so this presenter starts no further batch.
		                    ToastHelper.showErrorToast(this, listView.getContext(), code);
                		}
                    } else {
                    	 ToastHelper.showErrorToast(this, listView.getContext(), code);
                    }
                }
        };
		frame.registerCallback(listener);
        AccountManager.getInstance()
        		.batchGetUserInfo(uins, true, false, false, listView.getContext(), listener);
    }
    
    public void bindView() {
    	addHeader();
        createAdapter();
        listView.setAdapter(adapter);    	
    }

	@Override
	public void onClick(View v) {
		// The binder's position comes from getView and indexes items directly; only loaded rows
		// carry this listener.
		ItemBinder binder = (ItemBinder)v.getTag();
		if (binder != null && binder.isLoaded()) {
	        ProfileLauncher.openContact(items.get(binder.getPosition()).info.getValue());
		}
	}
}
