/*
 * Tag entry for a link: the URL is read once at construction from the first tag parameter, the
 * text is wrapped in a localized link template, and a click passes the URL to AppKeyNotifier.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class TagLinkItem extends TagItem {
	private String url;
	
	public TagLinkItem(TagPanel panel, NdTag tag) {
		super(panel, tag);
		loadUrl();
	}
	
	private void loadUrl(){
		List<String> param = this.tag.getParams();
		if (param != null && param.size() >= 1) {
			url = param.get(0);
		}
	}
	
	@Override
	public String getText(){
		String text = super.getText();
		return panel.getContext().getString(ResourceIds.StringIds.tagLinkText, text);
	}
	
	@Override
	public void onClick(NdFrameInnerContent innerContent) {
		// Tags without parameters leave url null, so a click does nothing.
		if (url != null) {
			AppKeyNotifier.notifyAppKeyString(url);
		}
	}

}
