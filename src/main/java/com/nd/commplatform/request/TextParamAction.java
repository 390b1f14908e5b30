/*
 * Tag action that passes the tag's first parameter to WebPayContent.sendOrderSerial. A tag with no
 * parameters does nothing on click.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

/**
 * 打开browser
 * 
 */
public class TextParamAction extends TagItem {

	private String param;

	public TextParamAction(TagPanel panel, NdTag tag) {
		super(panel, tag);
	}

	private void loadParam() {
		List<String> params = tag.getParams();
		if (params == null || params.size() < 1)
			return;

		// param is not reset between clicks, so a value loaded once stays set.
		param = params.get(0);
	}

	@Override
	public void onClick(final NdFrameInnerContent content) {
		loadParam();
		if (param == null)
			return;
		WebPayContent.sendOrderSerial(param);
	}

}
