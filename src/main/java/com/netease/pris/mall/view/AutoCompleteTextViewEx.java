/*
 * Extends the platform auto-complete field so that filtering can be forced, with the mode field
 * deciding whether the normal length threshold applies.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutoCompleteTextViewEx extends AutoCompleteTextView {

	private static final String TAG = "AutoCompleteTextViewEx";
	
	public void refreshFiltering() {
		// Filters the current text directly, so the result does not depend on enoughToFilter.
		performFiltering(getText(), 0);
	}

	public AutoCompleteTextViewEx(Context context) {
		this(context, null);
	}

	public AutoCompleteTextViewEx(Context contet, AttributeSet attrs) {
		super(contet, attrs);
	}

	public AutoCompleteTextViewEx(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private SentinelState mode = SentinelState.UNSET;
	
	public void setMode(SentinelState mode) {
		this.mode = mode;
	}
	
	@Override
	public boolean enoughToFilter() {
		boolean result;
		// Only UNSET keeps the inherited threshold test; any other mode reports enough text, even
		// for an empty field.
		if(mode == SentinelState.UNSET) {
			result = super.enoughToFilter();
		}else{
			result = true;
		}
		return result;
	}

}
