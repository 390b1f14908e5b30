/*
 * Holds a description view and its model, and bind copies the model's title into the view's title
 * and the model's content into the view's contentText.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;

/**
 * ActivityItem 的 View－ViewHolder模式的View Holder
 */
public class ActivityDescriptionHolder {
	protected NdActivityDescriptionExtView view;
	protected ActivityModel<?> model;
	
	public ActivityDescriptionHolder(NdActivityDescriptionExtView view, ActivityModel<?> model) {
		this.view = view;
		this.model = model;
	}
	
	public void bind() {
		view.setTitle(model.getTitle());
		view.contentText.setText(model.getContent());
	}
}
