/*
 * Shows a scrolling menu of four rows that open the stranger list, one of two DynamicNavigator
 * views, or the advanced search page. onViewCreated finds each row in the inflated layout, sets
 * its title, makes this page its click listener and tags it with a row constant. onClick then
 * switches on that tag to choose the action. The rows only respond after onViewCreated has run on
 * the view that createContentView inflated.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.widget.NdCategoryItem;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class CategoryMenuContent extends NdFrameInnerContent implements View.OnClickListener {
	
	/**
	 * Row tags that onClick matches against the tag set on each row, so every value must stay
	 * distinct.
	 */
	private static final int ITEM_FIRST = 0;
	private static final int ITEM_SECOND = 1;
	private static final int ITEM_THIRD = 2;
	private static final int ITEM_FOURTH = 3;
	
	/**
	 * Assigned in onViewCreated and null before it runs.
	 */
	private NdCategoryItem firstItem, secondItem, thirdItem, fourthItem;
	
	public  CategoryMenuContent(Context context) {
		super(context);
	}
	
	public CategoryMenuContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	private void openStrangerList() {
		StrangerListContent.requestStrangerList();
	}
	
	private void openDynamicList(){
		DynamicNavigator.open(0);
	}
	
	private void openDynamicDetail(){
		DynamicNavigator.open(1);
	}
	
	private void openOtherList(){
		AdvancedSearchPage.openAdvancedSearch();
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		View view = inflater.inflate(ResourceIds.layout.category_menu, null);
		return view;
	}

	/**
	 * Sets the base-class display flags: the title comes from category_title, there is no panel,
	 * and useScrollView is true, unlike the list pages, which set it false.
	 */
	@Override
	protected void onPrepare() {
		Context context = super.getContext();

		needsRefresh = true;
		needsReload = true;

		titleText = context.getString(ResourceIds.string.category_title);

		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = true;

		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View view) {
		// Each row must exist in category_menu under its id; if one is missing, findViewById
		// returns null and the titleView call throws.
		firstItem = (NdCategoryItem) view.findViewById(ResourceIds.id.category_stranger_list);
		firstItem.titleView.setText(ResourceIds.string.stranger_list_title);
		firstItem.setOnClickListener(this);
		firstItem.setTag(ITEM_FIRST);
		
		secondItem = (NdCategoryItem) view.findViewById(ResourceIds.id.category_dynamic_list);
		secondItem.titleView.setText(ResourceIds.string.dynamic_list_title);
		secondItem.setOnClickListener(this);
		secondItem.setTag(ITEM_SECOND);
		
		thirdItem = (NdCategoryItem) view.findViewById(ResourceIds.id.category_dynamic_detail);
		thirdItem.titleView.setText(ResourceIds.string.dynamic_detail_title);
		thirdItem.setOnClickListener(this);
		thirdItem.setTag(ITEM_THIRD);
		
		fourthItem = (NdCategoryItem) view.findViewById(ResourceIds.id.category_stranger_search);
		fourthItem.titleView.setText(ResourceIds.string.stranger_search_title);
		fourthItem.setOnClickListener(this);
		fourthItem.setTag(ITEM_FOURTH);
	}

	/**
	 * Loading has no work to do here; the rows are fixed and are set up in onViewCreated.
	 */
	@Override
	protected void onLoad(boolean reload, int errcode) {
	}

	@Override
	public void onClick(View v) {
		// Every row gets an Integer tag in onViewCreated; a view with no tag would fail to unbox here.
		Integer tagValue = (Integer) v.getTag();

		// A tag outside 0 to 3 falls to default, and the click does nothing.
		switch (tagValue) {
		case ITEM_FIRST:
			openStrangerList();
			break;

		case ITEM_SECOND:
			openDynamicList();
			break;
			
		case ITEM_THIRD:
			openDynamicDetail();
			break;
			
		case ITEM_FOURTH:
			openOtherList();
			break;
		default:
			break;
		}
	}
}
