/*
 * Rebuilds XMLParcelableAttribute objects from a Parcel through their Parcel constructor and makes
 * typed arrays of them.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

final class XMLParcelableAttributeCreator implements Parcelable.Creator {
    @Override
    public XMLParcelableAttribute createFromParcel(Parcel in) {
        return new XMLParcelableAttribute(in);
    }
    
    @Override
    public XMLParcelableAttribute[] newArray(int size) {
        return new XMLParcelableAttribute[size];
    }
}
