/*
 * Background thread that downloads an update package from a byte offset into a file and reports
 * progress and outcome to PRISActivityUpdate as handler messages. run opens the stream at the
 * offset, sends the start and downloading messages, copies the stream through saveStream, then,
 * unless cancelled, checks the md5 and either sends the install message and calls startUpdateCheck
 * or sends a failure message. PRISActivityUpdate.NOTIFY_PROGRESS picks whether progress goes to
 * sendProgressMessage or to updateDownloadCount. interrupt sets a cancel flag that ends the copy
 * loop at its next check.
 */
package com.netease.pris.hd.activity;

import android.os.Message;

import com.netease.logging.Logger;
import com.netease.pris.hd.R;
import com.netease.update.UpdateHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

class PackageDownloadThread extends Thread {

    /**
     * Bytes asked for per read, and so the most written per loop pass.
     */
    private static final int      BUFFER_SIZE = 1024;
    final PRISActivityUpdate      activity;

    /**
     * Set by interrupt from another thread and read by the copy loop and by run, so it is
     * volatile.
     */
    private volatile boolean      cancelled;

    private String                url;
    private String                savePath;
    /**
     * Bytes already saved by an earlier attempt; passed to openPackageStream and added to every
     * progress count.
     */
    private long                  offset;
    private long                  totalSize;
    private String                md5;

    PackageDownloadThread(
            PRISActivityUpdate activity, String url, String path, String md5, long offset, long totalSize) {
        this.activity = activity;
        this.url = url;
        this.savePath = path;
        this.offset = offset;
        this.totalSize = totalSize;
        this.md5 = md5;
        cancelled = false;
    }

    /**
     * Reports the starting percentage, e.g. 300 of 1200 bytes already saved gives 300*100/1200 =
     * 25. A zero or negative total, or a negative offset, only logs an error.
     */
    private void updateProgress(long totalBytes, long initialBytes) {
        if ((totalBytes > 0) && (initialBytes >= 0)) {
            activity.updateDownloadCount((int)(initialBytes * 100 / totalBytes));

        } else {
            Logger.error(PRISActivityUpdate.LOG_TAG, "initializeProgressDialog: invalid input");
        }
    }

    /**
     * Appends the stream to the file at path and returns false for bad arguments, a directory that
     * cannot be created, or a FileNotFoundException; other IOExceptions are logged and rethrown.
     * Copying stops at end of stream or once cancelled.
     */
    boolean saveStream(String path, BufferedInputStream bis, long totalBytes, long initialBytes) throws IOException {
        File dir = null;
        if ((path == null) || path.equals("") || (bis == null) || (totalBytes < 0) || (initialBytes < 0)) {
            return false;
        }

        // Keeps everything up to and including the last slash, e.g. /sdcard/pris/app.apk gives
        // /sdcard/pris/; a path with no slash gives an empty directory path.
        String dirPath = path.substring(0, path.lastIndexOf("/") + 1);
        dir = new File(dirPath);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (SecurityException se) {
                Logger.error(PRISActivityUpdate.LOG_TAG, "unable to create directory required to save file: " + path);
                se.printStackTrace();
                return false;
            }
        }

        File file = new File(path);
        RandomAccessFile raf = null;
        boolean status = true;

        raf = new RandomAccessFile(path, "rw");
        // Seeking to the current end makes new bytes follow those already saved, which is what
        // lets a resumed download continue the same file.
        raf.seek(file.length());

        int nBytesToRead = BUFFER_SIZE;

        byte[] buffer = new byte[nBytesToRead];
        int totalBytesRead = 0;

        int bytesReadOnce = 0;

        // Progress is reported about every 2% of the total: a 5,000,000-byte package gives a step
        // of 100,000 bytes.
        long dataDelta = totalBytes / 50L;
        int bytesReadForShowProgress = 0;
        try {
            while (!cancelled && (bytesReadOnce = bis.read(buffer, 0, nBytesToRead)) > 0) {
                // 开始把收到的流写入文件中
                raf.write(buffer, 0, bytesReadOnce);
                totalBytesRead += bytesReadOnce;

                // Measures bytes since the last report against the step, counting only this run's
                // bytes.
                if (totalBytesRead - bytesReadForShowProgress >= dataDelta) {
                    if (PRISActivityUpdate.NOTIFY_PROGRESS) {
                        // Both branches report cumulative bytes including the offset, e.g. 400 new
                        // plus 600 prior of 2000 gives 1000*100/2000 = 50%.
                        activity.sendProgressMessage((int)(totalBytesRead + initialBytes), (int)totalBytes);

                    } else {
                        activity
                                .updateDownloadCount((int)((totalBytesRead + initialBytes) * 100L / totalBytes));
                    }
                    // Marks where this report happened so the next one waits another full step.
                    bytesReadForShowProgress = totalBytesRead;

                } else if (totalBytesRead + initialBytes == totalBytes) {
                    // 确保在完成下载时进度条回回复到100%
                    if (PRISActivityUpdate.NOTIFY_PROGRESS) {
                        activity.sendProgressMessage((int)(totalBytesRead + initialBytes), (int)totalBytes);

                    } else {
                        activity.updateDownloadCount((int)((totalBytesRead + initialBytes) * 100L / totalBytes));
                    }
                }
            }
            if (PRISActivityUpdate.DEBUG) {
                Logger.debug(PRISActivityUpdate.LOG_TAG, "Totally download bytes: " + totalBytesRead);
            }

        } catch (FileNotFoundException fnf) {
            Logger.error(PRISActivityUpdate.LOG_TAG, "could not open file: " + path);
            status = false;

        } catch (IOException ioe) {
            Logger.error(PRISActivityUpdate.LOG_TAG, "saveData: IOException thrown" + ioe.getMessage());
            throw ioe;

        } finally {
            // raf is assigned before the try, so it is non-null whenever this runs; a failed close
            // is only printed.
            if (raf != null) {
                try {
                    raf.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // True unless a FileNotFoundException was caught; a cancelled copy also returns true.
        return status;
    }

    @Override
    public void interrupt() {
        // The flag stops the copy loop and makes run skip the md5 step; super.interrupt also
        // interrupts the thread itself.
        cancelled = true;

        super.interrupt();
    }

    /**
     * Closes the stream if present, printing but not rethrowing a close failure.
     */
    private static void closeStream(BufferedInputStream bis) {
        if (bis != null) {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        BufferedInputStream bis = null;
        // UpdateHandler handles 5 by creating a fresh ProgressInfo and 1 by showing the progress
        // view.
        if (PRISActivityUpdate.NOTIFY_PROGRESS) {
            activity.handler.sendEmptyMessage(5);

        } else {
            activity.handler.sendEmptyMessage(1);
        }

        try {
            bis = UpdateHelper.openPackageStream(url, offset, activity);
            // A null stream sends 3, which UpdateHandler uses to cancel the progress notification,
            // followed by the retry-later alert.
            if (bis == null) {
                // 打开输入流失败
                activity.handler.sendEmptyMessage(3);
                activity.handler.sendEmptyMessage(R.string.download_fail_retry_later);
                return;
            }

            activity.handler.sendEmptyMessage(R.string.new_package_downloading);

            // Shows the starting percentage of a resumed download before any new bytes arrive.
            updateProgress(totalSize, offset);

            boolean downloadStatus = saveStream(savePath, bis, totalSize, offset);
            // A cancelled download sends nothing more and skips the md5 check.
            if (!cancelled) {
                activity.handler.sendEmptyMessage(3);

                // 下载结束，检查md5值
                boolean md5Check = activity.verifyMd5(savePath, this.md5);
                if (PRISActivityUpdate.DEBUG) {
                    Logger.debug(PRISActivityUpdate.LOG_TAG, "_md5 ==" + this.md5);
                }
                // Install goes ahead only when the save and the md5 check both succeed; the md5 is
                // checked even after a failed save.
                if (downloadStatus && md5Check) {
                    activity.handler.sendEmptyMessage(R.string.sd_card_save_ok_start_install);
                    activity.startUpdateCheck();

                } else {
                    if (!downloadStatus) {
                        Logger.error(PRISActivityUpdate.LOG_TAG, "save data failed when download package from net.");
                    }

                    if (!md5Check) {
                        Logger.error(PRISActivityUpdate.LOG_TAG, "md5 check failed.");
                    }
                    // A saved package that fails its md5 check gets the md5 message. For a failed
                    // save, arg1 carries the start offset, so the handler deletes the saved package
                    // only when the offset is above 0.
                    final Message message = activity.handler.obtainMessage(downloadStatus
                            ? R.string.new_package_download_md5_error : R.string.sd_card_save_failed_install_cancel, (int)offset, -1);

                    activity.handler.sendMessage(message);
                }
            }

        } catch (IOException e) {
            // Every IOException first sends 3 to clear the progress notification, then is sorted
            // by its type.
            activity.handler.sendEmptyMessage(3);
            // No-response and timeout errors show the network timeout alert.
            if (e instanceof org.apache.http.NoHttpResponseException || e instanceof ConnectTimeoutException
                    || e instanceof SocketTimeoutException) {
                activity.handler.sendEmptyMessage(R.string.network_time_out);
                closeStream(bis);
                return;

            } else if (e instanceof java.io.InterruptedIOException) {
                // An interrupted read, as after interrupt, is only logged and falls through to
                // closing the stream.
                Logger.warn(PRISActivityUpdate.LOG_TAG, "A blocking I/O operation has been interrupted. Ignore this exception.");

            } else {
                Logger.error(PRISActivityUpdate.LOG_TAG, "Unknown IOException: " + e.toString());
                // arg1 is -1, so UpdateHandler shows the save-failed alert without deleting the
                // saved package.
                final Message message = activity.handler.obtainMessage(R.string.sd_card_save_failed_install_cancel, -1, -1);
                activity.handler.sendMessage(message);
                closeStream(bis);
                return;
            }
        }

        // Reached after a normal finish, a cancel or an interrupted read.
        if (bis != null) {
            try {
                bis.close(); // 关闭输入流
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
