/*
 * Binds one list row to a value held in an ItemSource. bind stores the object in the model, fills
 * the title, text and subtitle views, starts a portrait load for the header icon, and fills a
 * Gallery with one icon per visible option through the nested adapter. Every icon request goes
 * through AccountManager with an NdCallbackListener whose callback shows the bitmap and stores a
 * changed checksum back into the model. bind and clear both first destroy the header listener and
 * every gallery listener still pending, so a reused row keeps no callback from its previous
 * object.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdUserFangleExtItem;

import java.util.ArrayList;
import java.util.List;

public class FangleItemHolder<T> extends ItemHolder {
	/***********************
	 * 子类
	 ********************************/
	final static class ExtItemIconAdapter<T> extends BaseAdapter {
		private static final String logTag = "ImageAdapter";
		private ItemSource<T> model;
		private ItemSource.ItemSourceEntry[] items;
		private Context context;
		/**
		 * Every listener handed out by loadItemIcon is kept here so that cancelAll can destroy
		 * them all at once, even those whose views were never recycled.
		 */
		private List<NdCallbackListener<NdIcon>> pendingListeners = new ArrayList<NdCallbackListener<NdIcon>>();

		public ExtItemIconAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Shows a placeholder chosen by item.count: 0 gets the default icon, 1 the type icon, and
		 * any other count no image. When the entry has a label it then requests the real icon.
		 * Count 0 loads a portrait at the screen level, count 1 an app icon at level 1, and other
		 * counts register the listener without issuing any request. A null detail becomes an empty
		 * string before it is passed as the checksum key.
		 */
		private void loadItemIcon(final int position, ItemSource.ItemSourceEntry item, final ImageView view) {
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
								// Re-reads the entry through items[position] and bounds-checks the
								// index, because setData may have swapped in another array before
								// the callback runs. A new checksum is written to that entry and
								// passed to applyOption.
								if (checkSum != null && position < items.length
										&& !checkSum.equals(items[position].detail)) {
									// checkSum expired
									// update checkSum and inform upper live;
									items[position].detail = icon.getCheckSum();
									model.applyOption(items[position]);
								}
							}
						}
					}
				}; // icon listener

				AccountManager mgr = AccountManager.getInstance();

				// The tag is how getView finds this listener again and destroys it when the view
				// is reused for another position.
				view.setTag(iconListener);
				pendingListeners.add(iconListener);

				if (item.count == 0) {
					mgr.loadPortraitIcon(item.label, item.detail, ActivityUtils.getScreenLevel(context), context, iconListener);
				} else if (1 == item.count) {
					mgr.loadAppIcon(item.label, item.detail, 1, context, iconListener);
				}
			}
		}

		@SuppressWarnings("deprecation")
		private int computeIconSize() {
			// Converts 30 dip to pixels and rounds up. At density 1.5 this gives 45, and at 1.33
			// it gives 39.9, which becomes 40.
			Resources res = context == null ? Resources.getSystem() : context.getResources();
			// convert device independent pixel to physical pixel
			int size = (int) (Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, res.getDisplayMetrics())));
			return size;
		}

		public void cancelAll() {
			for (NdCallbackListener<NdIcon> l : pendingListeners) {
				l.destroy();
			}
			pendingListeners.clear();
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
			// and position 3 gives 2147483644.
			long id = Integer.MAX_VALUE - position;
			return id;
		}

		// create a new ImageView for each item referenced by the Adapter
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(context);
				int size = computeIconSize();
				view.setLayoutParams(new Gallery.LayoutParams(size, size));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				// cancel previous request if existed.
				NdCallbackListener old = (NdCallbackListener) view.getTag();
				if (old != null) {
					old.destroy();
					view.setTag(null);
				}
			}
			// items is non-null here, because getCount reports 0 until setData supplies an array.
			loadItemIcon(position, items[position], view);
			return view;
		}
	}; // ExtItemIconAdapter

	private ItemSource<T> model;
	private NdUserFangleExtItem item;
	/**
	 * Created for the first non-empty option list and reused afterwards; later lists only go
	 * through setData and notifyDataSetChanged.
	 */
	private ExtItemIconAdapter<T> galleryAdapter;

	/**
	 * Listener of the header icon request; releaseListener destroys it before the next bind or
	 * clear.
	 */
	private NdCallbackListener<NdIcon> iconListener;

	/***********************
	 * 方法
	 ********************************/
	public FangleItemHolder(NdUserFangleExtItem item, ItemSource<T> model) {
		this.model = model;
		this.item = item;
	}

	/**
	 * Resets the header to the default icon, then requests a portrait only when url is non-null,
	 * with a null key treated as empty. On success the returned checksum is stored through
	 * setIdentity and the bitmap is shown.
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
				galleryAdapter = new ExtItemIconAdapter<T>(item.getContext());
				galleryAdapter.setData(items, model);
				item.gallery.setAdapter(galleryAdapter);
			} else {
				galleryAdapter.setData(items, model);
				galleryAdapter.notifyDataSetChanged();
			}
			// Selects the middle entry: 5 options select index 2, and 4 options also select index
			// 2.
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

	private void releaseListener() {
		if (null != iconListener) {
			iconListener.destroy();
			iconListener = null;
		}

		if (null != galleryAdapter) {
			galleryAdapter.cancelAll();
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
	 * releaseListener runs first, and setValue must come before the getters, because getSafeHint
	 * and the rest read the value just set.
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
