/*
 * When the settings popup is dismissed, unregisters its font callback from SubscribeManager, its
 * account listener from ListenerRegistry, and its network listener from both the active and the
 * off cache.
 */
package com.netease.pris.hd.view;

import android.widget.PopupWindow;

import com.netease.note.core.ListenerRegistry;
import com.netease.pris.SubscribeManager;
import com.netease.http.cache.CacheManager;

final class PopupDismissListener implements PopupWindow.OnDismissListener
{
    final SettingPopupView owner;
    PopupDismissListener(SettingPopupView owner)
    {
        this.owner = owner;
    }
    @Override
    public void onDismiss()
    {
        SubscribeManager.getInstance().removeCallback(this.owner.fontListener);
        ListenerRegistry.getInstance().removeListener(
            this.owner.accountListener);
        CacheManager.getActiveCache().removeListener(this.owner.networkListener);
        CacheManager.getOffCache().removeListener(this.owner.networkListener);
    }
}
