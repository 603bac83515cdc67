/*
 * Subclass of UrlImageView that adds no behaviour. Its three constructors pass straight to the
 * parent, covering code creation and XML inflation with attributes and a default style.
 */
package com.netease.activity.util;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.pris.hd.view.UrlImageView;

public class ViewUtil$PalUrlImageView extends UrlImageView {

    public ViewUtil$PalUrlImageView(Context context) {
        super(context);
    }

    public ViewUtil$PalUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewUtil$PalUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
