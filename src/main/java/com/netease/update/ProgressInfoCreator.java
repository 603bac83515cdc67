package com.netease.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ProgressInfo through its Parcel constructor, serving as its CREATOR.
 */
final class ProgressInfoCreator implements Parcelable.Creator {

    @Override
    public ProgressInfo createFromParcel(Parcel source) {
        return new ProgressInfo(source);
    }

    @Override
    public ProgressInfo[] newArray(int size) {
        return new ProgressInfo[size];
    }

}
