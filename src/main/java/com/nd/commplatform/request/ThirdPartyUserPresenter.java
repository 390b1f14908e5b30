/*
 * Presents a third-party user in an invite row. bind stores the user in an InviteSettingItem,
 * shows its description as the name, draws the status view as an invite button or an invited
 * label, and loads the avatar from a URL through the nested ImageUrlLoader. The loader downloads
 * on a background thread and passes the result to a Handler, sharing a static WeakHashMap of
 * drawables keyed by URL with every other loader. A click on the invite button reaches onClick,
 * which forwards the bound user to the registered UserInfoClickListener.
 */
package com.nd.commplatform.request;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nd.commplatform.entry.ThirdPlatformUserInfo;
import com.nd.commplatform.widget.NdInviteFriendListItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.WeakHashMap;

public class ThirdPartyUserPresenter extends ItemHolder implements View.OnClickListener {
	static class ImageUrlLoader {
		private static final String logTag = "LoadImageUrlHelper";
		private Handler handler = new ImageLoadHandler(this);
		private Thread loadThread;
		private static final int MSG_LOADED = 0;
		private static final int MSG_FAILED = 1;

		/**
		 * Static, so all loaders share it; a hit skips the download.
		 */
		private static WeakHashMap<String, Drawable> cache = new WeakHashMap<String, Drawable>();

		String url;
		/**
		 * Starts as MSG_FAILED, so load treats the first URL of a new loader as not yet loaded.
		 */
		int state = MSG_FAILED; // or MSG_LOADED
		ImageView imageView;

		public ImageUrlLoader(ImageView imageView) {
			this.imageView = imageView;
		}

		private void showPlaceholder() {
			imageView.setImageResource(ResourceIds.DrawableIds.defaultIcon);
		}

		private static void putCache(String url, Drawable drawable) {
			cache.put(new String(url), drawable);
		}

		/**
		 * Clears url and state, removes any result messages already queued on the handler, and
		 * interrupts the running thread. The thread checks its interrupt flag before sending, so
		 * no result for an older URL reaches the handler.
		 */
		private void cancelLoad() {
			url = null;
			state = MSG_FAILED;

			handler.removeMessages(MSG_LOADED);
			handler.removeMessages(MSG_FAILED);

			if (loadThread != null && loadThread.isAlive()) {
				loadThread.interrupt();
			}
			loadThread = null;
		}

		private static Drawable getCache(String url) {
			return cache.get(url);
		}

		private void startLoad(final String url) {
			this.url = url;
			loadThread = new Thread() {
				@Override
				public void run() {
					// A message is sent unless cancelLoad interrupted this load. Only
					// MalformedURLException and IOException turn it into MSG_FAILED.
					Message message = handler.obtainMessage();
					try {
						Drawable drawable = getCache(url);
						if (drawable == null) {
							drawable = downloadDrawable(url);
							putCache(url, drawable);
						}
						message.what = MSG_LOADED;
						message.obj = drawable;
					} catch (MalformedURLException e) {
						message.what = MSG_FAILED;
					} catch (IOException e) {
						message.what = MSG_FAILED;
					}
					if (!isInterrupted()) {
						handler.sendMessage(message);
					}
				}
			};
			loadThread.start();
		}

		/**
		 * Opens the URL's content as an InputStream and decodes it with Drawable.createFromStream;
		 * MalformedURLException and IOException propagate to the load thread.
		 */
		private static Drawable downloadDrawable(String url) throws IOException {
			InputStream stream = (InputStream) new URL(url).getContent();
			return Drawable.createFromStream(stream, "name");
		}

		public void reset() {
			cancelLoad();
			showPlaceholder();
		}

		/**
		 * Returns true when nothing new is started. A null url only logs and leaves the view as it
		 * is. The same url already in state MSG_LOADED is kept. Otherwise the old load is
		 * cancelled, the placeholder shown, a new thread started, and false returned.
		 */
		public boolean load(String url) {
			if (url == null) {
				Log.d(logTag, "load error: null url.");
				return true;
			}

			if (url != null && url.equals(this.url) && state == MSG_LOADED) {
				// last fetch succeed , don't retry one more time.
				return true;
			} else {

				cancelLoad();
				showPlaceholder();
				startLoad(url);
				return false;
			}
		}
	}

	public interface UserInfoClickListener<T> {
		void onUserInfoClick(T userInfo);
	}

	private NdInviteFriendListItem item;
	private InviteSettingItem userInfoHolder = new InviteSettingItem();
	private UserInfoClickListener<ThirdPlatformUserInfo> listener;

	private ImageUrlLoader imageLoader;

	public ThirdPartyUserPresenter(NdInviteFriendListItem item) {
		this.item = item;
		this.imageLoader = new ImageUrlLoader(this.item.avatarView);
	}

	/***********************
	 * 方法
	 ********************************/
	private void updateButton(boolean enabled) {
		// When enabled, shows the invite button and makes this presenter its click listener; when
		// disabled, shows the invited label and removes the click listener.
		item.statusView.setVisibility(View.VISIBLE);

		if (enabled) {
			item.statusView.setBackgroundResource(ResourceIds.DrawableIds.inviteButtonBackground);
			item.statusView.setText(ResourceIds.StringIds.inviteText);
			item.statusView.setOnClickListener(this);
		} else {
			item.statusView.setBackgroundDrawable(null);
			item.statusView.setText(ResourceIds.StringIds.invitedText);
			item.statusView.setOnClickListener(null);
		}
	}

	public void clear() {
		userInfoHolder.setValue(null);
		item.nameView.setText(ResourceIds.StringIds.placeholderTitle);
		item.statusView.setVisibility(View.GONE);
		imageLoader.reset();
	}

	public void setListener(UserInfoClickListener<ThirdPlatformUserInfo> listener) {
		this.listener = listener;
	}

	public void bind(ThirdPlatformUserInfo userInfo) {
		userInfoHolder.setValue(userInfo);
		item.nameView.setText(userInfoHolder.getDescription());
		updateButton(!userInfoHolder.isInviteEnabled());
		imageLoader.load(userInfoHolder.getHint()); // starts a download unless this url was already loaded
	}

	@Override
	public void onClick(View v) {
		// Does nothing unless a listener is set and the holder returns a user.
		if (this.listener != null) {
			ThirdPlatformUserInfo userInfo = userInfoHolder.getUserInfo();
			if (userInfo != null) {
				listener.onUserInfoClick(userInfo);
			}
		}
	}
}
