/*
 * Shows a ListView of users from a list of UserRefs and fetches each user's profile on demand.
 * Each ref is wrapped in a UserItem whose state moves from empty to loading to loaded. getView
 * sends one AccountManager request per row the first time that row is drawn. The reply fills every
 * item with the returned uin and refreshes the adapter, so loaded rows get bound and become
 * clickable. bindView must be called after construction to create and attach the adapter.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * NdActivityUserList 动态用户列表对应的Adapter
 */
public class ActivityUserListAdapterHolder implements View.OnClickListener {

    private List<UserRef> users;
    private ListView listView;
    private ArrayAdapter<?> adapter;

    private static final String TAG = "NdActivityUserListViewHolder";
    private List<UserItem> items = new ArrayList<UserItem>();
    
    /**
     * Per-row load record: info is the source ref, and userInfo is set once state reaches
     * STATE_LOADED; the binder methods that read userInfo run only for loaded rows.
     */
    static class UserItem {
    	public static final int STATE_EMPTY = 0;
    	public static final int STATE_LOADING = 1;
    	public static final int STATE_LOADED = 2;
    	public NdUserInfo userInfo;
    	public UserRef info;
    	public int state = STATE_EMPTY; //1-loading, 2-loaded, 0-empty

    	private UserItem() {}
    }
    
    public ActivityUserListAdapterHolder(ListView listView, List<UserRef> users) {
    	this.listView = listView;
    	setUsers(users);
    }
    
    private UserItem getUserItem(int position) {
    	return items.get(position);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(UserItem item) {
        // On success, every item whose ref value equals the returned uin is marked loaded, so
        // duplicate refs share one reply. On failure a toast is shown and the item stays in
        // STATE_LOADING, a state that getView shows as loading without requesting again.
        AccountManager.getInstance()
        		.getUserInfo(item.info.getValue(), 1, listView.getContext(), 
        				new NdCallbackListener<NdUserInfo>() {

                @Override
                public void callback(int code, NdUserInfo payload) {
                    if (code == 0 && payload != null) {
                    	String uin = payload.getUin();
                		int size = items.size();
                		for (int i = 0; i < size; i++) {
                			UserItem item = items.get(i);
                			if (uin.equals(item.info.getValue())) {
                				item.userInfo = payload;
                				item.state = UserItem.STATE_LOADED;
                			}
                		}
                		adapter.notifyDataSetChanged();
                    } else {
                    	 ToastHelper.showErrorToast(this, listView.getContext(), code);
                         Log.d(TAG, "get user info fail.");
                    }
                }
        });
    }

    /** 设置用户列表 */
    private void setUsers(List<UserRef> users) {
        // Builds one UserItem per ref in order and keeps duplicates; a null list leaves items
        // empty, so the list shows no rows.
        this.users = users;
        if (this.users != null) {
        	for (int i = 0, size = this.users.size(); i < size; i++) {
        		UserItem item = new UserItem();
        		item.info = this.users.get(i);
        		items.add(item);
        	}
        }
    }    
    
    /**
     * 创建Adapter
     */
    private void createAdapter() {
        // Created once; rows come from items through getCount and getView rather than from the
        // ArrayAdapter's own storage.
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
                    // A new row gets an ItemBinder tag whose binding reads the UserItem later
                    // passed to bind; recycled rows reuse the same binder.
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = (NdUserListItem) inflater.inflate(ResourceIds.LayoutIds.userListItem, null);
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
								// Prefers the nickname from the source ref and falls back to the
								// fetched profile's nickname.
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

                    // convertView may be a recycled row from another position, so its click
                    // listener and loaded flag are cleared first; only the loaded branch restores
                    // them.
                    convertView.setOnClickListener(null);
                    ItemBinder itemBinder = (ItemBinder)convertView.getTag();
                    itemBinder.setPosition(position);
                    itemBinder.setLoaded(false);
                    UserItem item = getUserItem(position);
                    // The request is sent before the state becomes loading; later getView calls
                    // for this row then only show loading until the reply arrives.
                    if (item.state == UserItem.STATE_EMPTY) {
                    	loadUserInfo(items.get(position));
			    		itemBinder.showLoading();
			    		item.state = UserItem.STATE_LOADING;
			    	} else if (UserItem.STATE_LOADING == item.state) {
			    		itemBinder.showLoading();
			    	} else if (UserItem.STATE_LOADED == item.state) {
		        		itemBinder.setLoaded(true);
		        		itemBinder.bind(item);
		        		convertView.setOnClickListener(ActivityUserListAdapterHolder.this);
		        	}
                    return convertView;
                }
            };
        }
    }
    
    public void bindView() {
        createAdapter();
        listView.setAdapter(adapter);    	
    }

	@Override
	public void onClick(View v) {
		ItemBinder binder = (ItemBinder)v.getTag();
		if (binder != null && binder.isLoaded()) {
	        // Opens the contact for the row's ref value; rows that are still loading are ignored,
	        // because the listener and the loaded flag are set only for loaded rows.
	        ProfileLauncher.openContact(items.get(binder.getPosition()).info.getValue());
		}
	}
}
