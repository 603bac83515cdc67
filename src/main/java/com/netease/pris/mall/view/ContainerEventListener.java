package com.netease.pris.mall.view;

import android.view.View;

import com.netease.framework.ui.widget.ViewHost;

/**
 * Forwards host events from the search pager to its outer listener.
 */
final class ContainerEventListener implements ViewHost {
    
    final InfoSearchPager host;

    ContainerEventListener(InfoSearchPager host) {
        this.host = host;
    }

    @Override
    public void onEvent(int event, Object params) {
        host.listener.onEvent(event, params);
    }

    @Override
    public void onViewEvent(View sender) {
        host.listener.onViewEvent(sender);
    }

    @Override
    public void onBack(int backCode) {
        // The search view is reset before the listener handles the back event.
        host.searchView.reset();
        host.listener.onBack(backCode);
    }

}
