package com.netease.pris.mall.view;

import com.netease.framework.ui.viewpager.PageAdapter;
import com.netease.framework.ui.widget.RadioGroupListener;

final class PagerPageListener implements RadioGroupListener
{
    final BaseContainerView view;

    PagerPageListener(BaseContainerView paramBaseContainerView)
    {
        this.view = paramBaseContainerView;
    }

    @Override
    public void onCheckedChanged(int paramInt)
    {
        if (this.view.pager != null)
        {
            PageAdapter localPageAdapter = (PageAdapter) this.view.pager.getAdapter();
            // The index is checked against the page count. It is then applied as orientation to
            // the page currently shown, not to page paramInt.
            if ((paramInt >= 0) && (paramInt < localPageAdapter.getCount()))
                localPageAdapter.getPage(this.view.pager.getCurrentItem()).setOrientation(paramInt);
        }
    }
}
