/*
 * Sums the on-disk sizes of two paths off the UI thread and writes the formatted total into one of
 * the settings popup's two size labels. doInBackground delegates to computeSize, and
 * onPostExecute, which runs on the UI thread, hands the text to showSize.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.pris.util.FileUtils;

import java.io.File;

class CacheSizeTask extends AsyncTask<Void, Void, String> {
    private int type = 1;
    private Context context;
    private String[] paths;
    final SettingPopupView owner;

    public CacheSizeTask(SettingPopupView owner, Context context, int type, String[] paths) {
        super();
        this.owner = owner;
        this.context = context;
        this.paths = paths;
        this.type = type;
    }

    /**
     * Reads only paths[0] and paths[1], so the array needs at least two entries.
     */
    protected String computeSize(Void... voids) {
        File file = new File(this.paths[0]);
        long size1 = FileUtils.getFileSize(file);

        File file2 = new File(this.paths[1]);
        long size2 = FileUtils.getFileSize(file2);

        return FileUtils.formatSize(this.context, size1 + size2);
    }

    protected void showSize(String result) {
        // Type 1 fills the cache label and type 2 the download label; any other value leaves both
        // labels unchanged.
        if (this.type == 1) {
            this.owner.cacheSizeText.setText(result);
        } else if (this.type == 2) {
            this.owner.cacheSizeDownloadText.setText(result);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return this.computeSize(params);
    }

    @Override
    protected void onPostExecute(String result) {
        this.showSize(result);
    }
}
