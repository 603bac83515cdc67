/*
 * Wraps every content view in a CustomFrameLayout that reports its bounds, and records those sizes
 * in WindowSizeManager. Each setContentView overload ends in the view-plus-params one. That
 * overload stores the view, builds a new frame, registers this activity as the frame's bounds
 * listener and installs the frame as the real content. findViewById searches only the stored
 * content view, so setContentView must run first.
 */
package com.netease.pris.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.hd.widget.CustomFrameLayout;
import com.netease.pris.hd.widget.OnBoundsChangedListener;

public class FullScreenActivity extends BaseActivity implements OnBoundsChangedListener
{
    LayoutInflater inflater;

    View contentView;

    CustomFrameLayout frameLayout;

    @Override
    public void onBoundsChanged(int width, int height, int left, int top)
    {
        // While the configuration reads landscape, the reported bounds are saved as the portrait
        // size; while it reads portrait, they are saved as the landscape size. In both cases a
        // stored size is rewritten only when the width or height differs. The visible size is
        // updated on every call.
        int originalOrientation = this.getResources().getConfiguration().orientation;
        if (originalOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (WindowSizeManager.getInstance().hasPortraitSize())
            {
                // Should do adjust.
                if (width != WindowSizeManager.getInstance().getPortraitWidth()
                 || height != WindowSizeManager.getInstance().getPortraitHeight())
                {
                    WindowSizeManager.getInstance().setPortraitSize(width, height);
                }
            }
            else
            {
                WindowSizeManager.getInstance().setPortraitSize(width, height);
            }
        }
        else if (originalOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (WindowSizeManager.getInstance().hasLandscapeSize())
            {
                // Should do adjust.
                if (width != WindowSizeManager.getInstance().getLandscapeWidth()
                 || height != WindowSizeManager.getInstance().getLandscapeHeight())
                {
                    WindowSizeManager.getInstance().setLandscapeSize(width, height);
                }
            }
            else
            {
                WindowSizeManager.getInstance().setLandscapeSize(width, height);
            }
        }
        WindowSizeManager.getInstance().setVisibleSize(width, height);
    }

    @Override
    public View findViewById(int id)
    {
        return contentView.findViewById(id);
    }

    @Override
    protected void onDestroy()
    {
        // Frame children are removed before super.onDestroy runs.
        if (frameLayout != null)
        {
            frameLayout.removeAllViews();
            frameLayout = null;
        }
        contentView = null;
        inflater = null;
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        if (inflater == null)
        {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated with no parent, so the layout root's own params are not applied; the View
        // overload then gives it fill-parent params.
        this.setContentView(inflater.inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view)
    {
        this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        this.contentView = view;
        // A fresh frame is built on every call, replacing any earlier one.
        this.frameLayout = new CustomFrameLayout(this);
        this.frameLayout.setOnBoundsChangedListener(this);
        this.frameLayout.addView(contentView, params);
        super.setContentView(this.frameLayout);
    }
}
