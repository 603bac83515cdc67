/*
 * Lazily created singleton that reads drawables and colours from the application object's
 * resources. isEnabled() always reports true, and resolveColor() returns its argument unchanged.
 */
package com.netease.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.pris.hd.app.PrisHDApp;

public class ThemeHelper {
	private static ThemeHelper instance;
	private ThemeHelper(){
		
	}
	
	/**
	 * The context argument is ignored, so every caller shares one instance.
	 */
	public static ThemeHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeHelper();
		}
		return instance;
	}
	
	public Drawable getDrawable(int resid) {
		return PrisHDApp.getInstance().getResources().getDrawable(resid);
	}
	
	public boolean isEnabled() {
		return true;
	}
	
	public int getColor(int colorId) {
		return PrisHDApp.getInstance().getResources().getColor(colorId);
	}
	
	public int resolveColor(int selectedColor) {
		return selectedColor;
	}
}
