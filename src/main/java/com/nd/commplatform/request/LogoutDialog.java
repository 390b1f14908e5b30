package com.nd.commplatform.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks before logging out from the profile page; a yes logs out and closes the platform screens.
 */
public class LogoutDialog {
	public static void show() {
		final Activity activity = ControlCenterManager.getActivity();
		if (activity == null) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(ResourceIds.StringIds.logoutConfirm)
				.setPositiveButton(ResourceIds.StringIds.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PlatformFacade.getInstance().logout(0, activity);
						ControlCenterManager.resumeControlCenter();
					}
				})
				.setNegativeButton(ResourceIds.StringIds.cancel, null)
				.show();
	}
}
