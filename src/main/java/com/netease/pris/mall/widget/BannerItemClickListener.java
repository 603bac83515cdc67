/*
 * Handles a tap on a banner image by reading the AtomEntry stored in the view's tag. A non-empty
 * alternate href is opened as a URL; otherwise the entry is wrapped in a Subscribe and handed to
 * the owner's viewPager when one is set.
 */
package com.netease.pris.mall.widget;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.view.View;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.IntentUtil;

final class BannerItemClickListener implements View.OnClickListener {

    final BannerView owner;
    
    BannerItemClickListener(BannerView v){
        this.owner = v;
    }
    
    @Override
    public void onClick(View v) {
        AtomEntry entry = (AtomEntry) v.getTag();
        if (entry != null) {
            String href = entry.getOpenAlternateHref();
            if (!TextUtils.isEmpty(href)) {
                // If no activity can handle the URL, the exception is swallowed and the tap does
                // nothing.
                try {
                    IntentUtil.openUrl(owner.getContext(), href);
                }
                catch (ActivityNotFoundException e) {

                }
            }
            else if (owner.viewPager != null) {
                Subscribe item = new Subscribe(entry);
                owner.viewPager.onSubscribeUpdated(item);
            }
        }
    }

}
