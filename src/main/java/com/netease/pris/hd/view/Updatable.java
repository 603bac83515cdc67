/*
 * Declares a single no-argument update method that implementers use to refresh themselves.
 */
package com.netease.pris.hd.view;

/**
 * 
 * Updatable接口，可以刷新
 * 
 */
public interface Updatable
{
	public void update();
}
