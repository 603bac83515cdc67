/*
 * A page for one sub-center category that builds its content lazily. createView inflates a custom
 * info view on the first call, gives it a fixed id and the category, and returns that same
 * instance afterwards. createHeaderView reuses the view from peekView, or builds a title bar in
 * the host given to setHost and pushes it. The page saves and restores no state. release also
 * unregisters the key receiver when it is registered.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.framework.InfoCustomView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.ViewHost;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.hd.R;
import com.netease.pris.mall.view.BaseContainerView;

public class SubCenterInfoView extends BasePage {

    private ViewHost container;

    private InfoCustomView customView = null;

    private View view = null;

    public SubCenterCategory subCenterCategory;

    public SubCenterInfoView(Context context, Object data) {
        super(context);
        // Data of any other type leaves subCenterCategory null, and createView then passes that
        // null on.
        if (data instanceof SubCenterCategory) {
            this.subCenterCategory = (SubCenterCategory) data;
        }

    }

    @Override
    public void setSavedState(Bundle savedInstanceState) {
    }

    @Override
    public Bundle saveState() {
        return null;
    }

    @Override
    public View createView() {

        // The category is applied only when the view is first built, so a later change to
        // subCenterCategory does not reach it.
        if (customView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customView = (InfoCustomView) inflater.inflate(
                    R.layout.info_custom, null);
            customView.setId(268439616);
            customView.setCategory(subCenterCategory);
        }
        return customView;

    }

    @Override
    public void setHost(ViewHost container) {
        this.container = container;
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_info";
    }

    @Override
    public void release() {
        super.release();
        // Unregisters only a receiver flagged as registered, since Android throws
        // IllegalArgumentException for one that is not.
        if (keyReceiver != null && keyReceiverRegistered) {
            context.unregisterReceiver(keyReceiver);
        }
    }

    @Override
    public View createHeaderView() {
        View v = peekView();
        if (v == null) {
            // Uses the host stored by setHost, so setHost should run before the first call.
            v = BaseContainerView.createTitleBar(context, container,
                    "info");
            pushView(v);
        }
        return v;
    }

}
