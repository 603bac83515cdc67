/*
 * Search page that reuses InfoSearchPager unchanged. It differs only in the back-press broadcast
 * action it reports, which is the book action rather than the info one.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.View;

public class BookPager extends InfoSearchPager {
    
    public BookPager(Context context, Object obj) {
        super(context, obj);
    }
    
    @Override
    public View createView() {
        return super.createView();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_book";
    }

    @Override
    public View createHeaderView() {
        return super.createHeaderView();
    }
    
}
