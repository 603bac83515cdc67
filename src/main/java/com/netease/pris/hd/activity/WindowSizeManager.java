/*
 * Caches window sizes for the app: a portrait and a landscape size kept in the config preferences,
 * and a visible size kept only in memory. The single instance, created on the first getInstance
 * call, loads the saved sizes once. The two pair setters update both the fields and the
 * preferences, and updateVisibleSize measures the current window. Getters return 0 for a size that
 * was never saved, so callers check hasPortraitSize or hasLandscapeSize first.
 */
package com.netease.pris.hd.activity;

import android.app.Activity;
import android.graphics.Rect;

import com.netease.activity.settings.SettingsKeys;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;

public class WindowSizeManager {

    private static final String        TAG = "ActivityWindow1";
    private static WindowSizeManager   instance;
    /**
     * A flag becomes true only when both stored dimensions are non-zero or its setter has run.
     */
    private boolean                    portraitSaved   = false;
    private boolean                    landscapeSaved  = false;
    private int                        portraitWidth   = 0;
    private int                        portraitHeight  = 0;
    private int                        landscapeWidth  = 0;
    private int                        landscapeHeight = 0;
    /**
     * The visible size is never written to the preferences, so it stays 0 until updateVisibleSize
     * or setVisibleSize runs.
     */
    private int                        visibleWidth  = 0;
    private int                        visibleHeight = 0;
    private SettingsKeys prefs;

    private WindowSizeManager() {
        // Portrait fields load from the WIDTH and HEIGHT keys, and landscape fields from
        // PORT_WIDTH and PORT_HEIGHT. The setters write back under those same keys, so a saved
        // pair reloads into the side it came from.
        prefs = PrisHDApp.getInstance().getConfigCache();
        int landWidth = prefs.getInt(ConfigPreferences.WIDTH, 0);
        int landHeight = prefs.getInt(ConfigPreferences.HEIGHT, 0);
        int portWidth = prefs.getInt(ConfigPreferences.PORT_WIDTH, 0);
        int portHeight = prefs.getInt(ConfigPreferences.PORT_HEIGHT, 0);

        // Example: a stored width of 800 with a height of 0 keeps portraitSaved false and both
        // portrait fields at 0.
        if(landWidth != 0 && landHeight != 0) {
        	portraitSaved = true;
        	portraitWidth = landWidth;
        	portraitHeight = landHeight;
        }
        if(portWidth != 0 && portHeight != 0) {
        	landscapeSaved = true;
        	landscapeWidth = portWidth;
        	landscapeHeight = portHeight;
        }
    }

    public static WindowSizeManager getInstance() {
        if (instance == null) {
            instance = new WindowSizeManager();
        }
        return instance;
    }

    public int getLandscapeHeight() {
        return landscapeHeight;
    }

    public int getLandscapeWidth() {
        return landscapeWidth;
    }

    public int getPortraitHeight() {
        return portraitHeight;
    }

    public int getPortraitWidth() {
        return portraitWidth;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    public int getVisibleWidth() {
        return visibleWidth;
    }

    /**
     * Returns a new array each call, width first, so changing it leaves the cached values alone.
     */
    public int[] getVisibleSize() {
        return new int[]{ visibleWidth, visibleHeight};
    }

    public boolean hasLandscapeSize() {
        return landscapeSaved;
    }

    public boolean hasPortraitSize() {
        return portraitSaved;
    }

    public void setLandscapeSize(int w, int h) {
        landscapeSaved = true;
        landscapeWidth = w;
        landscapeHeight = h;
        prefs.putInt(ConfigPreferences.PORT_WIDTH, landscapeWidth);
        prefs.putInt(ConfigPreferences.PORT_HEIGHT, landscapeHeight);
    }

    public void setPortraitSize(int w, int h) {
        portraitSaved = true;
        portraitWidth = w;
        portraitHeight = h;
        prefs.putInt(ConfigPreferences.WIDTH, portraitWidth);
        prefs.putInt(ConfigPreferences.HEIGHT, portraitHeight);
    }

    public void setVisibleSize(int w, int h) {
        visibleWidth = w;
        visibleHeight = h;
    }

	public void updateVisibleSize(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(
				frame);
		// Example: a visible frame from left 0, top 48 to right 1280, bottom 800 gives 1280 by
		// 752; anything outside the frame is excluded.
		visibleWidth = frame.right - frame.left;
		visibleHeight = frame.bottom - frame.top;
	}
}
