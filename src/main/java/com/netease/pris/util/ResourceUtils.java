/*
 * Resolves resources by name at run time. Each typed lookup passes a name and resource type to
 * getIdentifier for the app's own package, and the getters then fetch the drawable, colour, string
 * or view for that id. A missing name throws Resources.NotFoundException rather than producing id
 * 0, so any getter fails fast on an unknown name.
 */
package com.netease.pris.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResourceUtils
{
    /**
     * Set true and not changed within this class, so getResourceId throws instead of returning 0.
     */
    private static boolean throwOnMissing = true;

    public static int getDrawableId(Context context, String name)
    {
        return getResourceId(context, name, "drawable");
    }

    public static int getResourceId(Context context, String name,
            String defType)
    {
        int resId = context.getResources().getIdentifier(name, defType,
                context.getPackageName());
        if (throwOnMissing && resId == 0)
        {
            throw new Resources.NotFoundException("check check...");
        }
        return resId;
    }

    /**
     * A null root returns null before any lookup; otherwise an unknown id name throws.
     */
    public static View findViewByName(Context context, String name, View root)
    {
        if (root == null)
        {
            return null;
        }
        int id = getViewId(context, name);
        return root.findViewById(id);
    }

    /**
     * Adds a space after each non-empty line and turns each empty line into a blank-line break:
     * lines "a", "b", "", "c" give "a b \n\nc ". An IOException while reading returns an empty
     * string, and the reader is closed either way.
     */
    public static String readRawText(Context context, int resId)
	{
		String orignalText = "";
		Resources res = context.getResources();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				res.openRawResource(resId)));
		StringBuilder sb = new StringBuilder();
		try
		{
			String text;
			while ((text = br.readLine()) != null)
			{
				if (TextUtils.isEmpty(text))
				{
					sb.append("\n\n");
				}
				else
				{
					sb.append(text);
					sb.append(" ");
				}
			}
			orignalText = sb.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				br.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return orignalText;
	}

    /**
     * The named string is used as the format pattern for formatArgs.
     */
    public static String getFormattedString(Context context, String name,
            Object... formatArgs)
    {
        int id = getStringId(context, name);
        return context.getString(id, formatArgs);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, String name)
    {
        int id = getDrawableId(context, name);
        return context.getResources().getDrawable(id);
    }

    public static int getColorId(Context context, String name)
    {
        return getResourceId(context, name, "color");
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name)
    {
        int id = getColorId(context, name);
        return context.getResources().getColor(id);
    }


    public static ColorStateList getColorStateList(Context context, String name)
    {
        int id = getColorId(context, name);
        return context.getResources().getColorStateList(id);
    }

    public static int getViewId(Context context, String name)
    {
        return getResourceId(context, name, "id");
    }

    public static int getDimenId(Context context, String name)
    {
        return getResourceId(context, name, "dimen");
    }

    public static int getLayoutId(Context context, String name)
    {
        return getResourceId(context, name, "layout");
    }

    public static int getStringId(Context context, String name)
    {
        return getResourceId(context, name, "string");
    }

    @SuppressWarnings("deprecation")
    public static String getString(Context context, String name)
    {
        int id = getStringId(context, name);
        return context.getResources().getString(id);
    }

    public static int getStyleId(Context context, String name)
    {
        return getResourceId(context, name, "style");
    }
}
