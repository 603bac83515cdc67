/*
 * Parcelable creator that rebuilds SavedViewState objects from a Parcel and allocates arrays of
 * them when unparcelling.
 */
package com.netease.pris.hd.view;

import android.os.Parcel;

final class SavedViewStateCreator implements android.os.Parcelable.Creator
{

    @Override
    public SavedViewState createFromParcel(Parcel parcel)
    {
        return new SavedViewState(parcel);
    }

    @Override
    public SavedViewState[] newArray(int size)
    {
        return new SavedViewState[size];
    }

    SavedViewStateCreator()
    {
    }
}
