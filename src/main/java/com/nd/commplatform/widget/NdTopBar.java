/*
 * Builds a top bar in code with a logo image fixed to the left and a button image on the right,
 * both vertically centred; tapping the right image calls ControlCenterManager.resumeControlCenter.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.ResourceIds;

public class NdTopBar extends RelativeLayout {
	private ImageView leftImage;
	private ImageView rightImage;

	public NdTopBar(Context context) {
		super(context);
		initViews();
	}

	public NdTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public NdTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		int bkId = ResourceIds.ColorIds.topBarBackground;
		setBackgroundResource(bkId);
		Context cx = super.getContext();

		leftImage = new ImageView(cx);
		leftImage.setImageResource(ResourceIds.DrawableIds.topBarLogo);
		// FIT_XY stretches the logo to the view's bounds without keeping its aspect ratio.
		leftImage.setScaleType(ImageView.ScaleType.FIT_XY);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);

		addView(leftImage, lp);

		rightImage = new ImageView(cx);

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);

		addView(rightImage, lp);

		// The right image has no image source; its look comes from this background drawable.
		rightImage.setBackgroundResource(ResourceIds.DrawableIds.topBarButton);
		rightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		rightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ControlCenterManager.resumeControlCenter();
			}
		});
	}
}
