package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdPermission;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The logged-in user's add-friend permission (view 1016): its choices stand in the order of
 * NdAddFriendPermission's values; read when the page loads, saved by the submit button.
 */
public class PermissionSettingsPage extends NdFrameInnerContent {
	private RadioGroup choices;
	private View submitButton;

	public PermissionSettingsPage(Context context) {
		super(context);
	}

	public static void show(Context context) {
		ControlCenterManager.launchControlCenter(context, 0, 1016, null);
	}

	private void save() {
		NdAddFriendPermission addFriend = new NdAddFriendPermission();
		addFriend.setCanAddFriend(choices.indexOfChild(choices.findViewById(choices.getCheckedRadioButtonId())));
		NdPermission permission = new NdPermission();
		permission.setAddFriendPermission(addFriend);
		submitButton.setEnabled(false);
		NdCallbackListener callback = new NdCallbackListener() {
			@Override
			public void callback(int status, Object data) {
				submitButton.setEnabled(true);
				changeVisibleCount(false);
				if (status == 0) {
					ToastHelper.showToast(getContext(), ResourceIds.StringIds.OPERATION_SUCCESS);
				} else {
					ToastHelper.showErrorToast(this, getContext(), status);
				}
			}
		};
		addGlobalListener(callback);
		changeVisibleCount(true);
		AccountManager.getInstance().setPermission(permission, getContext(), callback);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.permission_settings, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(ResourceIds.StringIds.permissionTitle);
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = false;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View view) {
		choices = (RadioGroup) view.findViewById(ResourceIds.id.mode_group);
		submitButton = view.findViewById(ResourceIds.ViewIds.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void onLoad(boolean reload, int flag) {
		if (reload) {
			NdCallbackListener<NdPermission> callback = new NdCallbackListener<NdPermission>() {
				@Override
				public void callback(int status, NdPermission permission) {
					changeVisibleCount(false);
					if (status == 0 && permission.getAddFriendPermission() != null) {
						((RadioButton) choices.getChildAt(permission.getAddFriendPermission().getCanAddFriend())).setChecked(true);
					} else {
						ToastHelper.showErrorToast(this, getContext(), status);
					}
				}
			};
			addGlobalListener(callback);
			changeVisibleCount(true);
			AccountManager.getInstance().queryAddFriendPermission(getContext(), callback);
		}
	}
}
