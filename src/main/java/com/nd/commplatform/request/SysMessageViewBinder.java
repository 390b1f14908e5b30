/*
 * Fills the app header of a system-message screen: name, arrow, click handling and the app icon.
 * bindView sets the header up and starts an asynchronous icon request. A tap on the header calls
 * openAppDetail, which passes the message's app id to AppKeyNotifier.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.message.widget.NdSysMessageAppView;

public class SysMessageViewBinder implements View.OnClickListener {
	private NdSysMessageAppView appView;
	private TagPanel message;

	public SysMessageViewBinder(NdSysMessageAppView appView, TagPanel message) {
		this.appView = appView;
		this.message = message;
	}

	public void bind() {
		this.bindView();
	}

	/**
	 * 查看应用详情
	 */
	private void openAppDetail() {
		AppKeyNotifier.notifyAppKeyString(message.getAppId());
	}

	private void bindView() {
		appView.nameView.setText(message.getAppName());
		// App id "110000" gets no arrow and no click listener; any other id shows the arrow and
		// makes the header clickable.
		if ("110000".equals(message.getAppId())) {
			appView.arrowView.setVisibility(View.GONE);
		} else {
			appView.arrowView.setVisibility(View.VISIBLE);
			appView.setOnClickListener(this);
		}
		AccountManager accountManger = AccountManager.getInstance();
		NdCallbackListener<NdIcon> listener = new NdCallbackListener<NdIcon>() {
			@Override
			public void callback(int code, NdIcon data) {
				if (data != null) {
					Bitmap bitmap = data.getImg();
					if (bitmap != null) {
						// The returned checksum is saved on the message before the icon is shown.
						message.setCheckSum(data.getCheckSum());
						appView.iconView.setImageBitmap(bitmap);
					}
				}
			}
		};
		// The message's current checksum is sent exactly as stored.
		accountManger.loadAppIcon(message.getAppId(), message
				.getCheckSum(), 1, appView
				.getContext(), listener);
	}

	@Override
	public void onClick(View v) {
		openAppDetail();
	}
}
