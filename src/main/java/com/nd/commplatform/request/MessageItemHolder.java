/*
 * Binds one message row through an extended field. bind fills the title, time, content and
 * attachment marker from the field's safe accessors, then starts an asynchronous portrait load.
 * clear resets the row to placeholders. Both first destroy the previous icon callback, before the
 * field's value changes.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdMessageListItem;

/**消息列表项的holder*/
public class MessageItemHolder<T> extends ItemHolder {
	protected NdMessageListItem item;
	
	protected ExtendedItemField<T> field;
	public MessageItemHolder(NdMessageListItem item, ExtendedItemField<T> field) {
		super();
		this.item = item;
		this.field = field;
	}
	
	/**
	 * Alternates backgrounds by position parity: rows 0, 2 and 4 get the even drawable, and rows 1
	 * and 3 get the odd one.
	 */
	private void applyBackground() {
		int index = getPosition();
		if (index % 2 == 0) {
			item.setBackgroundResource(ResourceIds.DrawableIds.listItemEvenBackground);
		} else {
			item.setBackgroundResource(ResourceIds.DrawableIds.listItemOddBackground);
		}
	}
	
	protected NdCallbackListener<NdIcon> iconCallback;

	private void cancelIconRequest() {
		if (null != iconCallback) {
			iconCallback.destroy();
			iconCallback = null;
		}
	}

	/**
	 * 显示默认的头像图片。
	 * 如果有个性化的需要，请重载本方法
	 */
	protected void showDefaultIcon() {
		item.iconView.setImageResource(ResourceIds.DrawableIds.defaultIcon);
	}

	/**
	 * 绑定一个内容值到这个项目上
	 */
	public void bind(T value) {
		cancelIconRequest();
		this.field.setValue(value);
		// Safe accessors return null for a null value, so binding null blanks the texts and hides
		// the attachment icon.
		item.titleView.setText(field.getSafeHint());
		item.timeView.setText(field.getSafeExtra());
		item.contentView.setText(field.getSafeDescription());
		item.attachmentIcon.setVisibility(field.isSafeOptional() ? View.VISIBLE : View.INVISIBLE);
		applyBackground();
		loadIcon(field.getSafeText(), field.getSafeIdentity());
	}

	/**
	 * Shows the default icon first, so a recycled row does not keep the old bitmap. It requests a
	 * portrait only when a URI exists, and sends a null checksum as an empty string.
	 */
	protected void loadIcon(String uri, String uriChecksum) {
		showDefaultIcon();
		if (uri != null) {
			final String checksum = uriChecksum == null ? "" : uriChecksum; 
			AccountManager service = AccountManager.getInstance();
			int iconSetMode = ActivityUtils.getScreenLevel(item.getContext());
			iconCallback = new NdCallbackListener<NdIcon>() {
				@Override
				public void callback(int arg0, NdIcon arg1) {
					onIconResult(arg0, arg1);
				}
				
				public void onIconResult(int cmd, NdIcon result) {
					if (null != result) { 
						Bitmap bmp = result.getImg();
						if (null != bmp) {
							// Writes the returned checksum back as the field's identity;
							// setSafeIdentity ignores it if the field's value has since become
							// null.
							field.setSafeIdentity(result.getCheckSum());
							item.iconView.setImageBitmap(bmp);
						}
					}
				}
			};
			service.loadPortraitIcon(uri, checksum, iconSetMode, item.getContext(), iconCallback);
		}
	}

	public void clear() {
		cancelIconRequest();

		// With the value null, every safe accessor returns null until the next bind.
		this.field.setValue(null);
		// 也要设空值——到字符串资源去要
		item.titleView.setText(ResourceIds.StringIds.placeholderTitle);
		item.timeView.setText("");
		item.contentView.setText("");
		item.attachmentIcon.setVisibility(View.INVISIBLE);
		applyBackground();
		showDefaultIcon();
	}
}
