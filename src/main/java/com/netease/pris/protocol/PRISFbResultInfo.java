/*
 * Carries a feedback outcome as a status string and an optional message, and can be written to a
 * Parcel and rebuilt from one.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class PRISFbResultInfo implements Parcelable {

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAILED = "failed";
    
    private String message;
    
    private String status;
    
    public PRISFbResultInfo(String status) {
        this.status = status;
    }
    
    public PRISFbResultInfo(String status, String message) {
        this.status = status;
        this.message = message;
    }
    
    /**
     * Reads status and then message, the same order in which writeToParcel writes them.
     */
    public PRISFbResultInfo(Parcel in) {
        status = in.readString();
        message = in.readString();
    }
    
    /**
     * Returns this so that the message can be set in the same expression as construction.
     */
    public PRISFbResultInfo setMessage(String msg) {
        message = msg;
        return this;
    }
    
    public String getMessage() {
        return message;
    }
    
    public boolean isSuccess() {
        // Only the exact, case-sensitive string success counts; null or any other status is a
        // failure.
        return status == null ? false : status.equals(STATUS_SUCCESS);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
    }
    
    public static final Parcelable.Creator CREATOR = new PRISFbResultInfoCreator();
}
