/*
 * Holds a fixed reference to its owning MblogEntry and records the user, retweeted and translated
 * children as they are created. init then picks the first link child whose rel child value is
 * translated.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

import java.util.List;

/**
 * Microblog element that keeps its user, retweeted and translated parts.
 */
class WeiboEntry extends XmlElement {
    final MblogEntry owner;

    public WeiboEntry(MblogEntry owner, String key, String value) {
        super(key, value);
        this.owner = owner;
    }

    XmlElement userLink;
    XmlElement retweetedLink;
    XmlElement translatedLink;
    XmlElement translatedAlternate;

    @Override
    public XmlElement createChild(String k, String v) {
        XmlElement ret = new XmlElement(k, v);

        // A later child with the same name replaces the stored reference, but every child is still
        // added.
        if (k != null) {
            if (k.equals("user")) {
                userLink = ret;
            } else if (k.equals("retweeted")) {
                retweetedLink = ret;
            } else if (k.equals("translated")) {
                translatedLink = ret;
            }
        }

        return addChild(ret);
    }

    @Override
    public void setValue(String data) {
        super.setValue(data);
    }

    @Override
    public void init() {
        super.init();

        // A missing list or no match leaves translatedAlternate null, and later matches are
        // ignored.
        List links = getChildren("link");
        if (links != null) {
            for (Object link : links) {
                if ("translated".equals(((XmlElement) link).getChildValue("rel"))) {
                    translatedAlternate = (XmlElement) link;
                    break;
                }
            }
        }
    }

}
