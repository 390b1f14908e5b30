/*
 * Lets the user pick a sex, an age range and a province and city through a chain of single-choice
 * dialogs, then builds an NdAdvanceSearch from the picks when the frame's panel button is pressed.
 * Taps on the three text views go through ClickHandler, which opens the matching dialog
 * preselected from the current field values. Each dialog writes its choice both into a private
 * field and into its text view's label. The age-start dialog always chains into the age-end
 * dialog, and a chosen province chains into the city dialog. The fields hold the search criteria,
 * with null meaning no limit, and province and city are stored as area codes, not names.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.NdAdvanceSearch;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.widget.AreaCsv;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class AdvancedSearchPage extends NdFrameInnerContent implements View.OnClickListener
{
	protected TextView        sexView;
	protected TextView        ageView;
	protected TextView        areaView;

	protected ClickHandler    clickHandler;

	/**
	 * Bounds of the age lists: the start dialog offers 12 to 80, which is 69 numbers, plus a final
	 * no-limit entry.
	 */
	private static final int  MIN_AGE = 12;
	private static final int  MAX_AGE = 80;

	/**
	 * Null means no limit on sex; only the sex dialog sets it.
	 */
	private NdSex               sex;
	/**
	 * Ages are kept as the decimal strings shown in the dialogs, or null for no limit; onClick
	 * parses them into ints.
	 */
	private String            ageStart;
	private String            ageEnd;

	/**
	 * Province and city hold codes from AreaCsv.getCodeByName, while the dialogs work with names,
	 * so showProvinceDialogByCode converts back before preselecting.
	 */
	private String            province;
	private String            city;

	public AdvancedSearchPage(Context context)
	{
		super(context);
	}

	public AdvancedSearchPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Converts the current sex to its display label so the dialog can preselect it; a null sex
	 * yields an empty label, which matches no option.
	 */
	private void showSexDialog(NdSex sexFlag)
	{
		pickSexFromLabel(sexToLabel(sexFlag));
	}

	private void pickSexFromLabel(String sex)
	{
		// The option order fixes the meaning of the click index: 0 is male, 1 is female and 2 is
		// no limit.
		final String[] tmp = new String[3];

		int sindex = -1;

		tmp[0] = getContext().getString(ResourceIds.StringIds.sex_male);
		tmp[1] = getContext().getString(ResourceIds.StringIds.sex_female);
		tmp[2] = getContext().getString(ResourceIds.StringIds.unlimited);

		for (int j = 0; j < tmp.length; j++)
			if (sex.equalsIgnoreCase(tmp[j].toString()))
				sindex = j;

		// With no matching label, such as the empty string for an unset sex, the no-limit entry is
		// preselected.
		if (sindex < 0) {
			sindex = tmp.length - 1;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setSingleChoiceItems(tmp, sindex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// Reset first so that picking the no-limit entry at index 2 leaves sex null.
				AdvancedSearchPage.this.sex = null;
				if (which == 0)
					AdvancedSearchPage.this.sex = NdSex.Male;
				else if (which == 1)
					AdvancedSearchPage.this.sex = NdSex.Female;

				// Picking no limit clears the label instead of showing the word.
				if (which <= 1) {
					String s = tmp[which];
					sexView.setText(s);
				}
				else {
					String s = "";
					sexView.setText(s);
				}
			}
		}).setNegativeButton(ResourceIds.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		b.show();
	}

	private String sexToLabel(NdSex sex)
	{
		// -1 marks no match, which makes the method return an empty string for null or any other
		// value.
		int label = -1;

		if (sex == NdSex.Male)
			label = ResourceIds.StringIds.sex_male;
		else if (sex == NdSex.Female)
			label = ResourceIds.StringIds.sex_female;
		return (label >= 0) ? getContext().getString(label) : "";
	}

	public static void openAdvancedSearch()
	{
		ControlCenterManager.showView(3005, null);
	}

	private void showAgeStartDialog(String age)
	{
		buildAgeStartDialog(age);
	}

	/**
	 * The city argument is a name; a blank one becomes the no-limit label so that entry is
	 * preselected when nothing was chosen.
	 */
	private void showCityDialog(final String province, String city)
	{
		if ((city == null) || city.trim().equals("")) {
			city = super.getContext().getString(ResourceIds.StringIds.unlimited);
		}
		final List<String> cities = AreaCsv.getInstance(getContext()).getCityNames(province);

		// A province with at most one city gets no dialog: the label shows the province alone and
		// the city field is left as it is.
		if (cities.size() <= 1) {
			areaView.setText(province);
		}
		else {
			// Appends to the list returned by AreaCsv, making the last index the no-limit choice
			// that the click handler tests for.
			cities.add(super.getContext().getString(ResourceIds.StringIds.unlimited));
			int select = -1;
			for (int i = 0; i < cities.size(); i++)
				if (city.equalsIgnoreCase(cities.get(i)))
					select = i;
			AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setSingleChoiceItems(cities.toArray(new CharSequence[cities.size()]), select, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{

					// No limit keeps the province but clears the city; otherwise the city code is
					// stored and the label joins both names with no separator, e.g. province A and
					// city B show as AB.
					if (which == cities.size() - 1) {
						areaView.setText(province);
						AdvancedSearchPage.this.city = null;
					}
					else {
						AreaCsv areaCsv = AreaCsv.getInstance(AdvancedSearchPage.this.getContext());

						AdvancedSearchPage.this.city = areaCsv.getCodeByName(cities.get(which));

						areaView.setText(province + cities.get(which));
					}

					dialog.cancel();
				}
			}).setNegativeButton(ResourceIds.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			b.show();
		}
	}

	/**
	 * Lists ages 12 to 80 plus a final no-limit entry: 80 - 12 + 1 + 1 = 70 items, indices 0 to 68
	 * for ages and 69 for no limit.
	 */
	private void buildAgeStartDialog(String currentAge)
	{
		final String[] ages;
		int select = -1;

		if (currentAge == null || currentAge.trim().equals("")) {
			currentAge = super.getContext().getString(ResourceIds.StringIds.unlimited);
		}

		ages = new String[MAX_AGE - MIN_AGE + 1 + 1];

		for (int i = 0; i < ages.length; i++) {
			if (i == ages.length - 1) {
				ages[i] = super.getContext().getString(ResourceIds.StringIds.unlimited);
			}
			else {
				ages[i] = String.valueOf(MIN_AGE + i);
			}

			// Preselects the entry whose text matches the current start, or the no-limit entry
			// when none is set; a value that matches nothing leaves select at -1 and nothing
			// checked.
			if (currentAge.equalsIgnoreCase(ages[i].toString()))
				select = i;
		}

		AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setSingleChoiceItems(ages, select, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				if (which == ages.length - 1) {
					ageStart = null;
				}
				else {
					ageStart = ages[which];
				}

				// Rebuilds the range label from both fields and drops an end that falls below the
				// new start, e.g. start 30 with a stored end of 25 clears ageEnd and shows 30-
				// followed by the no-limit label.
				StringBuilder sb = new StringBuilder();
				if (ageStart != null) {
					sb.append(ageStart);
					sb.append("-");
					if (ageEnd != null) {
						int startInt = Integer.parseInt(ageEnd);
						if (Integer.parseInt(ageStart) > startInt) {
							ageEnd = null;
							sb.append(getContext().getString(ResourceIds.StringIds.unlimited));
						}
						else {
							sb.append(ageEnd);
						}
					}
					else {
						sb.append(getContext().getString(ResourceIds.StringIds.unlimited));
					}
				}
				else if (ageEnd != null) {
					sb.append(getContext().getString(ResourceIds.StringIds.unlimited));
					sb.append("-");
					sb.append(ageEnd);
				}
				else {
					sb.append(getContext().getString(ResourceIds.StringIds.unlimited));
				}
				ageView.setText(sb.toString());
				// Always continues to the end dialog, bounded below by the new start; passing an
				// empty end preselects its no-limit entry.
				showAgeEndDialog(ageStart, "");
			}
		}).setNegativeButton(ResourceIds.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		b.show();
	}

	/**
	 * Turns the stored province code into a name, since the province dialog matches by name.
	 */
	private void showProvinceDialogByCode(String province)
	{
		String provinceId = AreaCsv.getInstance(getContext()).getNameByCode(province);
		showProvinceDialog(provinceId);
	}

	private void showProvinceDialog(String provinceId)
	{
		AreaCsv areaCsv = AreaCsv.getInstance(getContext());
		final List<String> provinces = areaCsv.getProvinceNames();
		int select = -1;
		// The preselection index is found before the no-limit entry is appended, so a name that
		// matches no province leaves nothing checked.
		for (int i = 0; i < provinces.size(); i++)
			if (provinceId.equalsIgnoreCase(provinces.get(i)))
				select = i;

		provinces.add(super.getContext().getString(ResourceIds.StringIds.unlimited));

		AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setSingleChoiceItems(provinces.toArray(new CharSequence[provinces.size()]), select, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();

				// The no-limit entry clears both province and city and empties the label.
				if (which == provinces.size() - 1) {
					province = null;
					city = null;
					areaView.setText("");
				}
				else {
					AreaCsv areaCsv = AreaCsv.getInstance(getContext());

					province = areaCsv.getCodeByName(provinces.get(which));
					areaView.setText(provinces.get(which));

					// Chains straight into the city list for the chosen province, with no limit
					// preselected.
					showCityDialog(provinces.get(which), "");
				}
			}
		}).setNegativeButton(ResourceIds.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		b.show();
	}

	@Override
	protected View createContentView(LayoutInflater inflater)
	{
		View contentView = inflater.inflate(ResourceIds.LayoutIds.advanced_search_page, null);

		return contentView;
	}

	@Override
	protected void onPrepare()
	{
		Context context = super.getContext();

		// These inherited fields configure the surrounding frame; the panel button's listener is
		// this page, so pressing it runs onClick below and starts the search.
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(ResourceIds.StringIds.advanced_search_title);

		hasPanel = true;
		text = context.getString(ResourceIds.StringIds.advanced_search_panel_button);
		clickListener = this;
		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View contentView)
	{
		// One handler serves all three views and tells them apart by identity.
		clickHandler = new ClickHandler();

		sexView = (TextView) contentView.findViewById(ResourceIds.ViewIds.sex_view);
		sexView.setOnClickListener(clickHandler);

		ageView = (TextView) contentView.findViewById(ResourceIds.ViewIds.age_view);
		ageView.setOnClickListener(clickHandler);

		areaView = (TextView) contentView.findViewById(ResourceIds.ViewIds.area_view);
		areaView.setOnClickListener(clickHandler);
	}

	/**
	 * Offers ages from the given start up to 80 plus no limit, so the end can never fall below the
	 * start; e.g. start 30 gives 80 - 30 + 2 = 52 items, 30 to 80 and then no limit. A null start
	 * falls back to 12, and a non-null start must be a decimal string, as the start dialog
	 * supplies.
	 */
	public void showAgeEndDialog(String age_start, String age_end)
	{
		if ((age_end == null) || age_end.trim().equals("")) {
			age_end = super.getContext().getString(ResourceIds.StringIds.unlimited);
		}

		if (age_start == null) {
			age_start = String.valueOf(MIN_AGE);
		}

		int start = Integer.parseInt(age_start);
		final String[] ages;

		int select = -1;

		ages = new String[MAX_AGE - start + 1 + 1];

		for (int i = 0; i < ages.length; i++) {
			if (i == ages.length - 1) {
				ages[i] = super.getContext().getString(ResourceIds.StringIds.unlimited);
			}
			else {
				ages[i] = String.valueOf(start + i);
			}

			if (age_end.equalsIgnoreCase(ages[i].toString()))
				select = i;
		}

		AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setSingleChoiceItems(ages, select, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				if (which == ages.length - 1) {
					ageEnd = null;
				}
				else {
					ageEnd = ages[which];
				}

				// Same label rules as the start dialog, without the end-below-start check, which
				// the list bounds make unneeded.
				StringBuilder sb = new StringBuilder();
				if (ageStart != null) {
					sb.append(ageStart);
					sb.append("-");
					if (ageEnd != null) {
						sb.append(ageEnd);
					}
					else {
						sb.append(getContext().getString(ResourceIds.StringIds.unlimited));
					}
				}
				else if (ageEnd != null) {
					sb.append(getContext().getString(ResourceIds.StringIds.unlimited));
					sb.append("-");
					sb.append(ageEnd);
				}
				else {
					sb.append(getContext().getString(ResourceIds.StringIds.unlimited));
				}
				ageView.setText(sb.toString());
			}
		}).setNegativeButton(ResourceIds.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		b.show();
	}

	@Override
	protected void onLoad(boolean firstInit, int operator_type)
	{
	}

	@Override
	public void onClick(View v)
	{
		// Unset ages are sent as -1; a null sex, province or city is passed through as is, which
		// is how the dialogs express no limit.
		NdAdvanceSearch s = new NdAdvanceSearch();

		int astart = -1;
		int aend = -1;

		if (ageStart != null && !ageStart.equals(""))
			astart = Integer.parseInt(ageStart);
		if (ageEnd != null && !ageEnd.equals(""))
			aend = Integer.parseInt(ageEnd);
		s.setAgeBegin(astart);
		s.setAgeEnd(aend);
		s.setSex(sex);
		s.setProvince(province);
		s.setCity(city);

		StrangerSearchContent.startSearch(s);
	}

	/**
	 * Dispatches taps on the three fields, passing the current values so each dialog opens
	 * preselected.
	 */
	class ClickHandler implements View.OnClickListener
	{
		private ClickHandler()
		{
		}

		@Override
		public void onClick(View v)
		{
			if (v == sexView)
				showSexDialog(sex);
			else if (v == ageView)
				showAgeStartDialog(ageStart);
			else if (v == areaView)
				showProvinceDialogByCode(province);
		}

	};
}
