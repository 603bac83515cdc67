/*
 * Forwards host events and header changes from a contained view to the search pager's own
 * viewHost. Before forwarding a mode switch, it clears the pager's search view, so each mode
 * change also clears the search.
 */
package com.netease.pris.mall.view;

import android.view.View;

import com.netease.framework.ui.widget.ViewHost;

final class ContainerEventListener implements ViewHost {
    
    final InfoSearchPager host;

    ContainerEventListener(InfoSearchPager host) {
        this.host = host;
    }

    @Override
    public void onHostEvent(int event, Object params) {
        host.viewHost.onHostEvent(event, params);
    }

    @Override
    public void setHeaderView(View sender) {
        host.viewHost.setHeaderView(sender);
    }

    @Override
    public void switchMode(int backCode) {
        host.searchView.clearSearch();
        host.viewHost.switchMode(backCode);
    }

}
