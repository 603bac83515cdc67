/*
 * Callback receiving the NeteaseRadioGroup and the id of its checked item.
 */
package com.netease.pris.hd.view;

public interface RadioSelectionListener {
	 void onGroupChecked(NeteaseRadioGroup group, int checkedId);
}
