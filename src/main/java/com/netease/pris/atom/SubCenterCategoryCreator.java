/*
 * Parcel factory used as SubCenterCategory.CREATOR; it defers to the Parcel constructor and sizes
 * arrays for typed-array reads.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;

final class SubCenterCategoryCreator implements Parcelable.Creator {
    @Override
    public SubCenterCategory createFromParcel(Parcel source) {
        return new SubCenterCategory(source);
    }

    @Override
    public SubCenterCategory[] newArray(int size) {
        return new SubCenterCategory[size];
    }
}
