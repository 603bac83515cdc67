package com.netease.framework.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An item of a {@link CustomRadioGroup}; subclasses show the checked state in setSelected.
 */
public class CustomRadioButton extends LinearLayout {

	public CustomRadioButton(Context context) {
		super(context);
	}
}
