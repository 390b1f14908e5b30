/*
 * Tag action that passes the tag's first parameter to ProfileLauncher.openContact when clicked.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

/**
 * 好友个人信息
 * 
 */
public class ProfileAction extends TagItem {

	private String param;

	public ProfileAction(TagPanel panel, NdTag tag) {
		super(panel, tag);
	}

	private void loadParam() {
		List<String> params = tag.getParams();
		if (params == null || params.size() < 1)
			return;

		param = params.get(0);
	}

	@Override
	public String getText() {
		String str = super.getText();
		// Wraps the inherited text in the view_profile format string as its argument.
		return panel.getContext().getString(ResourceIds.string.view_profile, str);
	}

	@Override
	public void onClick(final NdFrameInnerContent content) {
		loadParam();
		// A tag with no parameters leaves param null, so the click does nothing.
		if (param == null)
			return;
		ProfileLauncher.openContact(param);
	}

}
