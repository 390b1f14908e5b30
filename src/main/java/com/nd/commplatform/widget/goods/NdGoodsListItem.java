/*
 * Row view for a goods list. Once it is inflated from XML, it looks up its name, price and count
 * text views and its image and badge image views by ResourceIds and exposes them as public fields
 * for callers to fill.
 */
package com.nd.commplatform.widget.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdGoodsListItem extends RelativeLayout{

	public TextView nameView;
	public TextView priceView;
	public TextView countView;
	
	public ImageView imageView;
	public ImageView badgeView;
	
	public NdGoodsListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NdGoodsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * onFinishInflate runs only after XML inflation, so an instance built here in code keeps all
	 * view fields null.
	 */
	public NdGoodsListItem(Context context) {
		super(context);
	}

	
	private void bindViews() {
		// findViewById returns null for an id missing from the layout, and a view of another type
		// makes the cast fail.
		nameView 	= (TextView) findViewById(ResourceIds.ViewIds.goodsName);
		priceView	= (TextView) findViewById(ResourceIds.ViewIds.goodsPrice);
		countView	= (TextView) findViewById(ResourceIds.ViewIds.goodsCount);
		imageView	= (ImageView)findViewById(ResourceIds.ViewIds.goodsImage);
		badgeView   = (ImageView)findViewById(ResourceIds.ViewIds.goodsBadge);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
	
}
