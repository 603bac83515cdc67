/*
 * XML element tree that can be written to a Parcel and rebuilt from one. It accepts only
 * parcelable attributes and children, which lets writeToParcel cast every attribute and child. The
 * written form is the name, the value, the attribute count and the attributes, then the child
 * count and the children, each child in the same form. The Parcel constructor reads it back in
 * that order.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.xml.XmlAttribute;
import com.netease.xml.XmlElement;

import java.util.List;

public class XMLParcelableTag extends XmlElement implements Parcelable {

    public XMLParcelableTag(String name) {
        super(name);
    }

    public XMLParcelableTag(XmlElement ref) {
        super(ref);
    }

    public XMLParcelableTag(String key, String value) {
        super(key, value);
    }
    
    public XMLParcelableTag(Parcel in) {
        // The second string that writeToParcel writes comes from getValue() and is restored here
        // through setValue.
        super(in.readString());
        setValue(in.readString());
        // Each attribute consumes two strings, and each child reads its whole nested record before
        // the next sibling is read.
        int attrNum = in.readInt();
        if (attrNum > 0) {
            for (int i = 0; i < attrNum; i ++) {
                addAttributeNode(new XMLParcelableAttribute(in));
            }
        }
        int childNum = in.readInt();
        if (childNum > 0) {
            for (int i = 0; i < childNum; i ++) {
                addChild(new XMLParcelableTag(in));
            }
        }
    }
    
    // Only parcelable attributes are accepted so the tree can be written to a Parcel.
    @Override
    public void addAttributeNode(XmlAttribute attr) {
        if (attr instanceof XMLParcelableAttribute) {
            super.addAttributeNode(attr);
        }
    }
    
    @Override
    public void addAttribute(String name, String value) {
        XMLParcelableAttribute attribute = new XMLParcelableAttribute(name, value);
        addAttributeNode(attribute);
    }
    
    @Override
    public XmlElement addChild(XmlElement tag) {
        // Any other element is dropped, and null is returned instead of the added child.
        if (tag instanceof XMLParcelableTag) {
            return super.addChild(tag);
        }
        return null;
    }

    @Override
    public XmlElement createChild(String key, String value) {
        // Builds a parcelable child, so text children made during parsing pass the addChild
        // filter.
        XmlElement tag = new XMLParcelableTag(key, value);
        addChild(tag);
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null name or value is written as an empty string, so it reads back as "".
        out.writeString(getName() == null ? "" : getName());
        out.writeString(getValue() == null ? "" : getValue());
        List<XmlAttribute> attrs = getAttributes();
        if (attrs == null) {
            out.writeInt(0);
        } else {
            out.writeInt(attrs.size());
            for (XmlAttribute attr : attrs) {
                ((XMLParcelableAttribute)attr).writeToParcel(out, flags);
            }
        }
        List<XmlElement> children = getChildren();
        // A null child list is written as count 0, the same as an empty one.
        if (children == null) {
            out.writeInt(0);
        } else {
            out.writeInt(children.size());
            for (XmlElement child : children) {
                ((XMLParcelableTag)child).writeToParcel(out, flags);
            }
        }
    }
    
    public static final Parcelable.Creator CREATOR = new XMLParcelableTagCreator();
}
