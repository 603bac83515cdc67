/*
 * Static lookups that turn codes and stored values into display text. A network type becomes a
 * name, a type becomes a raw resource id, and a stored gender value ("male" or "female") converts
 * to and from a title read from the application's strings.
 */
package com.netease.activity.labels;

import android.content.Context;
import android.text.TextUtils;

import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;

public class ActivityLabels {

	public static final int DEFAULT_TYPE=1;

	private static final String MALE = "male";
	private static final String FEMALE = "female";

    /**
     * Types 0 and 3 return fixed text, types 1 and 2 return app string resources, and any other
     * type returns an empty string.
     */
    public static final String getNetworkName(int type) {
        String name = "";
        switch (type) {
            case 0:
                name = "WIFI";
                break;

            case 3:
                name = "WAP";
                break;

            case 1:
                name = PrisHDApp.getInstance().getString(R.string.mobile_network_text);
                break;

            case 2:
                name = PrisHDApp.getInstance().getString(R.string.no_network_text);
                break;

            default:
                break;
        }
        return name;
       }

	/**
	 * Only DEFAULT_TYPE (1) maps to R.raw.setup; every other type returns -1.
	 */
	public static int getRawResource(int type){
		int rawId=-1;
		switch (type) {
		case DEFAULT_TYPE:
			rawId=R.raw.setup;
			break;

		default:
			break;
		}
		return rawId;
	}

	/**
	 * The context argument is not read. Null, empty or exactly "male" (case-sensitive) gives the
	 * aip_man string, and any other value gives aip_woman.
	 */
	public static String getGenderTitle(Context context, String gender){
		return TextUtils.isEmpty(gender) ? PrisHDApp.getInstance().getString(R.string.aip_man) : (gender.equals(MALE)?PrisHDApp.getInstance().getString(R.string.aip_man)
								: PrisHDApp.getInstance().getString(R.string.aip_woman));
	}

	/**
	 * Reverses getGenderTitle. Empty input or an exact match with the current aip_man string gives
	 * MALE, and anything else gives FEMALE.
	 */
	public static String getGender(Context context, String genderTitle){
		return TextUtils.isEmpty(genderTitle) ? MALE : genderTitle.equals(PrisHDApp.getInstance().getString(R.string.aip_man)) ? MALE : FEMALE;
	}
}
