/*
 * Reads a pris:ranking element's link, value range, rating count and rating value, using the
 * defaults passed to getInt and getDouble.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

public class AtomRanking extends XmlElement {

    public static final String attrMinValue = "min-value";

    public static final String attrMaxValue = "max-value";

    public static final String attrTimes = "times";

    public static final String attrValue = "value";

    public static final String attrHref = "href";

    public AtomRanking() {
        super("pris:ranking");
    }

    public String getHref() {
        return getChildValue(attrHref);
    }

    public int getMaxValue() {
        // The maximum defaults to 5 and the minimum to 0, so an element without these attributes
        // reads as a 0 to 5 scale.
        return getInt(attrMaxValue, 5);
    }

    public int getMinValue() {
        return getInt(attrMinValue, 0);
    }

    public int getTimes() {
        return getInt(attrTimes, 0);
    }

    public double getRankingValue() {
        return getDouble(attrValue, 0.0);
    }
}
