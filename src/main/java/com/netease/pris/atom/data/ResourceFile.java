/*
 * Describes one downloadable resource, filled either through setters or from the name, desc,
 * length, url and md5 children of an XML element. The local file path is never read from XML and
 * is set only through setFilePath.
 */
package com.netease.pris.atom.data;

import com.netease.xml.XmlElement;

public class ResourceFile {
    private String name;
    private String desc;
    private long length;
    private String url;
    private String md5;
    private String filePath;

    public ResourceFile() {

    }

    /**
     * Any child that is absent leaves its string field null and leaves length at 0; 0 is also the
     * fallback passed to valueAsLong.
     */
    public ResourceFile(XmlElement resourceFile) {
        name = readString(resourceFile, "name");
        desc = readString(resourceFile, "desc");
        XmlElement lenNode = resourceFile.getChild("length");
        if (lenNode != null) {
            length = lenNode.valueAsLong(0l);
        }
        url = readString(resourceFile, "url");
        md5 = readString(resourceFile, "md5");
    }

    /**
     * Returns the text of the named direct child, or null when the element has no such child.
     */
    private String readString(XmlElement node, String name) {
        XmlElement textNode = node.getChild(name);
        String text = null;
        if (textNode != null) {
            text = textNode.getValue();
        }

        return text;
    }

    public String getName() {
        return name;
    }

    public void setLength(long len) {
        length = len;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getLength() {
        return length;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
