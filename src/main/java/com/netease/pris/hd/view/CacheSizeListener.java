/*
 * Formats a reported cache size into the settings text and posts the view update through the
 * owner's handler, so the text changes on the handler's thread and not on the thread that reports
 * the size.
 */
package com.netease.pris.hd.view;

import com.netease.cache2.FileInfo;
import com.netease.cache2.StoreListener;
import com.netease.pris.hd.R;
import com.netease.pris.util.FileUtils;

final class CacheSizeListener implements StoreListener {
    SettingPopupView owner;

    CacheSizeListener(SettingPopupView settingPopupView) {
        this.owner = settingPopupView;
    }

    @Override
    public void onFileInfo(FileInfo info) {
        String sizeStr = FileUtils.formatSize(owner.context,
                info.length);
        String value = owner.context.getResources().getString(
                R.string.pref_cache_size_format_text,
                sizeStr);
        owner.handler.post(new TextUpdateTask(this, info, value));
    }
}
