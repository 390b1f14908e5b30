/*
 * Shows the current user's friend list with a text box that filters it as the user types, and
 * opens a user's profile when a friend is tapped. Two boolean flags travel in a MessageBundle
 * under id 3014: the first decides whether the frame shows a panel button, the second whether the
 * page reloads, and onPrepare reads and then removes them. The friend panel reports the start and
 * end of loading through PanelStateListener, which disables and re-enables the input. A
 * friend-list listener registered with AccountManager feeds the panel its data.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.friend.NdFriendSectionPanel;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class FriendSearchPage extends NdFrameInnerContent implements NdFriendSectionPanel.PanelStateListener, NdFrameInnerContent.OnInvisibleListener
{
	private static final String KEY_FIRST_FLAG  = "key-1";
	private static final String KEY_SECOND_FLAG = "key-2";

	private EditText            searchInput;
	private NdFriendSectionPanel         friendPanel;

	private FriendListListener  friendListListener;

	public FriendSearchPage(Context context)
	{
		super(context);
	}

	public FriendSearchPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public static void openFriendSearch(Context context)
	{
		// Opening this way shows the panel button and sets the reload flag to false.
		MessageBundle pb = new MessageBundle(3014);
		pb.put(KEY_FIRST_FLAG, true);
		pb.put(KEY_SECOND_FLAG, false);
		ControlCenterManager.launchControlCenter(context, 1, 2, pb);
	}

	/**
	 * The parameter order differs from the keys: needNotify goes to the first flag, which controls
	 * the panel button, and open goes to the second, which controls reloading.
	 */
	public static void saveSearchFlags(boolean open, boolean needNotify)
	{
		MessageBundle pb = new MessageBundle(3014);
		pb.put(KEY_FIRST_FLAG, needNotify);
		pb.put(KEY_SECOND_FLAG, open);
		ControlCenterManager.showView(2, pb);
	}

	private void showFriends(ContactInfo[] friendInfos)
	{
		friendPanel.setData(friendInfos);
	}

	private boolean notifyOuterFrame(boolean canPop)
	{
		// Defaults to true when there is no bundle or no first flag in it.
		boolean showSearchButton = true;

		MessageBundle pb = ControlCenterManager.getCallback(3014);
		if (pb != null) {
			Boolean sb = (Boolean) pb.get(KEY_FIRST_FLAG);
			if (sb != null)
				showSearchButton = sb.booleanValue();
			if (canPop)
				ControlCenterManager.removeCallback(3014);
		}

		return showSearchButton;
	}

	private boolean readSecondFlag(boolean canPop)
	{
		// Defaults to false when there is no bundle or no second flag in it.
		boolean stubFlag = false;
		MessageBundle pb = ControlCenterManager.getCallback(3014);
		if (pb != null) {
			Boolean sb = (Boolean) pb.get(KEY_SECOND_FLAG);
			stubFlag = (sb != null) ? sb.booleanValue() : false;
			if (canPop)
				ControlCenterManager.removeCallback(3014);
		}

		return stubFlag;
	}

	@Override
	protected void onPrepare()
	{
		// The first read must not pop the bundle, because readSecondFlag reads the same bundle
		// afterward and removes it; popping here would make the second flag fall back to false.
		boolean showSearchButton = notifyOuterFrame(false);
		boolean flagOfSecond = readSecondFlag(true);
		Context context = super.getContext();

		needsRefresh = true;
		needsReload = flagOfSecond;
		titleText = context.getString(ResourceIds.StringIds.friend_search_title);
		if (showSearchButton) {
			hasPanel = true;
			text = context.getString(ResourceIds.StringIds.friend_search_panel_button);
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					ControlCenterManager.showView(3001, null);
				}
			};
		}
		else {
			hasPanel = false;
		}

		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected View createContentView(LayoutInflater inflater)
	{
		View contentView = inflater.inflate(ResourceIds.LayoutIds.friend_search_page, null, false);
		return contentView;
	}

	@Override
	protected void onViewCreated(View contentView)
	{
		searchInput = (EditText) contentView.findViewById(ResourceIds.ViewIds.search_input);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Typing is ignored while the input is disabled, which it is from the first load
				// until the panel reports onLoadFinished.
				if (searchInput.isEnabled())
					friendPanel.filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		friendPanel = (NdFriendSectionPanel) findViewById(ResourceIds.ViewIds.friend_panel);
		friendPanel.setItemClickListener(new NdFriendSectionPanel.ItemClickListener() {
			@Override
			public void onItemClick(ContactInfo friendInfo)
			{
				UserInfoPage.launchUserInfo(friendInfo.getUin());
			}
		});

		setBackgroundResource(ResourceIds.ColorIds.friend_search_background);
	}

	@Override
	protected void onLoad(boolean firstInit, int operator_type)
	{
		// Setup runs once: the input stays disabled until the panel signals its list is loaded,
		// and each friend-list change is copied into an array and handed to the panel.
		if (firstInit) {
			searchInput.setEnabled(false);
			friendPanel.setupList();
			friendListListener = new FriendListListener() {
				@Override
				public void onFriendsChanged(List<ContactInfo> friendInfoList)
				{
					ContactInfo[] friendInfos = new ContactInfo[friendInfoList.size()];
					friendInfoList.toArray(friendInfos);
					showFriends(friendInfos);
				}
			};
			friendPanel.setStateListener(this);
			AccountManager.getInstance().addFriendListener(friendListListener);

			setOnInvisibleListener(this);
		}

		// On every load the input loses focus and the soft keyboard is hidden.
		searchInput.clearFocus();
		ControlCenterManager.hideSoftKeyboard();
	}

	@Override
	public void onInvisible(int operator_type)
	{
		// The friend listener is removed only for operator type 1, so any other hide keeps it
		// registered; the panel is refreshed on every hide.
		if (friendListListener != null && 1 == operator_type)
		     AccountManager.getInstance().removeFriendListener(friendListListener);

		if(friendPanel != null){
		     friendPanel.refresh();
		}
	}

	@Override
	public void onLoadStarted()
	{
		searchInput.setEnabled(false);
	}

	@Override
	public void onLoadFinished()
	{
		searchInput.setEnabled(true);
	}
}
