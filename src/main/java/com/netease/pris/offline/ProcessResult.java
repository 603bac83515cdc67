/*
 * Holds the progress counters of one download run and carries them across an Android Parcel. The
 * download tasks add bytes, started items, done and skipped counts as replies arrive, and the
 * notifier and listeners read them back. Total and done describe only the current item, because
 * addStartedAndReset zeroes them when each item starts.
 */
package com.netease.pris.offline;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessResult implements Parcelable {

    /**
     * 总数
     */
    int total = 0;
    /**
     * 已经处理的数量
     */
    int done = 0;

    /**
     * 已经读取的字节数
     */
    long bytes = 0;

    /**
     * 跳过的数量
     */
    int skipCount = 0;

    /**
     * Stays -1 until the run sets it from the phone's network category in doWork.
     */
    int networkCategory = -1;

    String currentTitle;

    /**
     * itemCount is the number of items in the run; startedCount is how many have begun, skipped
     * ones included.
     */
    int itemCount = 0;
    int startedCount = 0;

    public int getDone() {
        return done;
    }

    public void addDone(int i) {
        done += i;
    }

    public synchronized void addBytes(long l) {
        bytes += l;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getProgressText() {
        if (total <= 0)
            return "";
        // Integer division: done 3 of total 8 gives 300/8 = 37, shown as 37%.
        int progress = done * 100 / total;

        return progress + "%";
    }

    public void addSkipped(int skip) {
        skipCount += skip;
    }

    /**
     * 获取忽略的数量
     */
    public int getSkipCount() {
        return skipCount;
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Called once per item as it starts, so done can never carry over from the previous item.
     */
    public void addStartedAndReset(int count) {
        startedCount += count;
        total = 0;
        done = 0;
    }

    public int getStartedCount() {
        return startedCount;
    }

    public void setNetworkCategory(int networkCategory) {
        this.networkCategory = networkCategory;
    }

    public long getBytes() {
        return bytes;
    }

    public int getNetworkCategory() {
        return networkCategory;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    /**
     * 获取预留的返回码.
     */
    public int getReserved() {
        // Always 0 here.
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the order read back in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(done);

        dest.writeLong(bytes);
        dest.writeInt(skipCount);
        dest.writeInt(networkCategory);
        dest.writeString(currentTitle);
        dest.writeInt(itemCount);
        dest.writeInt(startedCount);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new ProcessResultCreator();

    public ProcessResult() {

    }

    public ProcessResult(Parcel in) {
        total = in.readInt();
        done = in.readInt();
        bytes = in.readLong();
        skipCount = in.readInt();
        networkCategory = in.readInt();
        currentTitle = in.readString();
        itemCount = in.readInt();
        startedCount = in.readInt();

    }

}
