/*
 * Defines the content URI that addresses the raw query path under one provider authority.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;

import com.netease.pris.provider.auth.Authorities;

public class RawQueryContract {
    public static final String AUTHORITY = Authorities.TMP_AUTH_AUTHORITY;
    public static final String RAW_QUERY_PATH = "rawquery";
    public static final Uri RAW_QUERY_URI = Uri.parse("content://" + AUTHORITY + "/" + RAW_QUERY_PATH);
}
