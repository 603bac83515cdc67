/*
 * Parcelable holder for a transfer's start time, file name, progress and total; the percent and
 * completion state are derived from the last two. writeToParcel and the Parcel constructor must
 * keep the same field order: long, string, int, int.
 */
package com.netease.update;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressInfo implements Parcelable {
    
    public static final Parcelable.Creator CREATOR = new ProgressInfoCreator();
    
    private long    startTime;
    private String  fileName;
    private int     progress;
    /**
     * -1 marks an unknown total. getPercent then returns an empty string, and isComplete is true
     * only if progress is also -1.
     */
    private int     total = -1;
    
    public ProgressInfo(long startTime, String fileName, int progress, int total) {
        this.startTime = startTime;
        this.fileName = fileName;
        this.progress = progress;
        this.total = total;
    }
    
    public ProgressInfo(Parcel source) {
        startTime = source.readLong();
        fileName = source.readString();
        progress = source.readInt();
        total = source.readInt();
    }
    
    public void setProgress(int value) {
        progress = value;
    }
    
    public void setStartTime(long value) {
        startTime = value;
    }
    
    public void setFileName(String value) {
        fileName = value;
    }
    
    /**
     * Exact equality, so progress beyond total does not count as complete.
     */
    public boolean isComplete() {
        return (progress == total);
    }
    
    public int getProgress() {
        return progress;
    }
    
    public void setTotal(int value) {
        total = value;
    }
    
    public int getTotal() {
        return total;
    }
    
    public String getPercent() {
        // Multiplying as a long avoids int overflow, since 30,000,000 times 100 exceeds the int
        // range. 50 of 200 gives "25%", and the division truncates, so 1 of 3 gives "33%".
        return total <= 0 ? "" : (long) progress * 100 / total + "%";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeString(fileName);
        dest.writeInt(progress);
        dest.writeInt(total);
    }

}
