package com.netease.pris.hd.view;

/**
 * 
 * 可以重置的接口
 * 
 */
public interface Resettable
{

	/**
	 * 故名思意
	 */
	public void reset();
}
