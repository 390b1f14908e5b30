/*
 * Builds the exit prompt page shown inside the platform frame: a title, a back button, a
 * highlighted tips line, a contact-service link and an enter-platform link. The back button and
 * the hardware back key follow the same rule. If a payment is pending it is resumed through
 * BackHandler, and otherwise the control center is resumed. The contact link opens view 1107.
 * onPrepare turns off the frame's title, panel, scroll view, refresh and reload, so the layout
 * supplies everything visible.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

public class ExitPromptContent extends NdFrameInnerContent {
	protected View actionButton;
	
	public ExitPromptContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return (ViewGroup)(ViewGroup)inflater.inflate(ResourceIds.LayoutIds.exit_prompt, 
			null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = false;
		needsReload = false;
		titleText = null;
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = false;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		
		TextView mobileTextView = (TextView)view.findViewById(ResourceIds.ViewIds.prompt_title);
		mobileTextView.setText(getContext().getString(ResourceIds.StringIds.exit_prompt_title));
		// The shared left button is restyled and relabelled to act as the back action.
		actionButton = view.findViewById(ResourceIds.ViewIds.left_button);
		actionButton.setBackgroundResource(ResourceIds.DrawableIds.left_button_bg);
        ((Button)actionButton).setText(ResourceIds.StringIds.exit_prompt_back);
        actionButton.setOnClickListener(new BackClickListener());
        
        // GONE rather than INVISIBLE, so the unused right button takes no layout space.
        View sixView = view.findViewById(ResourceIds.ViewIds.right_button);
        sixView.setVisibility(View.GONE);
        
        //联系我们
		TextView userCenterTextView = (TextView)view.findViewById(ResourceIds.ViewIds.contact_service);
		userCenterTextView.setOnClickListener(new ServiceClickListener());
        		
		TextView toastTextView = (TextView)view.findViewById(ResourceIds.ViewIds.exit_prompt_tips);
		SpannableStringBuilder style = new SpannableStringBuilder(getContext().getString(ResourceIds.StringIds.exit_prompt_tips));
		// Colours characters 10 up to but not including 18 of the localized tips string. That
		// string must be at least 18 characters long or setSpan throws IndexOutOfBoundsException.
		// EXCLUSIVE_INCLUSIVE means text inserted at the span's end is coloured too, but text
		// inserted at its start is not.
		style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(ResourceIds.ColorIds.highlight_text)), 10, 18, 
			Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		toastTextView.setText(style);
		
		// Unlike the back button, entering the platform always resumes the control center, even
		// when a payment is pending.
		TextView tv = (TextView)view.findViewById(ResourceIds.ViewIds.enter_platform);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ControlCenterManager.resumeControlCenter();
				
			}
		});
	}

	@Override
	protected void onLoad(boolean success, int reason) {
	}
	
	/**
	 * Returning true for the back key consumes it, so the superclass never sees it; every other
	 * key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if (BackHandler.isPayPending()) {
				BackHandler.resumePendingPay();
			} else {
				ControlCenterManager.resumeControlCenter();
			}
			return true;
			default :
				return super.onKeyDown(keyCode, event);
		}
	}

	class BackClickListener implements OnClickListener {
		private BackClickListener() {
		}

		@Override
		public void onClick(View v) {
			if (BackHandler.isPayPending()) {
				BackHandler.resumePendingPay();
			} else {
				ControlCenterManager.resumeControlCenter();
			}
		}
	}
	
	class ServiceClickListener implements OnClickListener {
		private ServiceClickListener() {
		}

		@Override
		public void onClick(View v) {
			ControlCenterManager.showView(1107, null);
		}
	}
}
