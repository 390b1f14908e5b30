/*
 * Binds one list row to a value held in an ItemSource. bind stores the object in the model, fills
 * title, text and subtitle, loads the header portrait, and shows the visible options as icons in a
 * Gallery through the nested ItemIconAdapter. Each icon request goes through AccountManager with
 * an NdCallbackListener that shows the bitmap and records a changed checksum in the model. Gallery
 * listeners are reachable only through each ImageView's tag, so destroy is called on them only
 * when getView reuses that view.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdUserFangleItem;

public class FangleItemPresenter<T> extends ItemHolder {

	/***********************
	 * 子类
	 ********************************/
	final static class ItemIconAdapter<T> extends BaseAdapter {
		private static final String logTag = "ImageAdapter";
		private ItemSource<T> model;
		private ItemSource.ItemSourceEntry[] items;
		private Context context;

		public ItemIconAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Picks a placeholder by item.count: 0 gets the default icon, 1 the type icon, and any
		 * other count no image. A labelled entry then requests its icon: count 0 loads a portrait
		 * at the screen level, count 1 an app icon at level 1, and other counts issue no request.
		 * A null detail becomes an empty checksum key.
		 */
		private void loadItemIcon(final int position, final ItemSource.ItemSourceEntry item, final ImageView view) {
			if (item.count == 0) {
				view.setImageResource(ResourceIds.DrawableIds.defaultIcon);
			} else if (1 == item.count) {
				view.setImageResource(ResourceIds.DrawableIds.defaultTypeIcon);
			} else {
				view.setImageResource(0);
			}

			if (item.label != null) {

				if (item.detail == null) {
					item.detail = "";
				}

				NdCallbackListener<NdIcon> iconListener = new NdCallbackListener<NdIcon>() {
					@Override
					public void callback(int code, NdIcon icon) {
						if (null != icon) {
							Bitmap img = icon.getImg();
							if (null != img) {
								view.setImageBitmap(img);
								String checkSum = icon.getCheckSum();
								// Compares against the captured entry rather than re-indexing
								// items, so a changed checksum is written to that same entry and
								// handed to applyOption.
								if (checkSum != null && !checkSum.equals(item.detail)) {
									// checkSum expired
									// update checkSum and inform upper live;
									item.detail = icon.getCheckSum();
									model.applyOption(item);
								}
							}
						}
					}
				}; // icon listener

				AccountManager mgr = AccountManager.getInstance();

				// getView reads this tag to destroy the listener before the view is reused.
				view.setTag(iconListener);

				if (item.count == 0) {
					mgr.loadPortraitIcon(item.label, item.detail, ActivityUtils.getScreenLevel(context), context, iconListener);
				} else if (1 == item.count) {
					mgr.loadAppIcon(item.label, item.detail, 1, context, iconListener);
				}
			}
		}

		public void setData(ItemSource.ItemSourceEntry[] items, ItemSource<T> model) {
			this.items = items;
			this.model = model;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Gives a distinct id for each position, counting down: position 0 gives 2147483647
			// and position 2 gives 2147483645.
			long id = Integer.MAX_VALUE - position;
			return id;
		}

		// create a new ImageView for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(logTag, "getView Position:" + String.valueOf(position));

			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(context);
				// A fixed 40 by 40 pixels, not scaled by display density.
				view.setLayoutParams(new Gallery.LayoutParams(40, 40));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				// cancel previous request if existed.
				NdCallbackListener old = (NdCallbackListener) view.getTag();
				if (old != null) {
					old.destroy();
					view.setTag(null);
				}
			}
			loadItemIcon(position, items[position], view);

			return view;
		}
	}; // ItemIconAdapter

	private ItemSource<T> model;
	private NdUserFangleItem item;
	private ItemIconAdapter<T> galleryAdapter;

	private NdCallbackListener<NdIcon> iconListener;

	/***********************
	 * 方法
	 ********************************/
	public FangleItemPresenter(NdUserFangleItem item, ItemSource<T> model) {
		this.model = model;
		this.item = item;
	}

	/**
	 * Resets the header icon, then requests a portrait only for a non-null url, with a null key
	 * sent as empty. On success the returned checksum is stored through setIdentity before the
	 * bitmap is shown.
	 */
	private void loadIcon(String url, String key) {
		// reset preview icon
		resetIcon();

		if (null != url) { // valid iconUrl

			if (null == key) {
				key = "";
			}

			AccountManager mgr = AccountManager.getInstance();
			iconListener = new NdCallbackListener<NdIcon>() {
				@SuppressWarnings("deprecation")
				public void callback(int Code, NdIcon icon) {
					if (null != icon) {
						Bitmap img = icon.getImg();
						if (null != img) {
							model.setIdentity(icon.getCheckSum());
							item.iconView.setImageBitmap(img);
						}
					}
				}
			};
			mgr.loadPortraitIcon(url, key, ActivityUtils.getScreenLevel(item.getContext()), item.getContext(), iconListener);
		}
	}

	private void showGallery(ItemSource.ItemSourceEntry[] items) {
		if (null != items && items.length > 0) {
			if (galleryAdapter == null) {
				galleryAdapter = new ItemIconAdapter<T>(item.getContext());
				galleryAdapter.setData(items, model);
				item.gallery.setAdapter(galleryAdapter);
			} else {
				galleryAdapter.setData(items, model);
				galleryAdapter.notifyDataSetChanged();
			}
			// Selects the middle entry: 5 options select index 2, and 4 also select index 2.
			int darkPos = items.length / 2;

			item.gallery.setSelection(darkPos);
			item.gallery.setVisibility(View.VISIBLE);
		} else {
			item.gallery.setVisibility(View.GONE);
		}
	}

	private void resetIcon() {
		item.iconView.setImageResource(ResourceIds.DrawableIds.defaultIcon);
	}

	/**
	 * Destroys only the header icon listener; gallery listeners are destroyed one by one as
	 * getView reuses their views.
	 */
	private void releaseListener() {
		if (null != iconListener) {
			iconListener.destroy();
			iconListener = null;
		}
	}

	private void updateBackground() {
		// Alternates row backgrounds by the holder's position parity.
		if (getPosition() % 2 == 0) {
			item.setBackgroundResource(ResourceIds.DrawableIds.evenRowBackground);
		} else {
			item.setBackgroundResource(ResourceIds.DrawableIds.oddRowBackground);
		}
	}

	public void clear() {
		releaseListener();

		updateBackground();

		model.setValue(null);

		item.titleView.setText(ResourceIds.StringIds.placeholderTitle);
		item.textView.setText("");
		item.subtitleView.setText("");

		resetIcon();
		item.gallery.setVisibility(View.GONE);
	}

	/**
	 * Listener release comes first, and setValue must come before the getters, since they read the
	 * value just set.
	 */
	public void bind(T obj) {
		releaseListener();

		updateBackground();

		model.setValue(obj);

		item.titleView.setText(model.getSafeHint());
		item.textView.setText(model.getSafeDescription());
		item.subtitleView.setText(model.getVisibleTitle());

		loadIcon(model.getSafeText(), model.getSafeIdentity());
		showGallery(model.getVisibleOptions());
	}
}
