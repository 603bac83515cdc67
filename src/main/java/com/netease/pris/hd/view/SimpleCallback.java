/*
 * Single no-argument callback; implementers react in onDone.
 */
package com.netease.pris.hd.view;

/**
 * 操作回调接口
 * 
 */
public interface SimpleCallback {
	public void onDone();
}
