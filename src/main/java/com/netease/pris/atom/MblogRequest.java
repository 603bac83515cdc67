/*
 * Builds a pris:mblogreq element whose auth child carries the token from retInfo and, when
 * present, the secret, a type flag and a version.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.note.core.RequestInfo;
import com.netease.xml.XmlElement;

public class MblogRequest extends XmlElement {
    public MblogRequest(RequestInfo retInfo) {
        super("pris:mblogreq");
        XmlElement auth = addEmptyChild("auth");
        auth.createChild("token", retInfo.getContent());
        if (!TextUtils.isEmpty(retInfo.getDigest())) {
            auth.createChild("token_secret", retInfo.getDigest());
        }
        // type is added as "1" for any mode of 1 or more, and ver is added only for a positive
        // version.
        if (retInfo.getMode() >= 1) {
            auth.createChild("type", "1");
        }
        if (retInfo.getVersion() > 0) {
            auth.createChild("ver", String.valueOf(retInfo.getVersion()));
        }
    }
}
