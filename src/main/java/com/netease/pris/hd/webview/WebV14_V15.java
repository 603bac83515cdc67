/*
 * On a selection change it asks WebView to select text and rebuilds the menu. If WebView then
 * reports that it is selecting, the menu is shown at WebView's last touch point; otherwise all
 * selection state is reset.
 */
package com.netease.pris.hd.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

public class WebV14_V15 extends WebV9_V13
{
	/**
	 * WebV14_V15构造函数
	 * 
	 * @param context
	 */
	public WebV14_V15(Context context)
	{
		super(context);
	}

	/**
	 * WebV14_V15构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public WebV14_V15(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onSelectionChanged()
	{
		this.selectText();
		this.showSelectionMenu();
		if (this.isSelectingText())
		{
			int x = this.getLastTouchX();
			int y = this.getLastTouchY();
			// The last-touch readers return -1 when the hidden field cannot be read, and that
			// skips showing the menu.
			if (x != -1 && y != -1)
			{
				this.dispatchSelectionAt(x, y);
			}
		}
		else
		{
			this.resetSelection();
		}

	}

	/** mLastTouchX */
	private Field lastTouchXField;

	/**
	 * 获取lastTouchX
	 */
	protected int getLastTouchX()
	{
		int result = -1;
		try
		{
			if (this.lastTouchXField == null)
			{
				this.lastTouchXField = WebView.class
						.getDeclaredField("mLastTouchX");
				this.lastTouchXField.setAccessible(true);
			}
			// mLastTouchX and mLastTouchY are read from WebView as ints, and each Field is cached
			// after its first lookup.
			result = this.lastTouchXField.getInt(this);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/** mLastTouchY */
	private Field lastTouchYField;

	/**
	 * 获取lastTouchY
	 */
	protected int getLastTouchY()
	{
		int result = -1;
		try
		{
			if (this.lastTouchYField == null)
			{
				this.lastTouchYField = WebView.class
						.getDeclaredField("mLastTouchY");
				this.lastTouchYField.setAccessible(true);
			}
			result = this.lastTouchYField.getInt(this);
		}
		catch (Exception e)
		{
		}
		return result;
	}
}
