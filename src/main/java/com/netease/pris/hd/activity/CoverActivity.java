/*
 * Shows the start cover screen and decides where the app goes next. restoreState builds an
 * OtherCoverView1 as the content, makes the slide image a click target and sends raw touches
 * through a GestureDetector. A tap on the slide image or a long enough leftward fling both reach
 * goNext, and a single tap pauses or resumes the cover view. goNext sends first-time or upgraded
 * users to the guide screen and everyone else to MainActivity. Back closes every activity and
 * exits the app, unless the screen was opened with start_by_slide set.
 */
package com.netease.pris.hd.activity;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.netease.activity.settings.SettingsKeys;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.view.OtherCoverView1;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.util.Utils;

/**
 * 程序启动首页
 */
public class CoverActivity extends FullScreenActivity implements GestureDetector.OnGestureListener, View.OnClickListener
{
    private static final String TAG = "CoverActivity";

    OtherCoverView1 coverView;

    GestureDetector gestureDetector;

    /**
     * Read from the start_by_slide extra; when true, Back falls through to the default handling
     * instead of exiting the app.
     */
    boolean startBySlide;

    /**
     * Minimum leftward travel in pixels, loaded from the cover_fling_space dimension, that onFling
     * requires before leaving the screen.
     */
    int flingSpace;

    ImageView slideImage;

    /**
     * Window animation style in place before the translate style is applied; onKeyDown puts it
     * back before exiting the app.
     */
    private int originalWindowAnimations;

    private boolean hasNoExtras()
    {
        return this.getIntent().getExtras() == null;
    }

    private void showSmallScreenDialog()
    {
        // Only small and normal screen layouts get the suggestion dialog; large and extra-large
        // screens return without showing anything.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
         || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.suggest_download_phone_install_package_title);
            builder.setIcon(R.drawable.ic_dialog_pointout);
            builder.setMessage(getString(R.string.suggest_download_phone_install_package_content));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.bt_ok), new UpdateClickListener(this));
            builder.setNegativeButton(getString(R.string.cancle), new CancelClickListener(this));
            builder.create().show();
        }
    }

    /**
     * 点击启动按钮，进入下一个页面
     */
    private void goNext()
    {
        // The cover view is paused before every branch, including the one that leaves this
        // activity running under MainActivity.
        coverView.pause();
        String softwareVersion = Utils.getShortVersionName(this);
        // The first-login and outdated-version branches both store the current short version name
        // before starting AboutGuidActivity, passing false and true respectively, and then finish
        // this screen.
        if (PrisConfig.isFirstLogin())
        {
            PrisConfig.setSoftwareVersion(softwareVersion);
            AboutGuidActivity.start(this, false);
            finish();
        }
        else if (PrisConfig.isSoftwareVersionOutdated(softwareVersion))
        {
            PrisConfig.setSoftwareVersion(softwareVersion);
            AboutGuidActivity.start(this, true);
            finish();
        }
        else
        {
            // Otherwise MainActivity is started through ActivityStack, and this activity is not
            // finished here.
            IntentParams intentParams = new IntentParams(true);
            ActivityStack.getInstance().startActivityWithFlags(MainActivity.class, intentParams);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        super.restoreState(savedInstanceState);

        SettingsKeys config = PrisHDApp.getInstance().getConfigCache();
        // The flag is written before the screen size is checked, so the check runs only once for
        // this config cache, whatever the screen size turns out to be.
        if (!config.getBoolean(ConfigPreferences.CHECK_SCREEN_SIZE, false))
        {
                config.putBoolean(ConfigPreferences.CHECK_SCREEN_SIZE, true);
                showSmallScreenDialog();
        }

        this.flingSpace = (int) this.getResources().getDimension(R.dimen.cover_fling_space);
        // Saved before switching to the translate animation so onKeyDown can restore it.
        originalWindowAnimations = getWindow().getAttributes().windowAnimations;
        getWindow().setWindowAnimations(R.style.window_anim_translate);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            startBySlide = bundle.getBoolean("start_by_slide", false);
        }
        // Must exist before any touch arrives, because onTouchEvent uses it without a null check.
        gestureDetector = new GestureDetector(this);

        coverView = new OtherCoverView1(this);
        this.setContentView(coverView);
        
        slideImage = (ImageView)coverView.findViewById(R.id.imageView_cover_slide);
        slideImage.setOnClickListener(this);
        
        coverView.refresh();
    }


    @Override
    public void onClick(View target)
    {
        if (target == slideImage)
        {
            goNext();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        coverView.updateLayoutForOrientation();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        gestureDetector = null;
        if (coverView != null)
        {
            coverView.release();
            coverView = null;
        }
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Triggers only for a right-to-left swipe. With flingSpace 60, a drag from x=400 to x=320
        // travels 80 and passes if the horizontal speed is above 100 pixels per second.
        // Left-to-right swipes give a negative difference and never trigger. The method returns
        // true either way.
        if (e1.getX() - e2.getX() > flingSpace && Math.abs(velocityX) > 100)
        {
            goNext();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back exits the whole app only when the cover was not opened by a slide; otherwise the
        // default Back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && startBySlide == false)
        {
            coverView.pause();
            getWindow().setWindowAnimations(originalWindowAnimations);
            ActivityStack.getInstance().finishAll();
            PrisHDApp.getInstance().exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // A single tap pauses or resumes the cover view through togglePause and consumes the
        // event.
        coverView.togglePause();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // All touches go to the gesture detector, whose listener callbacks above decide the
        // result.
        return gestureDetector.onTouchEvent(event);
    }
}
