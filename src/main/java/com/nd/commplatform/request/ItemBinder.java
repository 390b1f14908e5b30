package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdUserListItem;

/**
 * Holder of a user list row: binds a value to the row's name, description and icon through an
 * ItemBinding, the NdUserListItem twin of MessageItemHolder.
 */
public class ItemBinder<T> extends ItemHolder {
	protected NdUserListItem item;
	protected ItemBinding<T> binding;
	protected NdCallbackListener<NdIcon> iconCallback;
	private boolean loaded;

	public ItemBinder(NdUserListItem item, ItemBinding<T> binding) {
		super();
		this.item = item;
		this.binding = binding;
	}

	protected T getInfo() {
		return binding.getValue();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Stops a pending icon request so its late result cannot reach a row that now shows another
	 * item.
	 */
	private void cancelIconRequest() {
		if (null != iconCallback) {
			iconCallback.destroy();
			iconCallback = null;
		}
	}

	public void bind(T value) {
		bind(value, true);
	}

	/**
	 * The text is the icon's uri and the identity its checksum; display shows the row's arrow.
	 */
	public void bind(T value, boolean display) {
		cancelIconRequest();
		binding.setValue(value);
		item.nameView.setText(binding.getSafeHint());
		item.descView.setText(binding.getSafeDescription());
		clearIconIfHidden(display);
		loadIcon(binding.getSafeText(), binding.getSafeIdentity());
	}

	public void showLoading() {
		clear();
		item.nameView.setText(ResourceIds.StringIds.placeholderTitle);
	}

	public void clear() {
		cancelIconRequest();
		binding.setValue(null);
		item.nameView.setText("");
		item.descView.setText("");
		bindIcon();
	}

	protected void bindIcon() {
		item.avatarView.setImageResource(ResourceIds.DrawableIds.defaultIcon);
	}

	protected void clearIconIfHidden(boolean display) {
		item.arrowView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
	}

	protected void loadIcon(String uri, String uriChecksum) {
		bindIcon();
		if (uri != null) {
			String checksum = uriChecksum == null ? "" : uriChecksum;
			iconCallback = new NdCallbackListener<NdIcon>() {
				@Override
				public void callback(int code, NdIcon result) {
					if (null != result && null != result.getImg()) {
						Bitmap bmp = result.getImg();
						binding.setSafeIdentity(result.getCheckSum());
						item.avatarView.setImageBitmap(bmp);
					}
				}
			};
			AccountManager.getInstance().loadPortraitIcon(uri, checksum,
					ActivityUtils.getScreenLevel(item.getContext()), item.getContext(), iconCallback);
		}
	}
}
