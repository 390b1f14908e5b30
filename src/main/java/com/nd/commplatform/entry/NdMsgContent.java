/*
 * Stores a message text together with the tag list NdTag.parse builds from it.
 */
package com.nd.commplatform.entry;

import java.util.List;

public class NdMsgContent
{
	private String content;
	private List<NdTag> tags;
	
	public String getContent()
	{
		return content;
	}
	
	public List<NdTag> getTagList()
	{
		return tags;
	}
	
	public void setContent(String content)
	{
		this.content = content;
		// Tags are assigned only here, so getTagList returns null until setContent has run.
		tags = NdTag.parse(content);
	}
}
