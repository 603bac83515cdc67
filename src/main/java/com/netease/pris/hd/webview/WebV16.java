/*
 * Adapter whose selection hooks do nothing. Both constructors lock selection, so the inherited
 * isSelectingText always returns false without reading WebView's private field.
 */
package com.netease.pris.hd.webview;

import android.content.Context;
import android.util.AttributeSet;

public class WebV16 extends WebAdapter
{

	/**
	 * WebV16构造函数
	 * 
	 * @param context
	 */
	public WebV16(Context context)
	{
		super(context);
		this.setSelectionLocked(true);
	}

	/**
	 * WebV16构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public WebV16(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setSelectionLocked(true);
	}

	@Override
	public void onSelectionChanged()
	{

	}

	@Override
	public void onSelectionCommit()
	{
	}
}
