/*
 * Wraps one system message and turns its tags into display text and clickable actions.
 * rebuildActions joins the display text of every tag, including tags that yield no action, and
 * creates an action for each recognised command id. setContent replaces the message content,
 * clears the text and rebuilds. The remaining accessors forward to the message and its app info.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.entry.NdSysMsgInfo;
import com.nd.commplatform.entry.NdTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息面板
 * 
 */
public class TagPanel {

	/** 原始消息内容 */
	private NdSysMsgInfo info;

	/** 动作集合 */
	private List<TagItem> actions;

	/** 自定义文本 */
	private String text;

	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param info
	 *            消息
	 */
	public TagPanel(NdSysMsgInfo info, Context context) {
		this.info = info;
		this.context = context;
		rebuildActions();
	}

	/**
	 * Maps action tags by command id: 1 profile, 2 link, 4 text parameter, 101 by its first
	 * parameter (1 confirm, 2 message content), 102 reply and 103 combine. Any other id, or a tag
	 * that is not an action, gives null.
	 */
	private static TagItem createAction(TagPanel panel, NdTag taginfo) {

		if (taginfo.isAction()) {

			int cmdId = taginfo.getCmdId();
			switch (cmdId) {

			// 查看个人信息
			case 1: {
				return new ProfileAction(panel, taginfo);
			}

				// 打开子应用
			case 2: {
				return new TagLinkItem(panel, taginfo);
			}

				// 订单支付
			case 4: {
				return new TextParamAction(panel, taginfo);
			}

				// 静默确认
			case 101: {
				List<String> params = taginfo.getParams();
				if (params.size() <= 0) {
					return null;
				}
				String ac = params.get(0);
				// A non-numeric first parameter makes Integer.parseInt throw.
				int type = Integer.parseInt(ac);

				if (type == 1) {
					return new TagConfirmAction(panel, taginfo);
				} else if (type == 2) {
					return new MessageTagContent(panel, taginfo);
				} else {
					return null;
				}
			}

				// 静默回复
			case 102: {
				return new ReplyAction(panel, taginfo);
			}

				// 组合动作
			case 103: {
				return new TagCombineAction(panel, taginfo);
			}
			}
		}

		return null;
	}

	/**
	 * 供内部调用
	 */
	public String getAppName() {
		return info.getAppInfo().getAppName();
	}

	/**
	 * 供内部调用
	 */
	public void setCheckSum(String checkSum) {
		info.getAppInfo().setCheckSum(checkSum);
	}

	/**
	 * 供内部调用
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 供内部调用
	 */
	public void setContent(String content) {
		// Clearing text first lets rebuildActions recompute both text and actions from the new
		// content.
		text = null;
		info.getMsgContent().setContent(content);
		rebuildActions();
	}

	public boolean isStatus() {
		return info.isStatus();
	}

	public String getSendTime() {
		return info.getSendTime();
	}

	/**
	 * 标记为阅读
	 */
	public void markStatus() {
		info.setStatus(true);
	}

	/**
	 * 获取子应用id
	 */
	public String getAppId() {
		return String.valueOf(info.getAppInfo().getAppId());
	}

	/**
	 * 供内部调用
	 */
	public String getCheckSum() {
		return info.getAppInfo().getCheckSum();
	}

	public void rebuildActions() {
		if (actions != null) {
			actions.clear();
		}

		// Once text is set, a rebuild stops here with the old action list emptied.
		if (text != null) {
			return;
		}

		List<NdTag> tagList = info.getMsgContent().getTagList();
		StringBuilder sb = new StringBuilder();
		for (int i = 0, size = tagList.size(); i < size; ++i) {
			NdTag tag = tagList.get(i);

			sb.append(tag.getDisplayText());
			TagItem action = createAction(this, tag);
			if (action == null) {
				continue;
			}

			// The list is created lazily, so actions stays null when no tag yields an action, and
			// hasActions allows for that.
			if (actions == null) {
				actions = new ArrayList<TagItem>();
			}

			actions.add(action);
		}

		if (sb.length() > 0) {
			text = sb.toString();
		}

		// A message whose tags give no display text ends with text "", so getText returns ""
		// rather than null after a rebuild.
		if (text == null) {
			text = "";
		}

	}

	/**
	 * 供内部调用
	 */
	public String getText() {
		return text;
	}

	/**
	 * 供内部调用
	 */
	public List<TagItem> getActions() {
		return actions;
	}

	/**
	 * 供内部调用
	 */
	public List<NdTag> getTagList() {
		return info.getMsgContent().getTagList();
	}

	/**
	 * 供内部调用
	 */
	public boolean hasActions() {
		return (actions != null && actions.size() > 0) ? true : false;
	}

}
