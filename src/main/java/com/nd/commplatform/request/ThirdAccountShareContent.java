/*
 * Builds a screen for sharing a text, with an optional photo, to the user's third-party accounts.
 * The static senders store arguments under callback key 113 and open view 118, and onPrepare reads
 * them back through readArguments. On first load, onLoad fills the editor, either from restored
 * content or from a fetched description, and then chains three steps: loadAccountTypes, then
 * loadPlatforms, then refreshAccountList, which builds three sections of rows. The list
 * selectedTypes is shared by the checkbox listeners, the submit handler and the panel toggle.
 * Submit uploads the text, the comma-joined selected types and the photo bytes, then shows
 * feedback or a one-time binding prompt.
 */
package com.nd.commplatform.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.entry.ResPageInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ThirdAccountShareContent extends NdFrameInnerContent {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, where both
	 * are handled the same way.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 3;
	private EditText contentEdit;
	protected PhotoOptionListener optionListener;
	private View photoArea;
	private TextView hintText;
	protected ImageView photoView;
	private TextView changeText;
	private Bitmap photoBitmap;
	private String title;
	private int infoType;
	private String infoId;
	private String extras;
	private String contentText;
	/**
	 * PNG bytes of the current photo, or bytes restored from the argument bundle; null means no
	 * photo. These bytes are what gets uploaded and what is checked against maxPhotoSize.
	 */
	private byte[] photoData;
	/**
	 * Set only when the bundle's "flag" equals "1", as sendContentWithPhoto sets it; makes onLoad
	 * restore savedContent and photoData instead of fetching a description.
	 */
	private boolean restored;
	private String savedContent;

	/**
	 * Account type ids ticked for sharing; a non-empty list shows the panel. The uncheck handler
	 * removes every copy of a type, so a type added twice does not stay selected after one
	 * uncheck.
	 */
	private List<Integer> selectedTypes = new ArrayList<Integer>();
	private List<NdThirdAccountTypeInfo> boundInfos;
	private List<NdThirdPartyPlatform> platforms;
	/**
	 * Count of validated entries in boundInfos at the last check; onLoad compares it against a
	 * fresh count to detect a change when the view is shown again.
	 */
	private int validatedCount = 0;
	/**
	 * Types already auto-selected once, so a later refresh selects only the ones that became
	 * validated since.
	 */
	private List<Integer> validatedTypes = new ArrayList<Integer>();

	private LinearLayout validatedContainer;
	private ViewGroup platformSection;
	private LinearLayout platformContainer;
	private ViewGroup unvalidatedSection;
	private LinearLayout unvalidatedContainer;

	// 图片数据上限（字节）
	private int maxPhotoSize = 1024000;

	public ThirdAccountShareContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ndcp_layout_3rd_account_share, null);
	}

	@Override
	protected void onPrepare() {
		// Runs first so that title is filled before it is copied into titleText.
		readArguments();
		this.needsRefresh = true;
		this.needsReload = true;
		this.titleText = this.title;
		this.hasPanel = false;
		this.text = getContext().getString(R.string.ndcp_reschosethirdaccount);
		// Submit action for the panel, which updateEnabledState shows only while at least one
		// account is selected.
		this.clickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				contentText = contentEdit.getText().toString();
				// "".trim() is just "", so empty or whitespace-only text shows a toast and stops
				// here.
				if (contentText == null || contentText.trim().equals("".trim())) {
					ToastHelper.showToast(getContext(), R.string.ndcp_entercontent);
					return;
				}
				// Nothing selected means a silent return; there are no target accounts to send to.
				if (selectedTypes.size() <= 0) {
					return;
				}

				// The button stays disabled until the upload callback or the size check below
				// re-enables it, which blocks a second submit while one is in flight.
				v.setEnabled(false);
				// Each changeVisibleCount(true) here is paired with a false, either in the
				// callback or on the size-rejection path.
				changeVisibleCount(true);
				NdCallbackListener listener = new NdCallbackListener() {
					@Override
					public void callback(int responseCode, Object t) {
						changeVisibleCount(false);
						if (responseCode == 0) {
							// After a successful upload the photo area is switched back to showing
							// the picture, if one was sent.
							if (photoData != null) {
								photoArea.setBackgroundDrawable(null);
								hintText.setVisibility(View.GONE);
								photoView.setVisibility(View.VISIBLE);
								changeText.setVisibility(View.VISIBLE);
							}
							checkBindingAndSubmit();
						} else {
							ToastHelper.showErrorToast(this, getContext(), responseCode);
						}
						v.setEnabled(true);
					}
				};
				addGlobalListener(listener);

				// The listener is already registered, but on this path no request is made and it
				// never fires, so the count and the button are restored by hand.
				if (photoData != null && photoData.length > maxPhotoSize) {
					ToastHelper.showToast(getContext(), R.string.ndcp_3rd_account_share_photo_too_large);
					changeVisibleCount(false);
					v.setEnabled(true);
				} else {
					// Joins the selected types with commas; for example, [2, 5] gives "2,5".
					StringBuilder boundStr = new StringBuilder();
					for (int i = 0; i < selectedTypes.size(); i++) {
						if (i > 0) {
							boundStr.append("," + selectedTypes.get(i).toString());
						} else {
							boundStr.append(selectedTypes.get(i).toString());
						}
					}
					AccountManager.getInstance().uploadAccountImage(contentText, boundStr.toString(), photoData,
							getContext(), listener);
				}

			}
		};
		this.showTitle = true;
		this.useScrollView = true;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks, and results without an intent, leave the current photo
		// unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (data == null) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CAMERA:
		case REQUEST_GALLERY:
			Bitmap bmp = null;
			// The pickers ask for return-data, so an inline "data" bitmap is tried first; the URI
			// path is decoded only when the result has no extras at all.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				bmp = (Bitmap) bundle.getParcelable("data");
			} else {
				Uri uri = data.getData();
				if (uri != null) {
					bmp = BitmapFactory.decodeFile(uri.getPath());
				}
			}
			if (bmp != null) {
				photoView.setImageBitmap(bmp);
				photoArea.setBackgroundDrawable(null);
				hintText.setVisibility(View.GONE);
				photoView.setVisibility(View.VISIBLE);
				changeText.setVisibility(View.VISIBLE);
				photoBitmap = bmp;
			}
			// If the new decode failed, photoBitmap still holds the previous picture and is
			// re-encoded. PNG ignores the quality value of 100 because it is lossless.
			if (photoBitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				photoData = baos.toByteArray();
			}
			break;
		}
	}

	/**
	 * One instance serves both the photo area and the buttons of the option dialog, which receives
	 * it in showOptionDialog. Clicks are routed by view identity and by view id.
	 */
	class PhotoOptionListener implements View.OnClickListener {
		private PhotoOptionListener() {
		}

		@Override
		public void onClick(final View v) {
			if (v == photoArea) {
				showOptionDialog();
			}
			int id = v.getId();
			if (id == R.id.ndcp_photo_button_gallery) {
				// The picker is launched 50 ms later through the view's message queue, not inside
				// the click itself.
				ThirdAccountShareContent.this.postDelayed(new Runnable() {
					@Override
					public void run() {
						launchGalleryPicker();
					}
				}, 50);
			} else if (id == R.id.ndcp_photo_button_camera) {
				ThirdAccountShareContent.this.postDelayed(new Runnable() {
					@Override
					public void run() {
						launchCameraCapture();
					}
				}, 50);
			} else if (id == R.id.ndcp_photo_button_clear) {
				// Clearing drops both the bitmap and the bytes, so a later submit sends no photo.
				photoArea.setVisibility(View.GONE);
				photoBitmap = null;
				photoData = null;
			}
		}
	}

	// 初始化界面
	@Override
	protected void onViewCreated(View view) {
		contentEdit = (EditText) findViewById(R.id.ndcp_share_edittext);
		contentEdit.setHint(R.string.ndcp_pleaseinputwords);
		// Limits typed input to 140 characters.
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });

		optionListener = new PhotoOptionListener();

		photoArea = view.findViewById(R.id.ndcp_photo_section);
		photoArea.setOnClickListener(optionListener);
		hintText = (TextView) view.findViewById(R.id.ndcp_touch_hint);
		photoView = (ImageView) view.findViewById(R.id.ndcp_photo);
		changeText = (TextView) view.findViewById(R.id.ndcp_touch_change);
		changeText.setVisibility(View.GONE);

		bindViews();
	}

	@Override
	protected void onLoad(boolean needReload, int errorCode) {

		// needReload is the first-load path; the other branch runs when the view is shown again,
		// for example after returning from the bind flow.
		if (needReload) {
			if (restored) {
				contentEdit.setText(savedContent == null ? "".trim() : savedContent);
				if (photoData != null) {
					photoBitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
					photoView.setImageBitmap(photoBitmap);
					photoArea.setBackgroundDrawable(null);
					hintText.setVisibility(View.GONE);
					photoView.setVisibility(View.VISIBLE);
					changeText.setVisibility(View.VISIBLE);
				}
			} else {
				loadDescription();
			}
			loadAccountTypes();
		} else {
			// boundInfos is null until the account types arrive, so nothing is recomputed before
			// that.
			if (boundInfos != null) {
				int flag = countValidated();
				// For example, if 1 account was validated and now 2 are, the new type is added to
				// both validatedTypes and selectedTypes, and the rows are rebuilt.
				if (validatedCount != flag) {
					validatedCount = flag;
					for (NdThirdAccountTypeInfo info : boundInfos) {
						if (info.isValidated()) {
							Integer type = info.getAccountType();
							if (!validatedTypes.contains(type)) {
								validatedTypes.add(type);
								selectedTypes.add(type);
							}
						}
					}
					refreshAccountList();
				}
			}
		}

	}

	/**
	 * Same as sendInfoNotice, plus an optional "extras" text that loadDescription puts into the
	 * editor in place of the fetched description. infoType is sent as a string and parsed back in
	 * readArguments.
	 */
	public static void sendInfoNoticeWithExtras(String title, int infoType, String infoId, String extras) {
		MessageBundle param = new MessageBundle(113);
		param.setAttr("title", title);
		param.setAttr("infoType", String.valueOf(infoType));
		param.setAttr("infoId", infoId);
		if (extras != null) {
			param.setAttr("extras", extras);
		}
		ControlCenterManager.showView(118, param);
	}

	public static void sendInfoNotice(String title, int infoType, String infoId) {
		MessageBundle param = new MessageBundle(113);
		param.setAttr("title", title);
		param.setAttr("infoType", String.valueOf(infoType));
		param.setAttr("infoId", infoId);
		ControlCenterManager.showView(118, param);
	}

	/**
	 * Caller-supplied extras win. Otherwise the page info is fetched and the editor gets the app
	 * info followed directly by the app URL, with no separator.
	 */
	private void loadDescription() {
		if (this.extras != null) {
			this.contentEdit.setText(this.extras);
		} else {
			NdCallbackListener listener = new NdCallbackListener<ResPageInfo>() {
				@Override
				public void callback(int responseCode, ResPageInfo t) {
					changeVisibleCount(false);
					if (responseCode == 0) {
						contentEdit.setText(t.getAppInfo() + t.getAppUrl());
					}
				}
			};
			addGlobalListener(listener);
			changeVisibleCount(true);
			AccountManager.getInstance().getResPage(infoType, infoId, getContext(), listener);
		}
	}

	/**
	 * First step of the load chain. On success it records the validated types, stores the count
	 * and moves on to loadPlatforms. On failure it sets both lists to empty and stops, so
	 * refreshAccountList is not called. A null list counts as empty.
	 */
	private void loadAccountTypes() {

		NdCallbackListener listener = new NdCallbackListener<List<NdThirdAccountTypeInfo>>() {
			@Override
			public void callback(int responseCode, List<NdThirdAccountTypeInfo> t) {
				changeVisibleCount(false);
				if (responseCode == 0) {
					if (t == null) {
						boundInfos = new Vector<NdThirdAccountTypeInfo>();
					} else {
						boundInfos = t;
					}
					collectValidatedTypes();
					validatedCount = countValidated();
					loadPlatforms();
				} else {
					boundInfos = new Vector<NdThirdAccountTypeInfo>();
					platforms = new Vector<NdThirdPartyPlatform>();
					validatedCount = 0;
					ToastHelper.showErrorToast(this, getContext(), responseCode);
				}
			}
		};

		changeVisibleCount(true);
		addGlobalListener(listener);
		AccountManager.getInstance().getThirdAccountTypes(getContext(), listener);

	}

	/**
	 * Requires boundInfos to be non-null.
	 */
	private int countValidated() {
		int count = 0;
		for (NdThirdAccountTypeInfo info : boundInfos) {
			if (info.isValidated()) {
				count++;
			}
		}
		return count;
	}

	private void collectValidatedTypes() {
		for (NdThirdAccountTypeInfo info : boundInfos) {
			if (info.isValidated()) {
				validatedTypes.add(info.getAccountType());
			}
		}
	}

	/**
	 * Second step. On success it preselects every validated account and then builds the rows. On
	 * failure platforms becomes empty and no rows are built.
	 */
	private void loadPlatforms() {
		NdCallbackListener listener = new NdCallbackListener<List<NdThirdPartyPlatform>>() {
			@Override
			public void callback(int responseCode, List<NdThirdPartyPlatform> t) {
				changeVisibleCount(false);
				if (responseCode == 0) {
					if (t != null) {
						platforms = t;
					} else {
						platforms = new Vector<NdThirdPartyPlatform>();
					}
					collectSelectedValidated();
					refreshAccountList();
				} else {
					platforms = new Vector<NdThirdPartyPlatform>();
					ToastHelper.showErrorToast(this, getContext(), responseCode);
				}
			}
		};
		changeVisibleCount(true);
		addGlobalListener(listener);
		AccountManager.getInstance().getThirdPlatforms(getContext(), listener);
	}

	/**
	 * Can add a type that is already present if the chain runs again; the uncheck handler removes
	 * every copy.
	 */
	private void collectSelectedValidated() {
		for (NdThirdAccountTypeInfo info : boundInfos) {
			if (info.isValidated()) {
				selectedTypes.add(info.getAccountType());
			}
		}
	}

	/**
	 * All three sections start hidden; refreshAccountList shows the ones that have rows.
	 */
	private void bindViews() {
		validatedContainer = (LinearLayout) findViewById(R.id.bound_container);
		validatedContainer.setVisibility(View.GONE);
		platformSection = (ViewGroup) findViewById(R.id.unbound_section);
		platformSection.setVisibility(View.GONE);
		platformContainer = (LinearLayout) findViewById(R.id.unbound_container);
		unvalidatedSection = (ViewGroup) findViewById(R.id.unvalidate_section);
		unvalidatedSection.setVisibility(View.GONE);
		unvalidatedContainer = (LinearLayout) findViewById(R.id.unvalidate_container);
	}

	/**
	 * The unbound section is shown when there are more platforms than bound entries. For example,
	 * 5 platforms and 2 bound give 3, and more bound than platforms is clamped to 0. Its rows are
	 * still filtered by type match, not by this count.
	 */
	private void refreshAccountList() {
		int nBound = boundInfos.size();
		int diff = platforms.size() - nBound;
		int nUnbound = diff < 0 ? 0 : diff;
		if (nBound > 0) {
			int unvalidatedCount = 0;
			for (NdThirdAccountTypeInfo info : boundInfos) {
				if (!info.isValidated()) {
					unvalidatedCount++;
				}
			}
			// A local variable that shadows the field of the same name; it counts the validated
			// entries for this rebuild only.
			int validatedCount = nBound - unvalidatedCount;
			if (validatedCount > 0) {
				validatedContainer.setVisibility(View.VISIBLE);
				validatedContainer.removeAllViews();

				int realCount = 0;
				for (int i = 0; i < boundInfos.size(); i++) {
					NdThirdAccountTypeInfo info = boundInfos.get(i);
					if (info.isValidated()) {
						// Dividers go only between rows, never before the first one.
						if (realCount >= 1) {
							validatedContainer.addView(createDivider());
						}
						validatedContainer.addView(buildBoundAccountView(info));
						realCount++;
					}

				}
			} else {
				validatedContainer.setVisibility(View.GONE);
			}
			if (unvalidatedCount > 0) {
				unvalidatedSection.setVisibility(View.VISIBLE);
				unvalidatedContainer.removeAllViews();

				int realCount = 0;

				for (int i = 0; i < boundInfos.size(); i++) {
					NdThirdAccountTypeInfo info = boundInfos.get(i);
					if (!info.isValidated()) {
						if (realCount >= 1) {
							unvalidatedContainer.addView(createDivider());
						}
						// An unvalidated entry gets a row only if some platform has a matching
						// type; otherwise the builder returns null and the row is skipped.
						View view = buildUnboundAccountView(info);
						if (view != null) {
							unvalidatedContainer.addView(view);
							realCount++;
						}
					}

				}

			} else {
				unvalidatedSection.setVisibility(View.GONE);
			}
		} else {
			validatedContainer.setVisibility(View.GONE);
			unvalidatedSection.setVisibility(View.GONE);
		}
		if (nUnbound > 0) {
			platformSection.setVisibility(View.VISIBLE);
			platformContainer.removeAllViews();

			int realCount = 0;

			for (int i = 0; i < platforms.size(); i++) {
				NdThirdPartyPlatform platform = platforms.get(i);
				boolean isBound = false;
				for (int j = 0; j < boundInfos.size(); j++) {
					NdThirdAccountTypeInfo info = boundInfos.get(j);
					// Platform types are strings and account types are ints, so the int is
					// converted before comparing; for example, 3 matches "3".
					if (platform.getType().equals(String.valueOf(info.getAccountType()))) {
						isBound = true;
						break;
					}
				}
				if (!isBound) {
					if (realCount >= 1) {
						platformContainer.addView(createDivider());
					}
					platformContainer.addView(buildPlatformItemView(platform));
					realCount++;
				}
			}

		} else {
			platformSection.setVisibility(View.GONE);
		}
		// Rows may have added types to selectedTypes, so the panel state is re-evaluated.
		updateEnabledState();
	}

	/**
	 * Calls notifyOuterShow only when hasPanel actually flips, not on every call.
	 */
	private void updateEnabledState() {
		if (selectedTypes.size() > 0) {
			if (!hasPanel) {
				hasPanel = true;
				notifyOuterShow();
			}
		} else {
			if (hasPanel) {
				hasPanel = false;
				notifyOuterShow();
			}
		}
	}

	private View createDivider() {
		View divider = new ImageView(super.getContext());
		divider.setBackgroundResource(R.drawable.ndcp_board_devidingline);
		return divider;
	}

	private View buildBoundAccountView(final NdThirdAccountTypeInfo info) {

		View view = View.inflate(super.getContext(), R.layout.ndcp_layout_3rd_account_share_item_checkbox, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(45)));
		String name = findPlatformName(info.getAccountType(), info.getAccountName());
		((TextView) view.findViewById(R.id.account_name)).setText(super.getContext().getString(R.string.ndcp_3rdaccountname,
				name));
		CheckBox selected = (CheckBox) view.findViewById(R.id.account_check);
		// The listener is cleared before the initial setChecked, so setting the state from
		// selectedTypes does not add or remove a type.
		selected.setOnCheckedChangeListener(null);
		if (selectedTypes.contains(info.getAccountType())) {
			selected.setChecked(true);
		} else {
			selected.setChecked(false);
		}
		selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectedTypes.add(info.getAccountType());
				} else {
					// The cast selects remove(Object), which removes by value rather than by
					// index; the loop repeats until no copy is left.
					while (selectedTypes.remove((Object) info.getAccountType())) {
					}
				}
				updateEnabledState();
			}
		});

		return view;
	}

	private View buildUnboundAccountView(NdThirdAccountTypeInfo info) {
		NdThirdPartyPlatform platform = null;
		for (NdThirdPartyPlatform plt : platforms) {
			if (plt.getType().equals(String.valueOf(info.getAccountType()))) {
				platform = plt;
				break;
			}
		}
		if (platform != null) {
			return buildPlatformRowView(platform);
		}
		return null;
	}

	/**
	 * Prefers the platform's name for a matching type, and falls back to the account's own name
	 * when no platform matches.
	 */
	private String findPlatformName(int accountType, String accountName) {
		for (NdThirdPartyPlatform plt : platforms) {
			if (plt.getType().equals(String.valueOf(accountType))) {
				return plt.getName();
			}
		}
		return accountName;
	}

	/**
	 * Platforms with login type 1 open view 1116 and all others open 1118. Both receive the
	 * platform and the current bound list.
	 */
	private void startBindFlow(NdThirdPartyPlatform platform) {
		MessageBundle param = new MessageBundle(4004);
		param.setAttr("platform", platform);
		param.setAttr("binded", boundInfos);
		if (platform.getLoginType() == 1) {
			ControlCenterManager.showView(1116, param);
		} else {
			ControlCenterManager.showView(1118, param);
		}
	}

	/**
	 * Same row as buildPlatformItemView, plus an "unvalidated" state label.
	 */
	private View buildPlatformRowView(final NdThirdPartyPlatform platform) {
		View view = View.inflate(super.getContext(), R.layout.ndcp_layout_add_appithirdey, null);
		((TextView) view.findViewById(R.id.account_state)).setText(R.string.ndcp_account_unvalidated);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(45)));
		((TextView) view.findViewById(R.id.account_name)).setText(super.getContext().getString(
				R.string.ndcp_3rdaccountname, platform.getName()));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				startBindFlow(platform);
			}
		});
		return view;
	}

	private View buildPlatformItemView(final NdThirdPartyPlatform platform) {
		View view = View.inflate(super.getContext(), R.layout.ndcp_layout_add_appithirdey, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(45)));
		((TextView) view.findViewById(R.id.account_name)).setText(super.getContext().getString(
				R.string.ndcp_3rdaccountname, platform.getName()));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				startBindFlow(platform);
			}
		});
		return view;
	}

	private void checkBindingAndSubmit() {
		// When only type 4 is selected, a plain toast is shown. The same happens when the binding
		// feature is off or the logged-in user is already marked.
		if (selectedTypes != null && selectedTypes.size() == 1 && selectedTypes.get(0) == 4) {
			ToastHelper.showToast(getContext(), R.string.ndcp_shared_to_feedback);
		} else if (!AccountManager.getInstance().isConcernBindEnabled()
				|| ConcernPrefs.isConcerned(getContext(), AccountManager.getInstance().getLoginUin())) {
			ToastHelper.showToast(getContext(), R.string.ndcp_shared_to_feedback);
		} else {
			// The user is marked before the dialog opens, so the prompt appears at most once per
			// login uin, whichever button is pressed.
			ConcernPrefs.setConcerned(getContext(), AccountManager.getInstance().getLoginUin(), true);
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setTitle(R.string.ndcp_shared_to_feedback);
			alert.setMessage(getContext().getString(R.string.ndcp_concern_bind_tips,
					AccountManager.getInstance().getLoginNickName()));
			alert.setPositiveButton(R.string.ndcp_binding_large, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					changeVisibleCount(true);
					NdCallbackListener l = new NdCallbackListener() {
						@Override
						public void callback(int responseCode, Object t) {
							changeVisibleCount(false);
							if (responseCode == 0) {
								ToastHelper.showToast(getContext(), R.string.ndcp_req_binding_tips);
							} else {
								ToastHelper.showErrorToast(this, getContext(), responseCode);
							}
						}
					};
					addGlobalListener(l);
					AccountManager.getInstance().requestConcernBinding(getContext(), l);
				}
			});
			// "Wait" just closes the dialog.
			alert.setNegativeButton(R.string.ndcp_wait_large, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alert.show();
		}
	}

	private void showOptionDialog() {
		ActionChoiceDialog dialog = new ActionChoiceDialog(getContext());
		dialog.setClickListener(optionListener);
		dialog.show();
	}

	/**
	 * Asks for a square crop of 120 by 120 pixels returned inline through return-data.
	 * getContext() must be an Activity, or the cast throws.
	 */
	private void launchGalleryPicker() {

		Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
		intent2.setType("image/*");
		intent2.putExtra("crop", "true");
		intent2.putExtra("noFaceDetection", true);
		intent2.putExtra("scale", true);
		intent2.putExtra("scaleUpIfNeeded", true);
		intent2.putExtra("aspectX", 1);
		intent2.putExtra("aspectY", 1);
		intent2.putExtra("outputX", 120);
		intent2.putExtra("outputY", 120);
		intent2.putExtra("return-data", true);

		Activity activity = (Activity) getContext();
		activity.startActivityForResult(intent2, REQUEST_GALLERY);
	}

	private void launchCameraCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		int version = ActivityUtils.getSdkVersion();
		// The crop extra is added only when the SDK version is 5 or lower; all other extras are
		// always sent.
		if (version <= 5) {
			intent.putExtra("crop", "true");
		}
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);

		Activity activity = (Activity) getContext();
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Falls back to system resources when there is no context. For example, 45 dp at density 1.5
	 * gives 67.5, which the cast truncates to 67.
	 */
	private int dpToPx(int dp) {
		Context context = getContext();
		Resources resources = context == null ? Resources.getSystem() : context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float applyValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return (int) applyValue;
	}

	/**
	 * Removes callback 113 after reading it, so a later open does not reuse stale arguments. A
	 * missing infoType leaves 0, and a non-numeric one makes parseInt throw.
	 */
	private void readArguments() {
		MessageBundle bundle = ControlCenterManager.getCallback(113);
		if (bundle != null) {
			this.title = (String) bundle.getAttr("title");
			String infoTypeStr = (String) bundle.getAttr("infoType");
			if (infoTypeStr != null) {
				this.infoType = Integer.parseInt(infoTypeStr);
			}
			this.infoId = (String) bundle.getAttr("infoId");
			this.extras = (String) bundle.getAttr("extras");
			this.savedContent = (String) bundle.getAttr("strContent");
			this.photoData = (byte[]) bundle.getAttr("photoData");
			String sign = (String) bundle.getAttr("flag");
			if (sign != null && sign.equals("1")) {
				this.restored = true;
			}
		}
		ControlCenterManager.removeCallback(113);
	}

	/**
	 * Marks the bundle as restored with flag "1" and sends no infoType or infoId. The view
	 * therefore fills the editor from this content and photo instead of fetching a description.
	 */
	public static void sendContentWithPhoto(String content, byte[] imgData, Context context) {
		String title = context.getString(R.string.ndcp_menu_sharewith3rdacc);
		MessageBundle bundle = new MessageBundle(113);
		bundle.setAttr("title", title);
		bundle.setAttr("strContent", content);
		bundle.setAttr("flag", "1");
		bundle.setAttr("photoData", imgData);
		int rev = -1;
		ControlCenterManager.launchControlCenter(context, rev, 118, bundle);
	}
}
