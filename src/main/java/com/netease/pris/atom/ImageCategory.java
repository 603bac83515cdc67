/*
 * Describes one image of a pris:image_category element: its size, sequence and alternate link,
 * plus optional camera details from a pris:exif child. createChild swaps in a PrisExif for that
 * child so the exif getters can reach it directly. The URL getters all derive from a_href, which
 * the template helpers turn into large, avatar or scaled forms. The scaled form depends on the
 * scale set beforehand through setScale.
 */
package com.netease.pris.atom;

import com.netease.pris.template.ReaderTemplates;
import com.netease.pris.template.TemplateStrings;
import com.netease.xml.XmlElement;

public class ImageCategory extends XmlElement {

    public static final String attrHref = "href";

    public static final String attrType = "type";

    public static final String attrHeight = "height";

    public static final String attrWidth = "width";

    public static final String attrAHref = "a_href";

    public static final String attrAWidth = "a_width";

    public static final String attrAHeight = "a_height";

    public static final String attrSeq = "seq";

    /**
     * Scale handed to ReaderTemplates.scaleImageUrl; it stays 0 until setScale is called.
     */
    int scale;

    public PrisExif exifInfo;

    public ImageCategory() {
        super("pris:image_category");
    }

    public void setScale(int s) {
        scale = s;
    }

    /**
     * 在子类中重载此方法，可以构造从Atom中派生出来的元素。
     * @param name 子元素名字
     * @param data 子元素文本内容，可以为null
     * @return 创建好的子元素
     */
    @Override
    public XmlElement createChild(String name, String data) {
        // A plain element is built first and replaced only for pris:exif. Text is set afterwards
        // and only when data is non-null, so the PrisExif also receives its text.
        XmlElement el = new XmlElement(name);
        if (name != null && name.equals("pris:exif")) {
            exifInfo = new PrisExif();
            el = exifInfo;
        }
        if (data != null) {
            el.setValue(data);
        }
        return addChild(el);
    }

    public boolean hasExif() {
        return exifInfo != null;
    }

    /**
     * Make and model come from the exif element's title and subtitle, or are null when there is no
     * exif.
     */
    public String getExifMake() {
        return hasExif() ? exifInfo.getTitle() : null;
    }

    public String getExifModel() {
        return hasExif() ? exifInfo.getSubtitle() : null;
    }

    public final String getFullUrl() {
        return TemplateStrings.toLargeImageUrl(getChildValue(attrAHref));
    }

    public final String getAltWidth() {
        return getChildValue(attrAWidth);
    }

    public final String getType() {
        return getChildValue(attrType);
    }

    public final String getAltUrl() {
        return TemplateStrings.toAvatarUrl(getChildValue(attrAHref));
    }

    public final String getScaledUrl() {
        return ReaderTemplates.scaleImageUrl(getChildValue(attrAHref), scale);
    }

    public final String getLinkHref() {
        return getChildValue(attrAHref);
    }

    public final String getWidth() {
        return getChildValue(attrWidth);
    }

    public final String getHeight() {
        return getChildValue(attrHeight);
    }

    public final String getSeq() {
        return getChildValue(attrSeq);
    }

    /**
     * Sequence as a number, -1 when getInt finds none.
     */
    public final int getSeqIndex() {
        return getInt(attrSeq, -1);
    }

    /**
     * Returns an empty string rather than null when there is no exif.
     */
    public String getExifInfoText() {
        StringBuilder sb = new StringBuilder();

        if (hasExif()) {
            sb.append(exifInfo.getExifText());
        }

        return sb.toString();
    }
}
