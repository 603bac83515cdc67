/*
 * An element named pris:image_thumbnail. It reads href with getChildValue, and reads width and
 * height with getInt, giving 0 as the default for each.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

public class ImageThumbnail extends XmlElement {

    public ImageThumbnail() {
        super("pris:image_thumbnail");
    }

    private static final String KEY_HREF = "href";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    public final String getHref() {
        return getChildValue(KEY_HREF);
    }

    public int getWidth() {
        return getInt(KEY_WIDTH, 0);
    }

    public int getHeight() {
        return getInt(KEY_HEIGHT, 0);
    }
}
