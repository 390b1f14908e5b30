/*
 * Builds a title bar in code: a left and a right button pinned to the edges and vertically
 * centred, and a single-line, end-ellipsized title centred in a wrapper layout that fills the
 * space between them. Callers such as NdPlatformPanelHelper set each button's visibility, text and
 * listener through setLeftButton and setRightButton, and the text through setTitle.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdTitleBar extends RelativeLayout {

	/**
	 * Margin in pixels between each button and its outer edge.
	 */
	private static final int MARGIN = 10;
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;

	public NdTitleBar(Context context) {
		super(context);
		initViews();
	}

	public NdTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public NdTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		setBackgroundResource(ResourceIds.DrawableIds.titleBarBackground);
		initLeftButton();
		initRightButton();
		// The title's RIGHT_OF and LEFT_OF rules refer to the ids the two button methods assign,
		// so those ids must stay set on the buttons.
		initTitle();
	}

	private static void configureButton(Button btn, boolean visibility,
			String text, OnClickListener l) {
		// A hidden button is INVISIBLE, not GONE, so it keeps its space and the title stays
		// between the button positions; its old text and listener are left in place.
		if (!visibility) {
			btn.setVisibility(View.INVISIBLE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setText(text);
			btn.setOnClickListener(l);
		}
	}

	private void initLeftButton() {
		Context cx = super.getContext();
		leftButton = new Button(cx);
		leftButton.setId(ResourceIds.ViewIds.titleBarLeftButton);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		lp.setMargins(MARGIN, 0, 0, 0);
		addView(leftButton, lp);
		// Size 16 is in scaled pixels, with white text over the left button background.
		leftButton.setTextSize(16);
		leftButton.setTextColor(0xffffffff);
		leftButton.setBackgroundResource(ResourceIds.DrawableIds.titleBarLeftButtonBackground);
		leftButton.setGravity(Gravity.CENTER);
	}

	private void initRightButton() {
		Context cx = super.getContext();
		rightButton = new Button(cx);
		rightButton.setId(ResourceIds.ViewIds.titleBarRightButton);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		lp.setMargins(0, 0, MARGIN, 0);
		addView(rightButton, lp);
		rightButton.setTextColor(0xffffffff);
		rightButton.setTextSize(16);
		rightButton.setBackgroundResource(ResourceIds.DrawableIds.titleBarRightButtonBackground);
	}

	private void initTitle() {
		Context cx = super.getContext();
		RelativeLayout layout = new RelativeLayout(cx);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The wrapper spans from the left button's right edge to the right button's left edge, so
		// a long title is ellipsized rather than running under the buttons.
		lp.addRule(RelativeLayout.RIGHT_OF, ResourceIds.ViewIds.titleBarLeftButton);
		lp.addRule(RelativeLayout.LEFT_OF, ResourceIds.ViewIds.titleBarRightButton);
		lp.addRule(CENTER_VERTICAL);
		addView(layout, lp);
		titleView = new TextView(cx);
		titleView.setId(ResourceIds.ViewIds.titleBarTitle);
		titleView.setSingleLine();
		// Line breaks in the title are shown as spaces.
		titleView.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		int resId = ResourceIds.StyleIds.titleBarTitleText;
		titleView.setTextAppearance(cx, resId);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Centred in the wrapper, so the title is centred between the buttons rather than across
		// the whole bar.
		lp.addRule(CENTER_IN_PARENT);
		layout.addView(titleView, lp);
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	public void setLeftButton(boolean visible, String text, OnClickListener l) {
		configureButton(leftButton, visible, text, l);
	}

	public void setRightButton(boolean visible, String text, OnClickListener l) {
		configureButton(rightButton, visible, text, l);
	}

}
