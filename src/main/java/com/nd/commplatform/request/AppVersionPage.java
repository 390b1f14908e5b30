/*
 * Shows the installed app's icon, name and version code, then fetches the newest version and the
 * merchant text from AccountManager and, when the server reports a newer version, fills in its
 * details and enables the outer panel, whose button opens a confirm dialog that starts the APK
 * download. onPrepare sets the frame flags and the button listener, onViewCreated binds the views,
 * and onLoad reads the package info before calling requestVersionInfo. onViewCreated must run
 * before onLoad and before any callback arrives, since those steps write to the bound views
 * without null checks.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppServProInfo;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AppVersionPage extends NdFrameInnerContent {
	
	public AppVersionPage(Context context) {
		super(context);
	}

	private int versionCode;
	private String newVersion;
	
	private TextView statusText, appNameText, versionText, sizeText, updateHintText, merchantText;
	private ImageView appIcon;
	
	private NdNewAppVersionInfo latestVersionInfo;
	
	/**
	 * Asks ControlCenterManager to show view 1120 with no message bundle.
	 */
	public static void openVersionPage() {
		ControlCenterManager.showView(1120, null);
	}
	
	/**
	 * Starts two requests, each bracketed by changeVisibleCount(true) before the call and
	 * changeVisibleCount(false) at the top of its callback, so the count is back where it started
	 * once both have answered.
	 */
	private void requestVersionInfo() {
		NdCallbackListener callback = new NdCallbackListener() {
			public void handleResult(int retCode, NdNewAppVersionInfo newVersionInfo) {
				// Decrements first, so the count is balanced on the error path as well as on
				// success.
				changeVisibleCount(false);
				
				// statusText was hidden in onViewCreated; it becomes visible on any answer, but
				// gets text only when a newer version is found.
				statusText.setVisibility(View.VISIBLE);
				if (retCode == 0 && newVersionInfo != null) {
					latestVersionInfo = newVersionInfo;
					// A null version from the server leaves newVersion at its previous value.
					if (newVersionInfo.getNewVersion() != null) {
						newVersion = newVersionInfo.getNewVersion();
					}
					// E.g. installed versionCode 12 and newVersion "13" gives 13.0 > 12, so the
					// fields are filled; "12" gives false and the page keeps the installed
					// details.
					if (hasNewVersion()) {
						appNameText.setText(newVersionInfo.getAppName());
						statusText.setText(getContext().getString(ResourceIds.StringIds.new_version_found));
						versionText.setText(getContext().getString(ResourceIds.StringIds.version_format, newVersionInfo.getNewVersion()));
						
						final String sizeStr = ActivityUtils.formatFileSize(newVersionInfo.getSoftSize());
						sizeText.setText(getContext().getString(ResourceIds.StringIds.package_size_format, sizeStr));
						sizeText.setVisibility(View.VISIBLE);
						
						// The large-download hint needs both conditions: no Wi-Fi and a size over
						// the limit.
						if (!ActivityUtils.isWifiConnected(getContext())) {
							if (ActivityUtils.isSizeOutOfLimit(newVersionInfo.getSoftSize())) {
								updateHintText.setText(ResourceIds.StringIds.large_download_hint);
								updateHintText.setVisibility(View.VISIBLE);
							}
						}
						
						// hasPanel, false from onPrepare, turns on only here, when a newer version
						// exists; notifyOuterShow is called after it.
						hasPanel = true;
						notifyOuterShow();
					}
				} else {
					// Shown when retCode is nonzero or the result is null.
					ToastHelper.showErrorToast(this, getContext(), retCode);
				}
			}
			
			@Override
			public void callback(int retCode, Object object) {
				// object must be an NdNewAppVersionInfo or null, or the cast throws
				// ClassCastException.
				handleResult(retCode, (NdNewAppVersionInfo)object);
			}
		};
		changeVisibleCount(true);
		addGlobalListener(callback);
		AccountManager.getInstance().checkNewVersion(getContext(), callback);
		
		// Reusing the local only changes the variable; the first listener is already registered
		// and passed to checkNewVersion.
		callback = new NdCallbackListener() {
			public void handleResult(int retCode, NdAppServProInfo appInfo) {
				changeVisibleCount(false);
				if (retCode == 0 && appInfo != null) {
					// The merchant text is set only on success; on failure it keeps the layout's
					// default.
					merchantText.setText(getContext().getString(ResourceIds.StringIds.merchant_format, appInfo.getMerchant()));
				} else {
					ToastHelper.showErrorToast(this, getContext(), retCode);
				}
			}
			
			@Override
			public void callback(int retCode, Object object) {
				handleResult(retCode, (NdAppServProInfo) object);
			}
		};
		changeVisibleCount(true);
		addGlobalListener(callback);
		AccountManager.getInstance().getAppServProInfo(getContext(), callback);
	}
	
	// Compares the server's version against the installed versionCode.
	private boolean hasNewVersion() {
		// Double.parseDouble throws NumberFormatException for a version string that is not a
		// number, such as "1.2.3".
		return newVersion != null && Double.parseDouble(newVersion)> versionCode;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.app_version_page, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(ResourceIds.StringIds.version_page_title);
		hasPanel = false;
		text = getContext().getString(ResourceIds.StringIds.update_button_text);
		// Reads latestVersionInfo at click time; it stays null until a successful response, and
		// showUpdateDialog then returns without a dialog.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUpdateDialog(latestVersionInfo);
			}
		};
		showTitle = false;
		useScrollView = true;
	}
	
	@Override
	protected void onViewCreated(View view) {
		statusText = (TextView) findViewById(ResourceIds.ViewIds.version_status);
		// INVISIBLE rather than GONE keeps the status line's space in the layout while the request
		// is pending.
		statusText.setVisibility(View.INVISIBLE);
		appNameText = (TextView) findViewById(ResourceIds.ViewIds.app_name);
		versionText = (TextView) findViewById(ResourceIds.ViewIds.app_version);
		sizeText = (TextView) findViewById(ResourceIds.ViewIds.package_size);
		updateHintText = (TextView) findViewById(ResourceIds.ViewIds.update_hint);
		appIcon = (ImageView) findViewById(ResourceIds.ViewIds.app_icon);
		merchantText = (TextView) findViewById(ResourceIds.ViewIds.merchant);
	}
	
	@Override
	protected void onLoad(boolean reloadData, int payType) {
		if (reloadData) {
			try {
				PackageInfo packageInfo = getContext().getPackageManager()
						.getPackageInfo(getContext().getPackageName(), 0);
				// Stored for hasNewVersion and set before requestVersionInfo runs; if the package
				// is not found, versionCode keeps its earlier value, 0 at first, and the request
				// still goes out.
				versionCode = packageInfo.versionCode;
				String versionNumStr = String.valueOf(versionCode);
				Drawable appIcon = packageInfo.applicationInfo
						.loadIcon(getContext().getPackageManager());
				if (appIcon != null) {
					// The field this.appIcon is the ImageView; the local appIcon holds the loaded
					// Drawable.
					this.appIcon.setImageDrawable(appIcon);
				}
				appNameText.setText(packageInfo.applicationInfo.loadLabel(getContext().getPackageManager()));
				versionText.setText(getContext().getString(ResourceIds.StringIds.version_format, versionNumStr));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			requestVersionInfo();
		}
	}
	
	private void showUpdateDialog(final NdNewAppVersionInfo info) {
		if (info == null)
			return;

		final Context context = getContext();
		info.getNewVersion();
		ActivityUtils.formatFileSize(info.getSoftSize());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(ResourceIds.StringIds.update_dialog_title);
		builder.setMessage(context.getString(ResourceIds.StringIds.update_dialog_message));
		builder.setPositiveButton(ResourceIds.StringIds.update_dialog_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the new version's URL, name, version and size to ApkDownloader
						// with the dialog's context.
						ApkDownloader.download(info.getNewVersionUrl(), info
								.getAppName(), info.getNewVersion(), info
								.getSoftSize(), context);
						// After 1000 ms, posted on this view, it shows the download-started toast
						// and reveals updateHintText.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								ToastHelper.showToast(context,
										context.getString(ResourceIds.StringIds.download_started));
								updateHintText.setVisibility(View.VISIBLE);
							}
						}, 1000);
					}
				});

		// Cancel only closes the dialog.
		builder.setNegativeButton(ResourceIds.StringIds.update_dialog_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.show();
	}
}
