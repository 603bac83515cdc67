/*
 * Holds one update description and fills itself from XML through the XmlContentHandler callbacks
 * driven by XmlParser2 in parse. startElement records the element name and characters passes its
 * text to setField. endElement clears the name, so text between elements is ignored. Entering a
 * function, bugfix or others element points briefItems at the matching list, so text of later
 * brief elements is appended there. Fields are public and also have getters and setters; parsing
 * never sets forced or description.
 */
package com.netease.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.xml.XmlParser2;
import com.netease.xml.XmlContentHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class UpdateDesc implements Parcelable, XmlContentHandler {
    public static final String TAG_ID = "id";
    public static final String TAG_NAME = "name";
    public static final String TAG_VERSION = "version";
    public static final String TAG_OS = "os";
    public static final String TAG_PHONE = "phone";
    public static final String TAG_LANG = "lang";
    public static final String TAG_FORCEMODE = "forcemode";
    public static final String TAG_INSTALL = "install";
    public static final String TAG_LOCATION = "location";
    public static final String TAG_MD5 = "md5";
    public static final String TAG_SIZE = "size";
    public static final String TAG_PTIME = "ptime";
    public static final String TAG_FUNCTION = "function";
    public static final String TAG_BUGFIX = "bugfix";
    public static final String TAG_OTHERS = "others";
    public static final String TAG_BRIEF = "brief";
    
    private XmlParser2 xmlParser = null;
    private String currentTag = null;
    private boolean forced = false;

    /**
     * The lists start empty and non-null, so each section element has a list for briefItems to
     * point at.
     */
    public UpdateDesc() {
        this.functionItems = new ArrayList<String>();
        this.bugfixItems = new ArrayList<String>();
        this.otherItems = new ArrayList<String>();
    }
    
    /**
     * Maps an element name to the field it fills. Other names, including function, bugfix and
     * others, are ignored. Each call overwrites the field, but brief appends to whatever list
     * briefItems points at. A brief element before any section element is dropped because
     * briefItems is still null.
     */
    private void setField(String key, String value) {
        if (key.equals(TAG_ID))
            setId(value);
        else if (key.equals(TAG_NAME))
            setName(value);
        else if (key.equals(TAG_VERSION))
            setVersion(value);
        else if (key.equals(TAG_OS))
            setOs(value);
        else if (key.equals(TAG_PHONE))
            setPhone(value);
        else if (key.equals(TAG_LANG))
            setLang(value);
        else if (key.equals(TAG_FORCEMODE))
            setForceMode(value);
        else if (key.equals(TAG_INSTALL))
            setInstall(value);
        else if (key.equals(TAG_LOCATION))
            setLocation(value);
        else if (key.equals(TAG_MD5))
            setMd5(value);
        else if (key.equals(TAG_SIZE))
            setSize(value);
        else if (key.equals(TAG_PTIME))
            setPublishTime(value);
        else if (key.equals(TAG_BRIEF))
            if (getBriefItems() != null)
                getBriefItems().add(value);
    }
    
    @Override
    public void startDocument() {
        currentTag = null;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Replacing a list does not retarget briefItems when a section already points at the old list.
     */
    public void setFunctionItems(ArrayList items) {
        functionItems = items;
    }

	@Override
	public void setPrefixes(Map prefixes) {
	}

    /**
     * The only way forced changes; parsing never sets it.
     */
    public void setForced(boolean b) {
        forced = b;
    }
    
    /**
     * Text outside any element, or after an element closes, is skipped because currentTag is null
     * then.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentTag != null) {
            String value = new String(ch, start, length);
            setField(currentTag, value);
        }
    }
    
    /**
     * Always returns true. A new XmlParser2 is made per call, and values from an earlier parse
     * remain unless overwritten, with list items accumulating.
     */
    public boolean parse(InputStream is) {
        if (xmlParser != null) {
            xmlParser = null;
        }
        xmlParser = new XmlParser2(this, is, 0xFFFF);
        xmlParser.parse();
        return true;
    }

    @Override
    public boolean endElement(String uri, String localName, String name) {
        currentTag = null;
        return false;
    }

    @Override
    public boolean startElement(String uri, String localName, String name,
            Attributes attributes) {
        // Every element becomes current, including section elements, whose own text setField then
        // ignores.
        currentTag = name;
        if (currentTag.equals(TAG_FUNCTION))
            setBriefItems(getFunctionItems());
        else if (currentTag.equals(TAG_BUGFIX))
            setBriefItems(getBugfixItems());
        else if (currentTag.equals(TAG_OTHERS))
            setBriefItems(getOtherItems());
        return false;
    }

    @Override
    public void endDocument() {
    }
    
    /**
     * Points at functionItems, bugfixItems or otherItems, whichever section element started last;
     * it is null before the first one.
     */
    public ArrayList briefItems;
    
    /**
     * 新增功能项
     */
    public ArrayList functionItems;

    public void setBugfixItems(ArrayList items) {
        bugfixItems = items;
    }
    /**
     * Bugfix描述项
     */
    public ArrayList bugfixItems;
    
    public String getId() {
        return id;
    }

    public void setVersion(String value) {
        version = value;
    }

    public void setOtherItems(ArrayList items) {
        otherItems = items;
    }
    /**
     * 其他项
     */
    public ArrayList otherItems;
    
    public String getName() {
        return name;
    }

    public void setOs(String value) {
        os = value;
    }

    public void setBriefItems(ArrayList items) {
        this.briefItems = items;
        
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * 当前版本名称
     */
    public String version;

    public String getVersion() {
        return version;
    }

    public void setPhone(String value) {
        phone = value;
    }

    public String getOs() {
        return os;
    }
    /**
     * 目标操作系统
     */
    public String os;

    public void setLang(String value) {
        lang = value;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Stores the element text as-is; it does not change forced.
     */
    public void setForceMode(String value) {
        forceMode = value;
    }

    public String getLang() {
        return lang;
    }

    public void setInstall(String value) {
        install = value;
    }

    public String getForceMode() {
        return forceMode;
    }

    public void setLocation(String value) {
        location = value;
    }

    public String getInstall() {
        return install;
    }

    public void setMd5(String value) {
        md5 = value;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Kept as text; no numeric parsing is done.
     */
    public void setSize(String value) {
        size = value;
    }

    public String getMd5() {
        return md5;
    }

    public void setPublishTime(String value) {
        publishTime = value;
    }

    public String getSize() {
        return size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String install;
    
    /**
     * Never called by parsing; description is set only through this method.
     */
    public void setDescription(String value) {
        description = value;
    }

    public String getPublishTime() {
        return publishTime;
    }
    /**
     * 更新消息ID
     */
    public String id;

    public String name;
    
    public ArrayList getFunctionItems() {
        return functionItems;
    }
    /**
     * 目标语言
     */
    public String lang;
    
    public ArrayList getBugfixItems() {
        return bugfixItems;
    }
    /**
     * 强制级别
     */
    public String forceMode;
    
    public ArrayList getOtherItems() {
        return otherItems;
    }
    /**
     * 下载地址
     */
    public String location;
    
    public String getDescription() { return description; }
    /**
     * 文件大小
     */
    public String size;
    
    public boolean isForced() {
        return forced;
    }
    /**
     * 描述信息
     */
    private String description;
    
    public ArrayList getBriefItems() {
        return briefItems;
    }
    /**
     * 发布时间
     */
    public String publishTime;
    
    /**
     * 手机型号
     */
    public String phone;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * 文件摘要
     */
    public String md5;

}
