/*
 * Subclass that keeps WebV8's behaviour. onSelectionChanged and onDetachedFromWindow only call
 * super, and onSelectionCommit copies the text and then resets the selection, just as WebV8 does.
 */
package com.netease.pris.hd.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 
 * WebView文字选择替代类
 * 
 */
public class WebV8Early extends WebV8
{
	/**
	 * WebV8Early构造函数
	 * 
	 * @param context
	 */
	public WebV8Early(Context context)
	{
		super(context);
	}

	/**
	 * WebV8Early构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public WebV8Early(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onSelectionChanged()
	{
		super.onSelectionChanged();
	}

	@Override
	public void onSelectionCommit()
	{
		this.copyText();
		this.resetSelection();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
}
