/*
 * Wraps an XmlElement supplied through setEntry and reads its img, title and href values; every
 * getter returns null while no element is set.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

public class EntryWrapper {

    XmlElement entry;

    private String lookupAttribute(String name) {
        return (entry != null) ? entry.getChildValue(name) : null;
    }

    public String getImage() {
        return lookupAttribute("img");
    }

    protected void setEntry(XmlElement e) {
        entry = e;
    }

    public String getTitle() {
        return lookupAttribute("title");
    }

    public String getHref() {
        return lookupAttribute("href");
    }
}
