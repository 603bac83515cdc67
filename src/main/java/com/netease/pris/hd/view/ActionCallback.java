/*
 * Single-method callback: implementers react in onAction, which takes and returns nothing.
 */
package com.netease.pris.hd.view;

/**
 * 操作回调接口
 * 
 */
public interface ActionCallback {
	public void onAction();
}
