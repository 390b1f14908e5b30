/*
 * Presents one invite-friend row whose state comes from a SelectableItemPresenter. bind sets the
 * model's value, fills name and info, draws the status view from isEnabled and isChecked, and
 * loads the avatar through AccountManager. prepareIfEnabled lets a caller run the model's update
 * for an enabled row and redraw its status in one call.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdInviteFriendListItem;

public class InviteFriendPresenter<T> extends ItemHolder {
	private NdCallbackListener<NdIcon> iconListener;
	private NdInviteFriendListItem item;
	private SelectableItemPresenter<T> model;

	public InviteFriendPresenter(NdInviteFriendListItem item, SelectableItemPresenter<T> model) {
		this.item = item;
		this.model = model;
	}
	
	/**
	 * A disabled row shows the invited text with no background. An enabled row shows no text, and
	 * gets the checked background only when checked.
	 */
	private void updateButton(boolean enabled, boolean checked) {
		item.statusView.setVisibility(View.VISIBLE);
		
		if (!enabled) {
			item.statusView.setBackgroundDrawable(null);
			item.statusView.setText(ResourceIds.StringIds.invitedText);
		} else {
			item.statusView.setText("");
			if (checked) {
				item.statusView.setBackgroundResource(ResourceIds.DrawableIds.checkedBackground);
			} else {
				item.statusView.setBackgroundDrawable(null);
			}
		}
	}

    private void releaseListener() {
        if (null != iconListener) {
            iconListener.destroy();
            iconListener = null;
        }
    }
	
	public void bind(T user) {
		releaseListener();
		
		model.setValue(user);
		item.nameView.setText(model.getSafeHint());
		item.infoView.setText(model.getSafeDescription());
		
		updateButton(model.isEnabled(), model.isChecked());
		loadIcon(model.getSafeText(), model.getSafeIdentity());
	}
	
	protected void loadIcon(String url, String key) {
		// reset preview icon
		resetIcon();
		
		if (null != url) {
			if (null == key) {
				key = "";
			}
			
			AccountManager mgr = AccountManager.getInstance();
			// On success the returned checksum is stored through setSafeIdentity before the bitmap
			// is shown.
			iconListener = new NdCallbackListener<NdIcon>() {
				public void callback(int Code, NdIcon icon) {
					if (null != icon) {
						Bitmap img = icon.getImg();
						if (null != img) {
							//checkSum updated
							model.setSafeIdentity(icon.getCheckSum());
							item.avatarView.setImageBitmap(img);
						}
					}
				}
			};
			mgr.loadPortraitIcon(url, key, ActivityUtils.getScreenLevel(item.getContext()), item.getContext(), iconListener);
		}
	}

	/**
	 * Returns the enabled flag so the caller knows whether anything ran. For an empty model
	 * isEnabled is true, yet updateIfIdle skips onUpdate.
	 */
	public boolean prepareIfEnabled() {
		boolean enabled = model.isEnabled();
		if (enabled) {
			model.updateIfIdle();
			updateButton(true, model.isChecked());
		}
		return enabled;
	}

	public void clear() {
		releaseListener();
		model.setValue(null);
		item.nameView.setText(ResourceIds.StringIds.placeholderTitle);
		item.infoView.setText("");
		item.statusView.setVisibility(View.GONE);
		resetIcon();
	}

	protected void resetIcon() {
		item.avatarView.setImageResource(ResourceIds.DrawableIds.defaultIcon);
	}
}
