/*
 * A plain topic page that uses the base list behaviour unchanged, including its empty
 * addTitleHeader.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;

public class BookTopicView extends BookTopicViewBase {
    public BookTopicView(Context context) {
        super(context);
    }

    public BookTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
