/*
 * Pairs a description view with a model; bind writes the model's title and content into the view,
 * and subclasses extend bind to fill more of it.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;

public class ActivityDescriptionPresenter {
	protected NdActivityDescriptionExtView view;
	protected ActivityModel<?> model;
	
	public ActivityDescriptionPresenter(NdActivityDescriptionExtView view, ActivityModel<?> model) {
		this.view = view;
		this.model = model;
	}
	
	public void bind() {
		view.setTitle(model.getTitle());
		view.contentText.setText(model.getContent());
	}
}
