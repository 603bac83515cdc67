package com.netease.pris.hd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Checked state changes only through setChecked, because clicks go through toggle.
 */
public class MyCheckBox extends CheckBox {

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyCheckBox(Context context) {
		super(context);
	}
	
	@Override
	public void toggle() {
		// do nothing to forbid toggling by user click 
	}
	
}
