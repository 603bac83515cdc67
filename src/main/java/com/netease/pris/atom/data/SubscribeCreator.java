/*
 * Rebuilds a Subscribe from a Parcel through its Parcel constructor and allocates Subscribe arrays
 * of the requested size.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

final class SubscribeCreator implements Parcelable.Creator {

    @Override
    public Subscribe createFromParcel(Parcel source) {
            return new Subscribe(source);
    }

    @Override
    public Subscribe[] newArray(int size) {
            return new Subscribe[size];
    }

}
