/*
 * Receives network results for the banner's subscription request and ignores events whose type
 * differs from owner.subscribeId. On failure or success it removes owner.subscribeListener from
 * SubscribeManager and then calls onDataLoaded, with null on failure and the AtomResult on
 * success.
 */
package com.netease.pris.mall.widget;

import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.protocol.AtomResult;

/**
 * 网络回调
 * 
 */
final class BannerRequestCallback extends PrisCallback {

    final BannerView owner;

    BannerRequestCallback(BannerView v) {
        this.owner = v;
    }
    
    @Override
    public void onStringFlagEvent(int eventType, int errorCode, String errorMessage,
            boolean global) {
        // Events belonging to other requests return without effect.
        if(eventType != owner.subscribeId){
            return;
        }
        Logger.d("BannerView", "error:" + errorMessage);
        SubscribeManager.getInstance().removeCallback(owner.subscribeListener);
        owner.onDataLoaded(null);
    }

    @Override
    public void onProtocolEventFlag(int eventType, AtomResult result, boolean global) {
        
        if (eventType == owner.subscribeId) {
            SubscribeManager.getInstance().removeCallback(owner.subscribeListener);
            owner.onDataLoaded(result);
        }
    }
    
}
