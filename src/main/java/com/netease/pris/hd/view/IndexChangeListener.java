package com.netease.pris.hd.view;

/**
 * Callback interface that is told when a selected index changes.
 */
public interface IndexChangeListener {

	public void onIndexChanged(int index);

}
