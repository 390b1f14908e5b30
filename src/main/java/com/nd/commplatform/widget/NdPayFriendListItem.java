/*
 * Friend row for a payment list that makes the whole row Checkable by passing isChecked,
 * setChecked and toggle to an inner radio button, so a list choice mode can drive the radio state.
 * The radio starts unchecked after inflation, and the info text is kept on a single line.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdPayFriendListItem extends LinearLayout implements Checkable {

	public ImageView avatarView;
	public TextView nameView;
	public TextView infoView;
	private RadioButton checkBox;
	
	public NdPayFriendListItem(Context context) {
		super(context);
	}
	
	public NdPayFriendListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkBox = (RadioButton)findViewById(ResourceIds.ViewIds.payFriendRadio);
		// Inflation resets the radio, so a row never starts checked from layout state.
		checkBox.setChecked(false);
		avatarView = (ImageView)findViewById(ResourceIds.ViewIds.payFriendAvatar);
		nameView = (TextView)findViewById(ResourceIds.ViewIds.payFriendName);
		infoView = (TextView)findViewById(ResourceIds.ViewIds.payFriendInfo);
		// Line breaks in the info text are shown as spaces on one line.
		infoView.setTransformationMethod(
				SingleLineTransformationMethod.getInstance());
	}

	@Override
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	@Override
	public void toggle() {
		checkBox.toggle();
	}
}
