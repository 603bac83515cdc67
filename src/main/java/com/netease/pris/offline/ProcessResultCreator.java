/*
 * Rebuilds ProcessResult objects from a Parcel for the CREATOR field, using the Parcel
 * constructor, and allocates arrays of them.
 */
package com.netease.pris.offline;

import android.os.Parcel;
import android.os.Parcelable;

final class ProcessResultCreator implements Parcelable.Creator {

    @Override
    public ProcessResult createFromParcel(Parcel source) {
        return new ProcessResult(source);
    }

    @Override
    public ProcessResult[] newArray(int size) {
        return new ProcessResult[size];
    }

}
