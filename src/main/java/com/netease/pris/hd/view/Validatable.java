package com.netease.pris.hd.view;

/**
 * 
 * 有效性检查
 */

public interface Validatable
{

	/**
	 * 
	 * 判断是否合法
	 * 
	 * @return boolean 如果合法，返回true
	 */
	public boolean isValid();

}
