package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel factory for PRISNotification.PrisMessage, used as its CREATOR. It defers to the message's
 * Parcel constructor.
 */
final class PrisMessageCreator implements Parcelable.Creator {

    @Override
    public PRISNotification.PrisMessage createFromParcel(Parcel in) {
        return new PRISNotification.PrisMessage(in);
    }

    @Override
    public PRISNotification.PrisMessage[] newArray(int size) {
        return new PRISNotification.PrisMessage[size];
    }

}
