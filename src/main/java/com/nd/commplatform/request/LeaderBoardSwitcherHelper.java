/*
 * Drives the switcher strip of a leaderboard header. It holds two sets of tab, sub-tab and button
 * views, attaches one set at a time into a container, and records that set in current, so tab
 * reads and click checks go to the visible set. Each set is filled from two sources: the switcher
 * layout passed to setPrimaryView or setSecondaryView, and the header passed to bindViews, so both
 * must run before bindPrimary or bindSecondary. The owner reads getSelectedTab and getSubTab when
 * it requests a page, a checked change calls owner.resetList, and bindRank fills the header's rank
 * line, name line and portrait from page 0.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdUserRankInfo;

public class LeaderBoardSwitcherHelper implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "NdLeaderboardSwitcherViewBase";
	private Context context;

	/**
	 * Groups one layout's switcher widgets; current points at whichever instance was bound last,
	 * and a null current means neither has been bound yet.
	 */
	class SwitcherViews {
		public View root;
		public Button refreshButton;
		public Button actionButton;
		public RadioGroup subTabGroup;
		public RadioButton subTab0;
		public RadioButton subTab1;
		public RadioGroup tabGroup;
		public RadioButton tab1;
		public RadioButton tab2;
		public RadioButton tab0;

		private SwitcherViews() {

		}
	}

	private LeaderBoardSwitcherView owner;
	private SwitcherViews primaryViews = new SwitcherViews();
	private SwitcherViews secondaryViews = new SwitcherViews();
	private SwitcherViews current;
	private ViewGroup container;
	private View emptyView;
	private ViewGroup switcherContainer;
	private ImageView icon;
	private TextView rankText;
	private TextView scoreText;
	private String leaderBoardId;
	/**
	 * Set from the page response's extras and cleared on resetList; it is sent along with the
	 * action notice.
	 */
	private String uin;
	/**
	 * When false, bindPrimary and bindSecondary hide the action button and drop its listener.
	 */
	private boolean showButtons = true;

	/**
	 * Builds the rank line from the user's position and the board size. A zero total shows the
	 * empty view and yields empty text, and a missing or zero score also yields empty text.
	 * Positions below 100 are shown directly; others are shown as a percentage rounded up to a
	 * multiple of 5. getUserRank must hold a decimal integer, or parseInt throws
	 * NumberFormatException, and getUin must be non-null.
	 */
	private String buildRankText(NdUserRankInfo user, int total) {
		String score = user.getScore();
		if (total == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			return "";
		}
		if (score == null || score.trim().equals("0")) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int index = Integer.parseInt(user.getUserRank());
		String name = user.getNickName();
		// The logged-in user's own entry shows the self-name string instead of the nickname.
		if (user.getUin().equals(AccountManager.getInstance().getLoginUin())) {
			name = context.getString(ResourceIds.StringIds.rank_self_name);
		}
		if (index < 100) {
			sb.append(context.getString(ResourceIds.StringIds.rank_position_format,
					new Object[] { name, String.valueOf(index), total }));
			return sb.toString();
		}
		// Only a negative total can reach here, since zero returned above; clamping to 1 keeps the
		// division by a positive count.
		if (total <= 0) {
			total = 1;
		}
		// t is the position as a rounded-up percentage of the board: position 123 of 1000 gives
		// ceil(12.3) = 13.
		int t = (int) Math.ceil(index * 100.0D / total);
		// Beyond 80 the wording switches to the top-percent form, based on the share of the board
		// after this position: position 950 of 1000 gives ceil(50 * 100 / 1000) = 5, which stays
		// 5.
		if (t > 80) {
			t = (int) Math.ceil((total - index) * 100.0D / total);
			// Round up to a multiple of 5, kept within 5..20
			if (t % 5 != 0) {
				// Adding 5 and then truncating to a multiple of 5 rounds up: 7 becomes 12 and then
				// 10.
				t += 5;
				t = t / 5 * 5;
			}
			if (t < 5) {
				t = 5;
			}
			if (t > 20) {
				t = 20;
			}
			sb.append(context.getString(ResourceIds.StringIds.rank_top_percent_format, new Object[] {
					name, String.valueOf(t), total }));
			return sb.toString();
		}
		// Round up to a multiple of 5, kept within 5..80
		if (t % 5 != 0) {
			// Same rounding: 13 + 5 = 18, and 18 / 5 * 5 = 15, so position 123 of 1000 is
			// formatted with 15.
			t += 5;
			t = t / 5 * 5;
		}
		if (t < 5) {
			t = 5;
		}
		if (t > 80) {
			t = 80;
		}
		sb.append(context.getString(ResourceIds.StringIds.rank_percent_format, new Object[] {
				name, String.valueOf(t), total }));

		return sb.toString();
	}

	/**
	 * Shows the default portrait first so a previous user's image is not left up while the request
	 * runs. It then asks AccountManager for the portrait by uin and stored checksum at the
	 * screen's level. Nothing is requested when the uin is null.
	 */
	private void loadIcon(final NdUserRankInfo rank) {
		this.icon.setImageResource(ResourceIds.DrawableIds.default_portrait);
		final String uin = rank.getUin();
		String checkSum = rank.getCheckSum();
		if (uin != null) {
			if (checkSum == null) {
				checkSum = "";
			}
			AccountManager am = AccountManager.getInstance();
			NdCallbackListener callbackListener = new NdCallbackListener() {
				public void onIconLoaded(int responseCode, NdIcon data) {
					// A response without an icon or bitmap leaves the default portrait in place.
					if (data == null) {
						return;
					}
					Bitmap img = data.getImg();
					if (img == null) {
						return;
					}
					// Keeps the returned checksum on the rank entry, so a later loadIcon for the
					// same entry sends it with the request.
					rank.setCheckSum(data.getCheckSum());

					icon.setImageBitmap(img);

				}

				@Override
				public void callback(int responseCode, Object data) {
					onIconLoaded(responseCode, (NdIcon) data);
				}
			};
			am.loadPortraitIcon(uin, checkSum, ActivityUtils.getScreenLevel(context), context,
					callbackListener);
		}
	}

	/**
	 * Builds the second header line. It uses the trimmed display text when present, otherwise the
	 * score when it is set and not zero, otherwise a no-score message naming either the logged-in
	 * user or another user.
	 */
	private String buildNameText(NdUserRankInfo user) {
		String name = user.getDisplayText();
		if (name == null) {
			name = "";
		}
		name = name.trim();
		if ("".equals(name)) {
			String score = user.getScore();
			if (score != null && !score.trim().equals("0")) {
				name = context.getString(ResourceIds.StringIds.rank_score_format, new Object[] { score });
			} else {
				String uin = user.getUin();
				if (uin != null && uin.equals(AccountManager.getInstance().getLoginUin())) {
					name = context.getString(ResourceIds.StringIds.rank_no_score_format,
							new Object[] { context.getString(ResourceIds.StringIds.rank_no_score_self) });
				} else {
					name = context.getString(ResourceIds.StringIds.rank_no_score_format,
							new Object[] { context.getString(ResourceIds.StringIds.rank_no_score_other) });
				}

			}
		}
		return name;
	}

	/**
	 * Only tab0 and subTab0 are switched, and the other tabs keep their enabled state. It is
	 * called with false while a page loads and with true when a rank is bound.
	 */
	private void setButtonsEnabled(boolean enabled) {
		this.current.tab0.setEnabled(enabled);

		this.current.subTab0.setEnabled(enabled);
	}

	private void clearTexts() {
		rankText.setText("");
		scoreText.setText("");
	}

	/**
	 * Swaps the primary switcher into the container and makes it current. Its checks are copied
	 * from getSelectedTab and getSubTab, which still read the previously current set because
	 * current is reassigned only at the end; moving that assignment earlier would make the set
	 * copy its own state.
	 */
	public void bindPrimary() {
		this.container.removeAllViews();
		this.primaryViews.refreshButton.setOnClickListener(this);
		if (!showButtons) {
			this.primaryViews.actionButton.setVisibility(View.INVISIBLE);
			this.primaryViews.actionButton.setOnClickListener(null);
		} else {
			this.primaryViews.actionButton.setVisibility(View.VISIBLE);
			this.primaryViews.actionButton.setOnClickListener(this);
		}
		// Listeners are detached while the checks are set, so these programmatic changes do not
		// reach onCheckedChanged and reset the list.
		this.primaryViews.subTabGroup.setOnCheckedChangeListener(null);
		this.primaryViews.subTab0.setChecked(getSubTab() == 0);
		this.primaryViews.subTab1.setChecked(getSubTab() == 1);
		this.primaryViews.subTabGroup.setOnCheckedChangeListener(this);
		// Sub-tabs appear only for a logged-in account.
		if (AccountManager.getInstance().isLoggedIn()) {
			this.primaryViews.subTabGroup.setVisibility(View.VISIBLE);
		} else {
			this.primaryViews.subTabGroup.setVisibility(View.GONE);
		}

		container.addView(primaryViews.root);

		this.primaryViews.tabGroup.setOnCheckedChangeListener(null);
		this.primaryViews.tab1.setChecked(getSelectedTab() == 1);
		this.primaryViews.tab2.setChecked(getSelectedTab() == 2);
		this.primaryViews.tab0.setChecked(getSelectedTab() == 0);
		this.primaryViews.tabGroup.setOnCheckedChangeListener(this);
		this.primaryViews.tabGroup.setVisibility(View.VISIBLE);

		// The secondary sub-tab group lives in the header, so it is hidden explicitly while the
		// primary set is shown.
		this.secondaryViews.subTabGroup.setVisibility(View.GONE);

		current = primaryViews;
	}

	/**
	 * Only page 0 updates the rank display; later pages only clear the texts when they carry no
	 * rank. On page 0, no rank with a zero total clears the texts, no rank with a non-zero total
	 * shows the not-ranked text, and otherwise the rank, name and portrait are filled. Buttons are
	 * re-enabled in every case.
	 */
	public void bindRank(int pageIndex, NdUserRankInfo data, int total) {
		setButtonsEnabled(true);
		if (pageIndex != 0) {
			if (data == null) {
				clearTexts();
			}
			return;
		}
		if (data == null && total == 0) {
			clearTexts();
			return;
		}
		if (data == null) {
			showNoRank();
			return;
		}
		rankText.setText(buildRankText(data, total));

		scoreText.setText(buildNameText(data));

		loadIcon(data);
	}

	/**
	 * Takes the buttons and sub-tabs from the primary switcher layout; the primary main tabs come
	 * from the header in bindViews.
	 */
	public void setPrimaryView(View view) {
		this.primaryViews.root = view;
		this.primaryViews.refreshButton = (Button) view
				.findViewById(ResourceIds.ViewIds.refresh_button);
		this.primaryViews.actionButton = (Button) view
				.findViewById(ResourceIds.ViewIds.action_button);
		this.primaryViews.subTabGroup = (RadioGroup) view
				.findViewById(ResourceIds.ViewIds.sub_tab_group_primary);
		this.primaryViews.subTab0 = (RadioButton) view
				.findViewById(ResourceIds.ViewIds.sub_tab_0_primary);
		this.primaryViews.subTab1 = (RadioButton) view
				.findViewById(ResourceIds.ViewIds.sub_tab_1_primary);
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void setOwner(LeaderBoardSwitcherView owner) {
		this.owner = owner;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public void setShowButtons(boolean showButtons) {
		this.showButtons = showButtons;
	}

	/**
	 * Mirrors bindPrimary for the secondary set, copying the checks from the set that was current
	 * before this call, and hides the primary main tab group held in the header.
	 */
	public void bindSecondary() {
		this.container.removeAllViews();
		this.secondaryViews.refreshButton.setOnClickListener(this);
		if (!showButtons) {
			this.secondaryViews.actionButton.setVisibility(View.INVISIBLE);
			this.secondaryViews.actionButton.setOnClickListener(null);
		} else {
			this.secondaryViews.actionButton.setVisibility(View.VISIBLE);
			this.secondaryViews.actionButton.setOnClickListener(this);
		}
		this.secondaryViews.tabGroup.setOnCheckedChangeListener(null);
		this.secondaryViews.tab1.setChecked(getSelectedTab() == 1);
		this.secondaryViews.tab2.setChecked(getSelectedTab() == 2);
		this.secondaryViews.tab0.setChecked(getSelectedTab() == 0);
		this.secondaryViews.tabGroup.setOnCheckedChangeListener(this);
		this.secondaryViews.tabGroup.setVisibility(View.VISIBLE);

		this.container.addView(this.secondaryViews.root);

		this.secondaryViews.subTabGroup.setOnCheckedChangeListener(null);
		this.secondaryViews.subTab0.setChecked(getSubTab() == 0);
		this.secondaryViews.subTab1.setChecked(getSubTab() == 1);
		this.secondaryViews.subTabGroup.setOnCheckedChangeListener(this);
		if (AccountManager.getInstance().isLoggedIn()) {
			this.secondaryViews.subTabGroup.setVisibility(View.VISIBLE);
		} else {
			this.secondaryViews.subTabGroup.setVisibility(View.GONE);
		}
		this.primaryViews.tabGroup.setVisibility(View.GONE);

		current = secondaryViews;
	}

	/**
	 * The secondary set gets its main tabs from its own layout, while its sub-tabs come from the
	 * header in bindViews.
	 */
	public void setSecondaryView(View view) {
		this.secondaryViews.root = view;
		this.secondaryViews.refreshButton = ((Button) view
				.findViewById(ResourceIds.ViewIds.refresh_button));
		this.secondaryViews.actionButton = ((Button) view
				.findViewById(ResourceIds.ViewIds.action_button));
		this.secondaryViews.tabGroup = ((RadioGroup) view
				.findViewById(ResourceIds.ViewIds.tab_group_secondary));
		this.secondaryViews.tab1 = ((RadioButton) view
				.findViewById(ResourceIds.ViewIds.tab_1));
		this.secondaryViews.tab2 = ((RadioButton) view
				.findViewById(ResourceIds.ViewIds.tab_2));
		this.secondaryViews.tab0 = ((RadioButton) view
				.findViewById(ResourceIds.ViewIds.tab_0));
	}

	public void setLeaderBoardId(String leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}

	/**
	 * Puts the header into a loading state before a refresh: buttons off, empty view hidden, a
	 * loading string in the rank line and an empty name line.
	 */
	public void showPlaceholder() {
		setButtonsEnabled(false);
		emptyView.setVisibility(View.GONE);

		rankText.setText(ResourceIds.StringIds.rank_loading);

		scoreText.setText("");
	}

	/**
	 * Must run before either bind method, because it sets the context used for all strings and
	 * fills the header-held halves of both sets. The rank row is hidden when no account is logged
	 * in.
	 */
	public void bindViews(View view) {
		this.context = view.getContext();
		this.primaryViews.tabGroup = (RadioGroup) view
				.findViewById(ResourceIds.ViewIds.tab_group_primary);
		this.primaryViews.tab1 = (RadioButton) view
				.findViewById(ResourceIds.ViewIds.tab_1);
		this.primaryViews.tab2 = (RadioButton) view
				.findViewById(ResourceIds.ViewIds.tab_2);
		this.primaryViews.tab0 = (RadioButton) view
				.findViewById(ResourceIds.ViewIds.tab_0);
		this.switcherContainer = ((ViewGroup) view
				.findViewById(ResourceIds.ViewIds.my_rank_container));
		this.icon = ((ImageView) view.findViewById(ResourceIds.ViewIds.my_rank_icon));
		this.rankText = ((TextView) view.findViewById(ResourceIds.ViewIds.my_rank_text));
		this.scoreText = ((TextView) view.findViewById(ResourceIds.ViewIds.my_rank_detail));
		if (AccountManager.getInstance().isLoggedIn()) {
			this.switcherContainer.setVisibility(View.VISIBLE);
		} else {
			this.switcherContainer.setVisibility(View.GONE);
		}
		this.secondaryViews.subTabGroup = ((RadioGroup) view
				.findViewById(ResourceIds.ViewIds.sub_tab_group_secondary));

		this.secondaryViews.subTab0 = ((RadioButton) view
				.findViewById(ResourceIds.ViewIds.sub_tab_0_secondary));
		this.secondaryViews.subTab1 = ((RadioButton) view
				.findViewById(ResourceIds.ViewIds.sub_tab_1_secondary));
	}

	public void showNoRank() {
		this.rankText.setText(ResourceIds.StringIds.rank_not_ranked);
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}

	/**
	 * Returns 1 or 2 for those tabs and 0 otherwise, including before any set is bound.
	 */
	public int getSelectedTab() {
		if (current == null) {
			return 0;
		}
		if (current.tab1.isChecked()) {
			return 1;
		}
		if (current.tab2.isChecked()) {
			return 2;
		}
		if (current.tab0.isChecked()) {
		}
		return 0;
	}

	/**
	 * Returns 1 only when subTab1 is checked and subTab0 is not; any other state, or no bound set,
	 * gives 0.
	 */
	public int getSubTab() {
		if (current == null) {
			return 0;
		}
		if (!current.subTab0.isChecked() && current.subTab1.isChecked()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Changes from the set that is not current are ignored; a change in the visible set restarts
	 * the list through the owner.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if ((group == current.tabGroup) || (group == current.subTabGroup)) {
			owner.resetList();
		}
	}

	/**
	 * Refresh goes through the control center controller; the action button sends a notice with
	 * the leaderboard id and the uin taken from the last page response.
	 */
	@Override
	public void onClick(View v) {
		if (v == current.refreshButton) {
			ControlCenterManager.controller.refresh();
		} else if (v == current.actionButton) {
			ThirdAccountShareContent.sendInfoNoticeWithExtras(context.getString(ResourceIds.StringIds.rank_action_title),
					3,
					leaderBoardId, uin);
		}
	}
}
