/*
 * Page that lazily inflates an InfoBoutiqueView, restores it from saved state when there is any,
 * and then binds it to this pager and the constructor's category. The info title bar is built once
 * and cached through peekView/pushView. release leaves cleanup to the base class and then
 * unregisters the key receiver if it is still flagged as registered.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.util.ResourceUtils;

public class InfoBoutiquePager extends BasePage {

    private InfoBoutiqueView boutiqueView;

    public SubCenterCategory category;
    
    public InfoBoutiquePager(Context context, Object obj) {
        super(context);

        if (obj instanceof SubCenterCategory)
            category = (SubCenterCategory) obj;
    }
    
    @Override
    public View createView() {
        if (null == boutiqueView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            boutiqueView = (InfoBoutiqueView)inflater.inflate(ResourceUtils.getLayoutId(context, "info_boutique_layout"), null);
            boutiqueView.setId(268443664);
            
            // Restore runs before setPagerData, so a restored view still receives the pager and
            // the category.
            if (null != savedState) {
                boutiqueView.restoreState(savedState);
            }
            
            boutiqueView.setPagerData(this, category, null);
        }
        return boutiqueView;
    }

    @Override
    public void release() {
        super.release();
        
        // boutiqueView itself is not cleared here, so a later createView returns the same
        // instance.
        if (null != keyReceiver && keyReceiverRegistered)
        {
            context.unregisterReceiver(keyReceiver);       
        }
    }

    @Override
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_info";
    }

    @Override
    public View createHeaderView() {
        View headerView = peekView();
        if (null == headerView) {
            headerView = BaseContainerView.createTitleBar(context,host, "info");
            pushView(headerView);
        }
        
        return headerView;
    }

}
