/*
 * Parcelable creator that rebuilds PRISFbResultInfo from a Parcel through its Parcel constructor
 * and allocates typed arrays of the requested size.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

final class PRISFbResultInfoCreator implements Parcelable.Creator<PRISFbResultInfo> {
	@Override
	public PRISFbResultInfo createFromParcel(Parcel source) {
		return new PRISFbResultInfo(source);
	}

	@Override
	public PRISFbResultInfo[] newArray(int size) {
		return new PRISFbResultInfo[size];
	}
}
