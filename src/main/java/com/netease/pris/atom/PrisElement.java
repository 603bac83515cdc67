/*
 * An XmlElement subtype that only forwards its key and optional value to the base constructors.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

public class PrisElement extends XmlElement {

    public PrisElement(String key, String value) {
        super(key, value);
    }

    public PrisElement(String key) {
        super(key);
    }

}
