/*
 * An AlertDialog whose content is a vertical container holding a 20-pixel blank strip above an
 * inflated choice layout. Four views in that layout send their taps to this dialog's onClick,
 * which passes the tapped view on to the single listener set from outside and then cancels the
 * dialog, so any tap closes it.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

class ActionChoiceDialog extends AlertDialog implements View.OnClickListener {
	private LinearLayout container;
	private View.OnClickListener clickListener;
	private LayoutInflater inflater;
	private Context context;
	
	public ActionChoiceDialog(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 创建外部容器
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// The first child is an empty LinearLayout that fills the width and is 20 pixels tall,
		// which adds spacing above the choices.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 20);
		container.addView(new LinearLayout(this.context), params);
		
		// 创建内容容器
		LinearLayout body = (LinearLayout) inflater.inflate(ResourceIds.layout.action_choice, null);
		body.findViewById(ResourceIds.id.choice_first).setOnClickListener(this);
		body.findViewById(ResourceIds.id.choice_second).setOnClickListener(this);
		body.findViewById(ResourceIds.id.choice_third).setOnClickListener(this);
		// choice_extra is forced visible here, whatever its layout default, so all four entries
		// are shown and tappable.
		View separator = body.findViewById(ResourceIds.id.choice_extra);
		separator.setVisibility(View.VISIBLE);
		separator.setOnClickListener(this);
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		container.addView(body, params);
		
		setView(container);
	}
	
	/**
	 * Only one listener is held: a later call replaces the earlier one, and null means a tap only
	 * cancels the dialog.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		// The listener runs before cancel(), so it still sees the dialog showing; a null listener
		// is skipped but the dialog still closes.
		if (clickListener != null) clickListener.onClick(v);
		cancel();
	}
}
