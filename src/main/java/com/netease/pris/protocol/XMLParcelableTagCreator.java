/*
 * Parcelable creator that rebuilds XMLParcelableTag from a Parcel through its Parcel constructor
 * and allocates typed arrays of the requested size.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

final class XMLParcelableTagCreator implements Parcelable.Creator<XMLParcelableTag> {
	@Override
	public XMLParcelableTag createFromParcel(Parcel source) {
		return new XMLParcelableTag(source);
	}

	@Override
	public XMLParcelableTag[] newArray(int size) {
		return new XMLParcelableTag[size];
	}
}
