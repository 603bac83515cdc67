/*
 * Reads the attributes of a pris:assess element (link, title, length limits and count), using
 * fixed fallbacks for the numeric ones; MblogExtra builds one as a child and reads it.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

public class AtomAssess extends XmlElement {

    public static final String attrMinLength = "min-length";

    public static final String attrMaxLength = "max-length";

    public static final String attrTimes = "times";

    public static final String attrType = "type";

    public static final String attrHref = "href";

    public static final String attrTitle = "title";

    public AtomAssess() {
        super("pris:assess");
    }

    public String getHref() {
        return getChildValue(attrHref);
    }

    public String getTitle() {
        return getChildValue(attrTitle);
    }

    public int getMaxLength() {
        // 120 is passed to getInt as the default, the same fallback MblogExtra.getAssessMaxLength
        // uses when there is no assess child at all.
        return getInt(attrMaxLength, 120);
    }

    public int getMinLength() {
        return getInt(attrMinLength, 0);
    }

    public int getTimes() {
        return getInt(attrTimes, 0);
    }
}
