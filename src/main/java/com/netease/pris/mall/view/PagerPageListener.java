package com.netease.pris.mall.view;

import com.netease.framework.ui.viewpager.PageAdapter;
import com.netease.framework.ui.widget.RadioGroupListener;

final class PagerPageListener implements RadioGroupListener
{
    final BaseContainerView view;

    PagerPageListener(BaseContainerView view)
    {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(int index)
    {
        if (this.view.pager != null)
        {
            PageAdapter adapter = (PageAdapter) this.view.pager.getAdapter();
            // The index is checked against the page count. It is then applied as orientation to
            // the page currently shown, not to page index.
            if ((index >= 0) && (index < adapter.getCount()))
                adapter.getPage(this.view.pager.getCurrentItem()).setOrientation(index);
        }
    }
}
