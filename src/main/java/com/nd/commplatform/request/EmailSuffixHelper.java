/*
 * Offers e-mail address completion on an AutoCompleteTextView. attach installs a SuffixWatcher,
 * which on each edit builds one suggestion per fixed suffix from the text typed before '@' and
 * sets them as the drop-down adapter. The watcher is kept in the view's tag so that detach can
 * find and remove it, clear the adapter and hide the list. Completion is installed only in
 * landscape: in portrait, attach detaches instead, and plain EditText views are ignored.
 */
package com.nd.commplatform.request;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

public class EmailSuffixHelper {
	final static String[] SUFFIXES = { 
		"@sina.cn", "@sina.com", "@vip.sina.com", "@163.com", "@qq.com",
		"@126.com", "@hotmail.com", "@gmail.com", "@sohu.com", "@139.com" 
	};
	
	public static void attach(EditText v) {
		if (v == null) {
			return;
		}
		
		if (v instanceof AutoCompleteTextView) {
			if (!ControlCenterManager.isLandscape()) {
				detach(v);
			} else {
				AutoCompleteTextView acView = (AutoCompleteTextView)v;
				acView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				
				SuffixWatcher suffixWatcher = new SuffixWatcher(acView);
				
				acView.addTextChangedListener(suffixWatcher);
				acView.setTag(suffixWatcher);
				
				suffixWatcher.updateSuggestions(acView.getText().toString());
			}
		}
	}
	
	public static void detach(EditText v) {
		if (v == null) {
			return;
		}
		
		if (v instanceof AutoCompleteTextView) {
			AutoCompleteTextView acView = (AutoCompleteTextView)v;
			SuffixWatcher suffixWatcher = (SuffixWatcher)acView.getTag();
			if (suffixWatcher != null) {
				acView.removeTextChangedListener(suffixWatcher);
			}
			
			acView.dismissDropDown();
			acView.setAdapter(null);
			acView.dismissDropDown();
		}
	}
	
	
	/**
	 * The suggestions array has one slot per suffix and is reused on every update.
	 */
	static class SuffixWatcher implements TextWatcher {
		private AutoCompleteTextView view;
		private String[] suggestions = null;
		
		public SuffixWatcher(AutoCompleteTextView v) {
			view = v;
			suggestions = new String[SUFFIXES.length];
		}
		
		public void updateSuggestions(String s) {
			if (s == null || s.length() == 0) {
				return;
			}
			
			int numAt = s.indexOf('@');
			String prefix = (numAt > 0) ? s.substring(0, numAt) : s;
			
			for (int i = 0; i < suggestions.length; ++i) {
				suggestions[i] = prefix + SUFFIXES[i];
			}
			view.setAdapter(new ArrayAdapter<String>(view.getContext(),
					ResourceIds.LayoutIds.suggestionItem, suggestions));
		}
		
		@Override
		public void afterTextChanged(Editable s) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) { }
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			String sText = s.toString();
			int countAt = sText.indexOf('@');
			
			// Empty text hides the list. In landscape, any '@' keeps the current list. In
			// portrait, an '@' typed last hides the list and an '@' anywhere else leaves it
			// unchanged. Only text without '@' rebuilds the suggestions.
			if (sText.length() == 0) {
				view.setAdapter(null);
				view.dismissDropDown();
			} else if (ControlCenterManager.isLandscape()) {
				if (countAt >= 0) {
					return;
				}
			} else if (countAt == sText.length() - 1) {
				view.dismissDropDown();
				view.dismissDropDown();
				view.dismissDropDown();
				return;
			} else if (countAt >= 0) {
				return;
			}
			
			updateSuggestions(s.toString());
		}
	}
}
