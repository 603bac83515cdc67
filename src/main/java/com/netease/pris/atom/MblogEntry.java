/*
 * Represents a pris:mblog element whose layout child is parsed as a WeiboEntry and kept in the
 * layout field. The getters read names, profile images, a title and content from that WeiboEntry's
 * userLink, retweetedLink, translatedAlternate and translatedLink elements. Each getter returns
 * null whenever the layout or the element it needs is absent.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

public class MblogEntry extends XmlElement {

    WeiboEntry layout;

    public MblogEntry() {
        super("pris:mblog");
    }

    @Override
    public XmlElement createChild(String name, String data) {
        XmlElement el = new XmlElement(name, data);
        // Only a child named layout becomes a WeiboEntry; a later layout child replaces the
        // reference the getters use.
        if (name != null && name.equals("layout")) {
            layout = new WeiboEntry(this, name, data);
            el = layout;
        }
        return addChild(el);
    }

    /**
     * True only when retweetedLink exists and has a non-null name value.
     */
    public boolean hasUser() {
        return layout != null && layout.retweetedLink != null
                && layout.retweetedLink.getChildValue("name") != null;
    }

    /**
     * getScreenName and getUserProfileImageUrl read userLink, while getUserName and
     * getUserProfileImage read retweetedLink.
     */
    public String getScreenName() {
        return (layout != null && layout.userLink != null) ? layout.userLink
                .getChildValue("name") : null;
    }

    public String getUserProfileImageUrl() {
        return (layout != null && layout.userLink != null) ? layout.userLink
                .getChildValue("profile_img_url") : null;
    }

    public String getUserName() {
        return (layout != null && layout.retweetedLink != null) ? layout.retweetedLink
                .getChildValue("name") : null;
    }

    public String getUserProfileImage() {
        return (layout != null && layout.retweetedLink != null) ? layout.retweetedLink
                .getChildValue("profile_img_url") : null;
    }

    public String getLayoutTitle() {
        return (layout != null && layout.translatedAlternate != null) ? layout.translatedAlternate
                .getChildValue("title") : null;
    }

    public String getLayoutContent() {
        return (layout != null && layout.translatedLink != null) ? layout.translatedLink.getValue()
                : null;
    }
}
