/*
 * A nested topic list that takes part in the host page's header stack. addTitleHeader builds a
 * header with a back button, shows it on the host and pushes it. Pressing back, or tapping the
 * header's "left" view, pops that header, shows the previous one again and removes this list from
 * its parent.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.netease.pris.util.ResourceUtils;
import com.netease.pris.util.StringUtils;

public class BookTopicList extends BookTopicViewBase {

    public BookTopicList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookTopicList(Context context) {
        super(context);
    }

    @Override
    protected boolean onBackPressed() {
        // The pop and then the peek restore whichever header was pushed before this list's own
        // header.
        if (pagerData != null) {
            pagerData.popView();
            if (pagerData.getHost() != null) {
                pagerData.getHost().setHeaderView(pagerData.peekView());
            }
        }
        // Returns true only when the list was actually detached from a ViewGroup parent.
        boolean result = false;
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view, such as item cells, go to the base class handling.
        if (v.getId() == ResourceUtils.getViewId(context, "left")) {
            onBackPressed();
        } else {
            super.onClick(v);
        }
    }


    @Override
    protected void addTitleHeader(String titleName) {
        if (context != null && pagerData != null) {
            View titleHeader;
            // An empty title falls back to the category name. It stays empty when there is no
            // category.
            if (StringUtils.isEmpty(titleName) && category != null)
                titleName = category.getName();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            titleHeader = inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_hd_title"), null);
            TextView text1 = (TextView) ResourceUtils.findViewByName(context, "textView1", titleHeader);
            text1.setText(ResourceUtils.getStringId(context, "mall_left_title_for_bookstore_text"));
            TextView textView2 = (TextView) ResourceUtils.findViewByName(context, "textView2", titleHeader);
            textView2.setText(titleName);
            View leftView = ResourceUtils.findViewByName(context, "left", titleHeader);
            leftView.setOnClickListener(this);

            final View buttonView = ResourceUtils.findViewByName(context, "button2", titleHeader);
            // INVISIBLE hides the button and its divider but keeps their space, so the header
            // layout does not shift.
            buttonView.setVisibility(View.INVISIBLE);

            final View buttonLine = ResourceUtils.findViewByName(context, "view2", titleHeader);
            buttonLine.setVisibility(View.INVISIBLE);

            // The header is shown and then pushed, so onBackPressed can pop it and peek the
            // previous one.
            pagerData.getHost().setHeaderView(titleHeader);
            pagerData.pushView(titleHeader);
        }
    }
}
