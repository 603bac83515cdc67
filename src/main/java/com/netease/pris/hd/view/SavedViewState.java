package com.netease.pris.hd.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a NeteaseRadioButton: the view's own state plus its checked flag.
 */
class SavedViewState extends View.BaseSavedState
{
    boolean checked;

    public static final Parcelable.Creator CREATOR = new SavedViewStateCreator();

    SavedViewState(Parcelable superState)
    {
        super(superState);
    }

    SavedViewState(Parcel in)
    {
        super(in);
        checked = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeInt(checked ? 1 : 0);
    }
}
