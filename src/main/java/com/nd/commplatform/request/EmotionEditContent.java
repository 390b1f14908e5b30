/*
 * Edits the user's mood text. onViewCreated fills a 30-character input from the cached user info,
 * and the panel button built in onPrepare submits it. While a submit is pending, the button is
 * disabled and the busy count is raised; the callback reverses both. On success it updates the
 * cached user info and refreshes the view, and on failure it shows an error toast.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class EmotionEditContent extends NdFrameInnerContent {
	private EditText emotionInput;
	private NdCallbackListener responseListener;

	public EmotionEditContent(Context context) {
		super(context);
	}
	
	/**
	 * Opens view 102 with no arguments.
	 */
	public static void openEditor() {
		ControlCenterManager.showView(102, null);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.layout.emotion_edit, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(ResourceIds.string.emotion_title);
		hasPanel = true;
		text = getContext().getString(ResourceIds.string.emotion_submit);
		
		clickListener = new View.OnClickListener() {
			public void onClick(final View view) {
				// Disabling the button blocks repeat submits until the callback; it is re-enabled
				// whatever the outcome.
				view.setEnabled(false);
				changeVisibleCount(true);
				// The text is captured at click time, so the cached emotion matches what was sent
				// even if the field is edited before the reply.
				final String emotion = emotionInput.getText().toString();
				responseListener = new NdCallbackListener() {
					@Override
					public void callback(int responseCode, Object object) {
						view.setEnabled(true);
						changeVisibleCount(false);
						if (responseCode == 0) {
							ToastHelper.showToast(getContext(), ResourceIds.string.emotion_saved);
							UserManager.getInstance().getUserInfo().setEmotion(emotion);
							ControlCenterManager.refreshView((MessageBundle) null);
						} else {
							ToastHelper.showErrorToast(this, getContext(), responseCode);
						}
					}
				};
				addListener(0, responseListener);
				AccountManager.getInstance().getEmotion(emotion, getContext(), responseListener);
			}
		};
		
		showTitle = true;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View view) {
		emotionInput = (EditText) findViewById(ResourceIds.id.emotion_input);
		emotionInput.setHint(ResourceIds.string.emotion_hint);
		emotionInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
		NdUserInfo userInfo = UserManager.getInstance().getUserInfo();
		// When no user info is cached, the field is left unchanged.
		if (userInfo != null) {
			// A null or whitespace-only emotion leaves the field empty; "  " shows as blank.
			if(userInfo.getEmotion() != null && !userInfo.getEmotion().trim().equals("".trim())){
				emotionInput.setText(userInfo.getEmotion());
			} else {
				emotionInput.setText("");
			}
		}
	}

	@Override
	protected void onLoad(boolean refreshing, int force) {
		
	}
}
