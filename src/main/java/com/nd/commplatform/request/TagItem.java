/*
 * Base for clickable tag entries: holds the tag and its panel, exposes the tag's display text and
 * command id, and leaves click handling to subclasses.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

public abstract class TagItem {
	protected NdTag tag;
	protected TagPanel panel;

	public TagItem(TagPanel panel, NdTag tag) {
		this.panel = panel;
		this.tag = tag;
	}
	
	public String getText() {
		return tag.getDisplayText();
	}
	
	public abstract void onClick(NdFrameInnerContent innerContent);

	public int getCmdId(){
		return this.tag.getCmdId();
	}
	
}
