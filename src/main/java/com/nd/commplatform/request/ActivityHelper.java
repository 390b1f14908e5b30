/*
 * Turns pages of DynamicInfo server records into ActivityItem pages, picks a renderer for each
 * item's type, and builds the ItemSource through which an item exposes its author and its
 * referenced users or groups. convertPage copies total count and pagination and converts each
 * record by type. Type 1 becomes a user item and types 10001, 10003, 10005, 10007 and 10009 become
 * group items; every other type becomes a plain item. All three kinds share the fields set by
 * fillCommon. convertInfo, renderItem and both ItemSource methods switch on the same type values,
 * so adding a type means updating each of these switches.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 除去渲染处理外的与动态模块原始数据有关的辅助类
 */
public class ActivityHelper {
	private static final String TAG = "NdActivityHelper";

	/**
	 * 封装一个数据源
	 */
	public static ItemSource<ActivityItem> createItemSource() {
		// Reads everything from its value. Identity, hint and text come from the author ref's
		// extra, title and value. getTitle returns the subtitle, which fillCommon sets to the send
		// time. getDescription returns the title, which fillCommon sets to the joined tag text.
		return new ItemSource<ActivityItem>() {
			@Override
			public String getIdentity() {
				// An value without an author yields a null checksum rather than failing.
				UserRef ref = value.getEntry();
				return ref != null ? ref.getExtra() : null;
			}

			@Override
			public void applyOption(ItemSource.ItemSourceEntry entry) {
				// Mirrors getOptions: the entry's label picks a ref by value, and the entry's
				// detail becomes that ref's extra. The casts hold for items built by convertInfo,
				// which makes a UserActivityItem for type 1 and a GroupActivityItem for the group
				// types. Plain types match no case and are left unchanged.
				switch (value.getType()) {
				case 1:
					UserActivityItem userItem = (UserActivityItem)value;
					List<UserRef> users = userItem.getAddresses();
					if (users != null) {
						// Only the first ref whose id matches is updated, because the loop breaks
						// on the first hit; entry.label must not be null.
						String uinTmp = entry.label;
						String checkSum = entry.detail;
						for (int i = 0, size = users.size(); i < size; i++) {
							UserRef ref = users.get(i);
							if (uinTmp.equals(ref.getValue())) {
								ref.setExtra(checkSum);
								break;
							}
						}
					}	
					break;
				case 10001:
				case 10003:
				case 10005:
				case 10007:
				case 10009:
					GroupActivityItem groupItem = (GroupActivityItem)value;
					List<ItemRef> groups = groupItem.getAddresses();
					if (groups != null) {
						String groupIdTmp = entry.label;
						String groupCheckSum = entry.detail;
						for (int i = 0, size = groups.size(); i < size; i++) {
							ItemRef ref = groups.get(i);
							if (groupIdTmp.equals(ref.getValue())) {
								ref.setExtra(groupCheckSum);
								break;
							}
						}
					}	
					break;
				}
			}

			@Override
			public void setIdentity(String source) {
				// Stores the checksum in the author ref's extra, the same slot that fillCommon
				// fills from DynamicInfo and getIdentity reads; it does nothing when there is no
				// author.
				UserRef ref = value.getEntry();
				if (ref != null) {
					ref.setExtra(source);
				}
			}

			@Override
			public String getTitle() {
				return value.getSubtitle();
			}

			@Override
			public String getHint() {
				UserRef ref = value.getEntry();
				return ref != null ? ref.getTitle() : null;
			}

			@Override
			public String getText() {
				UserRef ref = value.getEntry();
				return ref != null ? ref.getValue() : null;
			}

			@Override
			public CharSequence getDescription() {
				return value.getTitle();
			}

			@Override
			public ItemSource.ItemSourceEntry[] getOptions() {
				// Returns null for plain types or a null address list. Otherwise it returns one
				// entry per ref in list order, with label set to the ref value, detail to the ref
				// extra, and count to 0 for user refs or 1 for group refs. Example: a user item
				// with refs [u1, u2] gives two entries, both with count 0.
				ItemSource.ItemSourceEntry[] entries = null;
				switch (value.getType()) {
				case 1:
					UserActivityItem userItem = (UserActivityItem)value;
					List<UserRef> users = userItem.getAddresses();
					if (users != null) {
						int size = users.size();
						entries = new ItemSource.ItemSourceEntry[size];
						for (int i = 0; i < size; i++) {
							ItemSource.ItemSourceEntry entry = new ItemSource.ItemSourceEntry();
							UserRef ref = users.get(i);
							entry.count = 0;
							entry.label = ref.getValue();
							entry.detail = ref.getExtra();
							entries[i] = entry;
						}
					}
					break;
				case 10001:
				case 10003:
				case 10005:
				case 10007:
				case 10009:
					GroupActivityItem groupItem = (GroupActivityItem)value;
					List<ItemRef> groups = groupItem.getAddresses();
					if (groups != null) {
						int size = groups.size();
						entries = new ItemSource.ItemSourceEntry[size];
						for (int i = 0; i < size; i++) {
							ItemSource.ItemSourceEntry entry = new ItemSource.ItemSourceEntry();
							ItemRef ref = groups.get(i);
							entry.count = 1;
							entry.label = ref.getValue();
							entry.detail = ref.getExtra();
							entries[i] = entry;
						}
					}
					break;
				}
				return entries;
			}
		};
	}

	/**
	 * 转换业务数据实体为通用动态数据类型的实体
	 * @param info 业务数据
	 * @return 通用动态数据
	 */
	private static ActivityItem convertInfo(DynamicInfo info) {
		// Returns null only when info is null; every non-null record yields an item, because the
		// default case covers unknown types.
		ActivityItem item = null;
		if (info == null) {
		} else {
			switch (info.getType()) {
			case 1:
				item = createUserItem(info);
				break;
			case 2:
			case 3:
			case 10002:
			case 10004:
			case 10006:
			case 10008:
			case 10010:
				item = createPlainItem(info);
				break;
			case 10001:
			case 10003:
			case 10005:
			case 10007:
			case 10009:
				item = createGroupItem(info);
				break;
			default:
				//未知动态类型，按普通类型处理
				info.setType(16777215);
				item = createPlainItem(info);
				break;
			}
		}
		return item;
	}

	/**
	 * 转换业务数据为通用数据
	 * @param page 业务数据
	 * @return 通用数据
	 */
	public static NdPageList<ActivityItem> convertPage(NdPageList<DynamicInfo> page, Context context) {
		// A null page gives null. Total count and pagination are copied even when the record list
		// is null, and in that case no list is set on the result. Otherwise the converted items
		// keep source order.
		NdPageList<ActivityItem> items = null;
		if (page == null) {
		} else {
			items = new NdPageList<ActivityItem>();
			items.setTotalCount(page.getTotalCount());
			items.setPagination(page.getPagination());
			List<DynamicInfo> infos = page.getList();
			if (infos != null) {
				List<ActivityItem> list = new ArrayList<ActivityItem>();
				for (int i = 0, size = infos.size(); i < size; i++) {
					DynamicInfo info = infos.get(i);
					ActivityItem item = convertInfo(info);
					if (item != null) {
						list.add(item);
					} else {
						Log.d(TAG, "Activity Translate null Error, msgId:" + info.getMsgId());
					}
				}
				items.setList(list);	
			}
		}
		return items;
	}
	

	/**
	 * 把动态标签列表拼接为描述文本
	 * @param tags 动态服务器原始标签
	 * @return 展示用文本
	 */
	private static String joinTagText(List<NdTag> tags) {
		// Concatenates each tag's display text with no separator. A null list gives null and an
		// empty list gives an empty string. Example: tags showing "Tom" and " joined" give "Tom
		// joined".
		String text = null;
		if (tags == null) {
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0, size = tags.size(); i < size; i++) {
				NdTag tag = tags.get(i);
				String tagText = tag.getDisplayText();
				sb.append(tagText);
			}
			text = sb.toString();
		}
		return text;
	}
	
	/**
	 * 根据item的类型设置内容
	 */
	public static void renderItem(ActivityItem item) {
		// A type 1 item is rendered by its address count: one ref uses the single-user renderer,
		// several use the multi-user one, and none uses the default. createUserItem always sets a
		// non-null list, so the size call relies on items built there. Group types always use the
		// single-user renderer.
		switch (item.getType()) {
		case 1: 
			int size = ((UserActivityItem)item).getAddresses().size();
			if (1 == size) {//单个人对象
				SingleUserRenderer.openAddresser(item);
			} else if (size > 1) {//多个人对象
				MultiUserRenderer.openAddresser(item);
			} else {//用户对象丢失的情况下按默认渲染
				DefaultRenderer.openDescription(item);
			}
			break;
		case 2:
		case 3:
		case 10002:
		case 10004:
		case 10006:
		case 10008:
		case 10010:
			DefaultRenderer.openDescription(item);
			break;
		case 10001: 
		case 10003: 
		case 10005: 
		case 10007: 
		case 10009: 
			SingleUserRenderer.openAddresser(item);
			break;
		default:
			DefaultRenderer.openDescription(item);
			break;
		}	
	}
	
	/**
	 * 填写动态公共属性
	 */
	private static void fillCommon(DynamicInfo info, ActivityItem item) {
		// The author ref takes the uin as value, the nickname as title and the checksum as extra.
		// The subtitle holds the send time and the title holds the joined tag text.
		// getMsgContent() must be non-null.
		item.setType(info.getType());
		UserRef author = new UserRef();
		author.setValue(info.getUin());
		author.setTitle(info.getNickName());
		author.setExtra(info.getChecksum());
		item.setEntry(author);
		item.setSubtitle(info.getSendTime());
		item.setTitle(joinTagText(info.getMsgContent().getTagList()));
	}
	
	/**
	 * 创建通用动态模型
	 * @param info 动态业务实体
	 * @return 通用动态item
	 */
	private static ActivityItem createPlainItem(DynamicInfo info) {
		ActivityItem item = new ActivityItem();
		fillCommon(info, item);
		return item;
	}
	
	/**
	 * 创建人物动态模型
	 * @param info 动态业务实体
	 * @return 动态item
	 */
	private static UserActivityItem createUserItem(DynamicInfo info) {
		UserActivityItem item = new UserActivityItem();
		fillCommon(info, item);
		
		// Only tags with command id 1 and at least one param become refs; param 0 is the ref value
		// and the tag's display text is its title. Duplicate uins are kept. Example: tags [cmd 1
		// params [u1], cmd 2 params [g1], cmd 1 params []] give the single ref u1.
		List<NdTag> tags = info.getMsgContent().getTagList();
		List<UserRef> userRefList = new ArrayList<UserRef>();
		for (int i = 0, size = tags.size(); i < size; i++) {
			NdTag tag = tags.get(i);
			if (tag.getCmdId() == 1) {
				UserRef userRef = new UserRef();
				List<String> params = tag.getParams();
				if (params != null) {
					if (params.size() >= 1) {
						userRef.setValue(params.get(0));
						userRef.setTitle(tag.getDisplayText());
						userRefList.add(userRef);
					}
				}
			}
		}
		item.setAddresses(userRefList);
		return item;
	}
	
	/**
	 * 创建群动态模型
	 * @param info 动态业务实体
	 * @return 动态item
	 */
	private static GroupActivityItem createGroupItem(DynamicInfo info) {
		GroupActivityItem item = new GroupActivityItem();
		fillCommon(info, item);
		
		// Works like createUserItem but keeps tags with command id 2 and builds ItemRefs, which
		// start with no extra.
		List<NdTag> tags = info.getMsgContent().getTagList();
		List<ItemRef> groups = new ArrayList<ItemRef>();
		for (int i = 0, size = tags.size(); i < size; i++) {
			NdTag tag = tags.get(i);
			if (tag.getCmdId() == 2) {
				ItemRef groupRef = new ItemRef();
				List<String> params = tag.getParams();
				if (params != null) {
					if (params.size() >= 1) {
						groupRef.setValue(params.get(0));
						groupRef.setTitle(tag.getDisplayText());
						groups.add(groupRef);
					}
				}
			}
		}
		item.setAddresses(groups);
		return item;
	}
}
