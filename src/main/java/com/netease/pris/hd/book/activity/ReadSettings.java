/*
 * Static getters and setters for reader settings: margins, colors, background, font size, page
 * turning and night mode. Each getter reads a string through getSetting and returns a default
 * constant when that string is empty. Numbers are parsed with Integer.parseInt, colors with
 * StringUtils.parseArgb and night mode with Boolean.valueOf. Setters write the decimal or boolean
 * text through putSetting, which commits synchronously.
 */
package com.netease.pris.hd.book.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * Reading preferences, stored as strings in the default shared preferences.
 */
public class ReadSettings {

    /**
     * Background style ids; BACKGROUND_STYLE_0 is what getBackground returns while nothing is
     * stored.
     */
    public static final int BACKGROUND_STYLE_0 = 0;

    public static final int BACKGROUND_STYLE_1 = 1;

    public static final int BACKGROUND_STYLE_2 = 2;

    public static final int BACKGROUND_STYLE_3 = 3;

    public static final int FONT_STYLE_0 = 0;

    public static final int FONT_STYLE_1 = 1;

    public static final int FONT_STYLE_2 = 2;

    public static final int FONT_STYLE_3 = 3;

    /**
     * Fallback margin values returned while the matching key holds no value.
     */
    private static final int DEFAULT_MARGIN_LINE = 5;
    
    private static final int DEFAULT_MARGIN_LEFT = 10;

    private static final int DEFAULT_MARGIN_RIGHT = 10;

    private static final int DEFAULT_MARGIN_TOP = 10;

    private static final int DEFAULT_MARGIN_BOTTOM = 10;

    private static final int DEFAULT_BACKGROUND = BACKGROUND_STYLE_0;

    private static final int DEFAULT_FONT_COLOR = Color.BLACK;
    
    /**
     * The mark and highlight defaults share one ARGB value: alpha 0x80, roughly half transparent,
     * over pure green.
     */
    private static final int DEFAULT_MARK_COLOR = 0x8000FF00;

    private static final int DEFAULT_HIGHLIGHT_COLOR = 0x8000FF00;

    /**
     * Returned by getHighLight while no value is stored.
     */
    private static final int DEFAULT_HIGH_LIGHT = -1;

    private static final int DEFAULT_TURN_PAGE = 3;

    private static final int DEFAULT_FONT_SIZE = 2;
    
    /**
     * Kept as an int but only compared with 0 in isNightMode, which makes night mode false by
     * default.
     */
    private static final int DEFAULT_NIGHT_MODE = 0;

    private static final String KEY_MARGIN_LINE = "system_setting_margin_line";
    
    private static final String KEY_MARGIN_LEFT = "system_setting_margin_left";

    private static final String KEY_MARGIN_RIGHT = "system_setting_margin_right";

    private static final String KEY_MARGIN_TOP = "system_setting_margin_top";

    private static final String KEY_MARGIN_BOTTOM = "system_setting_margin_bottom";

    private static final String KEY_BACKGROUND = "system_setting_background";

    private static final String KEY_COLOR_FONT = "system_setting_color_font";

    private static final String KEY_COLOR_MARK = "system_setting_color_mark";
    
    private static final String KEY_COLOR_HIGHLIGHT = "system_setting_color_highlight";

    private static final String KEY_HIGH_LIGHT = "system_setting_high_light";

    private static final String KEY_TURN_PAGE = "system_setting_turn_page";

    private static final String KEY_FONT_SIZE = "system_setting_font_size";
    
    private static final String KEY_NIGHT_MODE = "system_setting_night_mode";

    /**
     * An empty value gives 3. A stored string that is not a number makes Integer.parseInt throw
     * NumberFormatException, and the same holds for every numeric getter below.
     */
    public static int getTurnPage(Context context) {
        String ret = getSetting(context, KEY_TURN_PAGE);
        return (ret == null || ret.length() == 0) ? DEFAULT_TURN_PAGE
                : Integer.parseInt(ret);
    }

    /**
     * A missing key reads as the empty string, which every getter treats as "use the default". A
     * key stored with a non-string type makes getString throw ClassCastException.
     */
    private static String getSetting(Context context, String key) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(key, "");
    }

    /**
     * style is stored as its decimal text, so 2 becomes "2", which getTurnPage parses back.
     */
    public static void setTurnPage(Context context, int style) {
        putSetting(context, KEY_TURN_PAGE, style + "");
    }

    /**
     * commit writes to disk on the calling thread, and its boolean success result is ignored.
     */
    private static void putSetting(Context context, String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }
    
    /**
     * Stored as "true" or "false", which isNightMode reads back.
     */
    public static void setNightMode(Context context, boolean night) {
        putSetting(context, KEY_NIGHT_MODE, night+"");
    }
    
    /**
     * An empty value yields opaque black. Otherwise the first four entries from parseArgb are used
     * as alpha, red, green and blue, the argument order Color.argb expects.
     */
    public static int getFontColor(Context context) {
        int color;
        String ret = getSetting(context, KEY_COLOR_FONT);
        if (ret == null || ret.length() == 0) {
            color = DEFAULT_FONT_COLOR;
        } else {
            int[] carray = com.netease.pris.util.StringUtils.parseArgb(ret);
            color = Color.argb(carray[0], carray[1], carray[2], carray[3]);
        }
        return color;
    }

    public static void setBackground(Context context, int style) {
        putSetting(context, KEY_BACKGROUND, style + "");
    }

    /**
     * Parsed the same way as getFontColor, falling back to the half-transparent green default.
     */
    public static int getMarkColor(Context context) {
        int color;
        String ret = getSetting(context, KEY_COLOR_MARK);
        if (ret == null || ret.length() == 0) {
            color = DEFAULT_MARK_COLOR;
        } else {
            int[] carray = com.netease.pris.util.StringUtils.parseArgb(ret);
            color = Color.argb(carray[0], carray[1], carray[2], carray[3]);
        }
        return color;
    }
    
    public static void setHighLight(Context context, int style) {
        putSetting(context, KEY_HIGH_LIGHT, style + "");
    }    

    /**
     * Parsed the same way as getFontColor; an empty value gives the same green default as the mark
     * color.
     */
    public static int getHighlightColor(Context context) {
        int color;
        String ret = getSetting(context, KEY_COLOR_HIGHLIGHT);
        if (ret == null || ret.length() == 0) {
            color = DEFAULT_HIGHLIGHT_COLOR;
        } else {
            int[] carray = com.netease.pris.util.StringUtils.parseArgb(ret);
            color = Color.argb(carray[0], carray[1], carray[2], carray[3]);
        }
        return color;
    }

    public static void setFontSize(Context context, int style) {
        putSetting(context, KEY_FONT_SIZE, style + "");
    }
    
    /**
     * An empty value gives 5; the margin getters below fall back to 10.
     */
    public static int getMarginLine(Context context){
        String ret = getSetting(context, KEY_MARGIN_LINE);
        return (ret == null || ret.length() == 0) ? DEFAULT_MARGIN_LINE
                : Integer.parseInt(ret);
    }
    
    public static int getMarginLeft(Context context) {
        String ret = getSetting(context, KEY_MARGIN_LEFT);
        return (ret == null || ret.length() == 0) ? DEFAULT_MARGIN_LEFT
                : Integer.parseInt(ret);
    }

    public static int getMarginRight(Context context) {
        String ret = getSetting(context, KEY_MARGIN_RIGHT);
        return (ret == null || ret.length() == 0) ? DEFAULT_MARGIN_RIGHT
                : Integer.parseInt(ret);
    }

    public static int getMarginTop(Context context) {
        String ret = getSetting(context, KEY_MARGIN_TOP);
        return (ret == null || ret.length() == 0) ? DEFAULT_MARGIN_TOP
                : Integer.parseInt(ret);
    }

    public static int getMarginBottom(Context context) {
        String ret = getSetting(context, KEY_MARGIN_BOTTOM);
        return (ret == null || ret.length() == 0) ? DEFAULT_MARGIN_BOTTOM
                : Integer.parseInt(ret);
    }

    public static int getBackground(Context context) {
        String ret = getSetting(context, KEY_BACKGROUND);
        return (ret == null || ret.length() == 0) ? DEFAULT_BACKGROUND
                : Integer.parseInt(ret);
    }

    /**
     * Returns -1 until setHighLight has stored a value.
     */
    public static int getHighLight(Context context) {
        String ret = getSetting(context, KEY_HIGH_LIGHT);
        return (ret == null || ret.length() == 0) ? DEFAULT_HIGH_LIGHT
                : Integer.parseInt(ret);
    }

    /**
     * Boolean.valueOf returns true only for "true", ignoring case, so any other stored text reads
     * as false.
     */
    public static boolean isNightMode(Context context) {
        String ret = getSetting(context, KEY_NIGHT_MODE);
        return (ret == null || ret.length() == 0) ? DEFAULT_NIGHT_MODE != 0
                : Boolean.valueOf(ret);
    }

    /**
     * An empty value gives 2.
     */
    public static int getFontSize(Context context) {
        String ret = getSetting(context, KEY_FONT_SIZE);
        return (ret == null || ret.length() == 0) ? DEFAULT_FONT_SIZE
                : Integer.parseInt(ret);
    }

}
