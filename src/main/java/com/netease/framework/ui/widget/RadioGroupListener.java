package com.netease.framework.ui.widget;

/**
 * Told the index of the item tapped in a {@link CustomRadioGroup}.
 */
public interface RadioGroupListener {

	void onCheckedChanged(int index);
}
