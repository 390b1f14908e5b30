/*
 * Shows the details of one ActivityItem passed through a MessageBundle. openAddresser stores the
 * item under key 3017 and shows view 123, and onLoad reads it back through restoreArgs. When an
 * item is present, the user view is filled through ActivityUserViewHolder. The description area
 * uses an icon presenter chosen by the item's type code, and the action button is labelled and
 * wired by type as well. Group codes go with GroupActivityItem and its ItemRef list; TYPE_1 goes
 * with UserActivityItem and its UserRef list.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
import com.nd.commplatform.uap.widget.NdActivityDescriptionPlusImageView;
import com.nd.commplatform.uap.widget.NdActivityUserView;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class SingleUserRenderer extends NdFrameInnerContent {
	private final static String TAG = "NdActivityAddresser";

	/**
	 * Set only by restoreArgs. While it is null, onLoad skips all binding.
	 */
	private ActivityItem addresser;
	private NdActivityUserView userView;
	private ActivityUserViewHolder userViewHolder;
	private NdActivityDescriptionPlusImageView description;
	private ActivityDescriptionPresenter addresserHolder;
	private Button actionButton;

	public SingleUserRenderer(Context context) {
		super(context);
	}

	public static void openAddresser(ActivityItem addresser) {
		MessageBundle mb = new MessageBundle(3017);
		mb.setAttr(TAG, addresser);
		ControlCenterManager.showView(123, mb);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.activity_addresser, null);
	}

	@Override
	protected void onPrepare() {
		Context context = super.getContext();

		needsRefresh = true;
		needsReload = true;
		titleText = context.getString(StringIds.addresser_title);
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = true;
		useScrollView = false;
	}

	/**
	 * Views are only looked up here; they are bound in onLoad, once the item is known.
	 */
	@Override
	protected void onViewCreated(View contentView) {
		userView = (NdActivityUserView) findViewById(ViewIds.user_view);
		description = (NdActivityDescriptionPlusImageView) findViewById(ViewIds.description_view);
		actionButton = (Button) findViewById(ViewIds.action_button);
	}

	/**
	 * The header shows the item's own entry reference, not one from its address list.
	 */
	private void bindUserView() {
		UserRef ref = ((ActivityItem) addresser).getEntry();
		userViewHolder = new ActivityUserViewHolder(userView, ref);
		userViewHolder.bind();
	}

	private void bindAddresserHolder() {
		// The type code decides the cast: group codes require a GroupActivityItem and TYPE_1
		// requires a UserActivityItem, otherwise the cast throws ClassCastException.
		int type = this.addresser.getType();
		switch (type) {
		case ActivityItem.TYPE_10001:
		case ActivityItem.TYPE_10007:
		case ActivityItem.TYPE_10009:
		case ActivityItem.TYPE_10003:
		case ActivityItem.TYPE_10005:
			addresserHolder = new ActivityDescriptionIconTask(
					description,
					new ActivityIconModel<GroupActivityItem>(
							(GroupActivityItem) addresser) {
						// Icon data is used only when exactly one address exists. With zero or two
						// refs, getIconUrl and getIconId return null and setChecksum stores
						// nothing.
						private ItemRef getSingleAddresser() {
							if (null == value)
								return null;
							List<ItemRef> refs = value.getAddresses();
							return (refs != null && refs.size() == 1) ? refs
									.get(0) : null;
						}

						@Override
						protected String getIconUrl() {
							ItemRef ref = getSingleAddresser();
							return null == ref ? null : ref.getValue();
						}

						// The loaded icon's checksum is cached in the reference's extra field,
						// which getIconId returns on the next bind.
						@Override
						protected void setChecksum(String checksum) {
							ItemRef ref = getSingleAddresser();
							if (null != ref) {
								ref.setExtra(checksum);
							}
						}

						@Override
						protected String getIconId() {
							ItemRef ref = getSingleAddresser();
							return null == ref ? null : ref.getExtra();
						}

						@Override
						protected String getContent() {
							return addresser.getSubtitle();
						}

						@Override
						protected String getTitle() {
							return addresser.getTitle();
						}
					});
			break;
		// TYPE_1 applies the same single-address rule, over UserRef entries, through
		// ActivityIconPresenter.
		case ActivityItem.TYPE_1:
			addresserHolder = new ActivityIconPresenter(
					description,
					new ActivityIconModel<UserActivityItem>(
							(UserActivityItem) addresser) {
						private UserRef getSingleAddresser() {
							if (null == value)
								return null;
							List<UserRef> refs = value.getAddresses();
							return (refs != null && refs.size() == 1) ? refs
									.get(0) : null;
						}

						@Override
						protected String getIconUrl() {
							UserRef ref = getSingleAddresser();
							return null == ref ? null : ref.getValue();
						}

						@Override
						protected String getContent() {
							return addresser.getSubtitle();
						}

						@Override
						protected void setChecksum(String checksum) {
							UserRef ref = getSingleAddresser();
							if (null != ref) {
								ref.setExtra(checksum);
							}
						}

						@Override
						protected String getIconId() {
							UserRef ref = getSingleAddresser();
							return null == ref ? null : ref.getExtra();
						}

						@Override
						protected String getTitle() {
							return addresser.getTitle();
						}
					});
			break;
		default:
			break;
		}
		addresserHolder.bind();
	}

	/**
	 * Unlike the icon, the button uses the first address even when there are several. With no
	 * addresses, the button is INVISIBLE, so it still takes its space.
	 */
	private void bindActionButton() {
		final int type = this.addresser.getType();
		switch (type) {
		case ActivityItem.TYPE_10001:
		case ActivityItem.TYPE_10007:
		case ActivityItem.TYPE_10009:
		case ActivityItem.TYPE_10003:
		case ActivityItem.TYPE_10005: {
			String format = super.getContext().getString(
					StringIds.app_button_format);
			List<ItemRef> refs = ((GroupActivityItem) this.addresser)
					.getAddresses();
			if (refs != null && refs.size() >= 1) {
				final ItemRef ref = refs.get(0);
				String text = null;
				// The format resource's placeholder is filled with the target's title; for
				// example, "Open %s" with title "Chess" gives "Open Chess".
				text = String.format(format, ref.getTitle());
				actionButton.setText(text);
				// A non-clickable target keeps its label, but the button is disabled and gets no
				// listener.
				if (ref.isClickable()) {
					actionButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// ref is final, so the listener sends the value of the target chosen
							// here.
							AppKeyNotifier.notifyAppKeyString(ref.getValue());
						}
					});
				} else {
					actionButton.setEnabled(false);
				}
			} else {
				actionButton.setVisibility(View.INVISIBLE);
			}
		}
			break;
		case ActivityItem.TYPE_1: {
			List<UserRef> refs = ((UserActivityItem) this.addresser)
					.getAddresses();
			if (refs != null && refs.size() >= 1) {
				final UserRef ref = refs.get(0);
				String text = null;
				String format = super.getContext().getString(
						StringIds.user_button_format);
				text = String.format(format, ref.getTitle());
				actionButton.setText(text);
				// TYPE_1 always wires the click to open the first user's contact, with no
				// clickable check.
				actionButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String uin = ref.getValue();
						ProfileLauncher.openContact(uin);
					}
				});
			} else {
				actionButton.setVisibility(View.INVISIBLE);
			}
		}
			break;
		default:
			actionButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onLoad(boolean loaded, int position) {
		// Binding runs only on a real load, and all three steps need the addresser that
		// restoreArgs just set.
		if (loaded) {
			restoreArgs();
			if (null != addresser) {
				bindUserView();
				bindAddresserHolder();
				bindActionButton();
			}
		}
	}

	private void restoreArgs() {
		MessageBundle mb = ControlCenterManager
				.getCallback(3017);
		if (null != mb) {
			addresser = (ActivityItem) mb.getAttr(TAG);
		}
		// The callback is removed even when none was found. A reload without a new bundle
		// therefore keeps and rebinds the previous addresser.
		ControlCenterManager.removeCallback(3017);
	}
}
