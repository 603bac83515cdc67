/*
 * XML attribute that can be written to a Parcel as its name and value strings and read back from
 * one.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.xml.XmlAttribute;

public class XMLParcelableAttribute extends XmlAttribute implements Parcelable {

    public XMLParcelableAttribute(String in, String out) {
        super(in, out);
    }
    
    public XMLParcelableAttribute(Parcel in) {
        // Java evaluates arguments left to right, so the name is read before the value.
        super(in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nulls are written as empty strings, so a null name or value comes back as "".
        out.writeString(getName() == null ? "" : getName());
        out.writeString(getValue() == null ? "" : getValue());
    }
    
    public static final Parcelable.Creator CREATOR = new XMLParcelableAttributeCreator();
}
