package com.netease.pris.hd.view;

/**
 * 有刷新操作的view
 */
public interface Refreshable2
{
	/**
	 * 故名思意刷新一下啦～～
	 */
	public void refresh();
}
