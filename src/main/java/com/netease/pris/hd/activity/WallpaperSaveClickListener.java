package com.netease.pris.hd.activity;

import android.view.View;
import android.widget.CheckBox;

import com.netease.pris.util.ShareDispatcher;

final class WallpaperSaveClickListener implements View.OnClickListener
{
    private final CheckBox checkBox;

    WallpaperSaveClickListener(GuideAdapter guideAdapter, CheckBox checkBox, String folder)
    {
        this.holder = guideAdapter;
        this.checkBox = checkBox;
        this.folder = folder;
    }

    @Override
    public void onClick(View v)
    {
        if(checkBox.isChecked())
        {
            int picCount = holder.activity.items.size();
            String largePicUrl = "android_res://" + String.valueOf(
                    holder.pageImages[0]);
            
            for (int i = 0; i < picCount; i++)
            {
                // Each item is cast to AboutGuidItem, so items must hold only that type.
                ShareDispatcher.send(
                        ((AboutGuidItem) holder.activity.items.get(i)).getCode(),
                        ((AboutGuidItem) holder.activity.items.get(i)).getLabel(),
                        largePicUrl,
                        folder);
            }
        }
        
        // items is cleared even when nothing was sent, so the recommend page goes.
        holder.activity.items.clear();
        holder.activity.adapter.notifyDataSetChanged();
    }

    private final GuideAdapter holder;
    private final String folder;
}
