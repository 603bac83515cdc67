/*
 * Hosts the mall screen, showing either a book container or an info container inside the layout's
 * content frame. A numeric mode chooses which: 131072 selects books, and 131088, the default,
 * selects info. restoreState reads the mode from saved state or the launch extras, sets up the
 * title bar and creates only the matching container. switchMode later hides one container and
 * lazily creates and shows the other. Saved state keeps each created container's bundle plus the
 * mode, and each container takes its bundle once when built. Back presses and orientation changes
 * reach the container views as broadcasts.
 */
package com.netease.pris.hd.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.activity.settings.SettingsKeys;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.ViewHost;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.mall.view.BaseContainerView;
import com.netease.pris.mall.view.BookContainerView;
import com.netease.pris.mall.view.InfoContainerView;

public class Mall extends FullScreenActivity implements ViewHost
{
    private FrameLayout contentLayout;

    private BookContainerView bookContainer = null;

    private InfoContainerView infoContainer = null;

    /**
     * Mode value that picks the visible container; saved under CURRENT_MODE_KEY and read back in
     * restoreState.
     */
    private int currentMode = 131088;

    public static final String CURRENT_MODE_KEY = "current_mode";

    private static final String BOOK_BUNDLE_KEY = "mallBook.bundleKey";

    private static final String INFO_BUNDLE_KEY = "mallInfo.bundleKey";

    /**
     * Instance state kept from restoreState, holding the per-container bundles that the init
     * methods consume.
     */
    private Bundle savedState = null;

    private void initBookContainer()
    {
        bookContainer = new BookContainerView(this);
        bookContainer.setHost(this);
        // The container's bundle is handed over and then removed from savedState, so each saved
        // bundle is used at most once.
        if (savedState != null)
        {
            Bundle bookBundle = savedState.getBundle(BOOK_BUNDLE_KEY);
            bookContainer.setSavedState(bookBundle);
            savedState.remove(BOOK_BUNDLE_KEY);
        }
    }

    /**
     * Launch helper: the mode travels as the CURRENT_MODE_KEY extra, which restoreState reads when
     * there is no saved state.
     */
    public static void start(int mode)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(CURRENT_MODE_KEY, mode);
        
        IntentParams params = new IntentParams(false);
        params.extras = bundle;
        
        ActivityStack.getInstance().startActivityWithFlags(Mall.class, params);
    }

    private void showContainerHeader(BaseContainerView containerView)
    {
        if (containerView != null)
        {
            // -1 means the container has no view pager, and the default title bar is used instead.
            int currentView = -1;
            if (containerView.getViewPager() != null)
            {
                currentView = containerView.getViewPager().getCurrentItem();
            }
            View headerView;
            if (-1 == currentView)
            {
                headerView = null;
            }
            else if (containerView.getPages() == null || containerView.getPages().get(currentView) == null)
            {
                headerView = null;
            }
            else
            {
                // The current page's own header wins. When the page returns null, or no page
                // exists at that index, a title bar titled bookstore or info by container type is
                // built instead.
                headerView = containerView.getPages().get(currentView).page.createHeaderView();
            }

            if (headerView == null)
            {
                String title = null;
                if(containerView instanceof BookContainerView)
                {
                    title = "bookstore";
                }else if(containerView instanceof InfoContainerView)
                {
                    title = "info";
                }
                headerView = BaseContainerView.createTitleBar(this, this, title);
            }
            setHeaderView(headerView);
        }
    }

    private void initInfoContainer()
    {
        infoContainer = new InfoContainerView(this);
        infoContainer.setHost(this);
        Log.v("mall", "initInfoContainerView");
        if (savedState != null)
        {
            Bundle infoBundle = savedState.getBundle(INFO_BUNDLE_KEY);
            infoContainer.setSavedState(infoBundle);
            savedState.remove(INFO_BUNDLE_KEY);
        }
    }

    private void initHeaderAndContainer()
    {

        // The header frame is made visible before a title bar is put in it.
        findViewById(R.id.base_header).setVisibility(View.VISIBLE);
        String title = null;
        if (131072 == currentMode)
        {
            title = "bookstore";
        }
        else if (131088 == currentMode)
        {
            title = "info";
        }
        if (title == "bookstore")
        {
            SettingsKeys config = PrisHDApp.getInstance().getConfigCache();
            // The first visit in book mode shows a tip toast, then clears the flag so the toast
            // does not appear again.
            if (config.getBoolean(ConfigPreferences.FIRST_ENTER_BOOK_CITY, true))
            {
                Toast.makeText(this, R.string.first_enter_book_city_tip_text, Toast.LENGTH_SHORT).show();
                config.putBoolean(ConfigPreferences.FIRST_ENTER_BOOK_CITY, false);
            }
        }
        View title_bar = BaseContainerView.createTitleBar(this, this, title);
        setHeaderView(title_bar);

    }

    @Override
    public void onHostEvent(int type, Object data)
    {

    }

    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        super.restoreState(savedInstanceState);

        setContentView(R.layout.mall_layout);
        // Saved state takes precedence over the launch extras. Only on a fresh start does the mode
        // come from the intent, defaulting to 131088 when the key is absent.
        if (savedInstanceState != null)
        {
            currentMode = savedInstanceState.getInt(CURRENT_MODE_KEY);
            savedState = savedInstanceState;
        }
        else
        {
            Bundle bundle = getIntent().getExtras();
            currentMode = bundle.getInt(CURRENT_MODE_KEY, 131088);
        }

        contentLayout = (FrameLayout) findViewById(R.id.base_content);
        initHeaderAndContainer();
        // Only the container for the starting mode is created; a mode other than the two known
        // values leaves the content frame without a container.
        if (131072 == currentMode)
        {
            initBookContainer();
            contentLayout.addView(bookContainer);
        }
        else if (131088 == currentMode)
        {
            initInfoContainer();
            contentLayout.addView(infoContainer);
        }
    }

    @Override
    public void setHeaderView(View headerView)
    {
        // A null header leaves the current header in place.
        if (headerView == null)
        {
            return;
        }
        FrameLayout headerLayout = (FrameLayout) findViewById(R.id.base_header);
        // The new header replaces whatever the header frame held and is laid out at full width
        // with the HD title bar height.
        headerLayout.removeAllViews();

        int height;
        if ("androidPad".equals("androidPad")) height = getResources().getDimensionPixelSize(R.dimen.titlebar_hd_height);
        else height = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        headerLayout.addView(headerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height));
    }

    @Override
    public void switchMode(int mode)
    {
        // The new mode is stored even when it matches no case; in that case nothing changes on
        // screen.
        currentMode = mode;
        switch (mode)
        {
        case 131072:
            if (infoContainer != null)
            {
                infoContainer.setVisibility(View.GONE);
            }
            if (bookContainer == null)
            {
                initBookContainer();
                // A container created here is inserted at child index 1 of the content frame. An
                // existing one is just made visible again, so switching back and forth keeps both
                // views and their state.
                contentLayout.addView(bookContainer, 1);
            }
            bookContainer.setVisibility(View.VISIBLE);
            showContainerHeader(bookContainer);
            break;

        case 131088:
            if (bookContainer != null)
            {
                bookContainer.setVisibility(View.GONE);
            }
            if (infoContainer == null)
            {
                initInfoContainer();
                contentLayout.addView(infoContainer, 1);
            }
            infoContainer.setVisibility(View.VISIBLE);
            showContainerHeader(infoContainer);
            break;
        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Page views get the new orientation as a broadcast under BasePage.orientationKey, sent
        // before the default configuration handling.
        Intent intent = new Intent("com.netease.pris.hd.view_configuration_changed");
        intent.putExtra(BasePage.orientationKey, newConfig.orientation);
        sendBroadcast(intent);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        // Each container has its resources cleared and its host detached before the content frame
        // drops all its children.
        super.onDestroy();

        Log.v("mall", "onDestroy");
        if (bookContainer != null)
        {
            bookContainer.clearResources();
            bookContainer.setHost(null);
            bookContainer = null;
        }
        if (infoContainer != null)
        {
            infoContainer.clearResources();
            infoContainer.setHost(null);
            infoContainer = null;
        }

        if (contentLayout != null)
        {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is consumed and forwarded as a broadcast to whichever container is visible and
            // has a view pager, checking the book container first. The key action and code go
            // along as extras. Otherwise the default Back handling applies.
            if (bookContainer != null && bookContainer.getViewPager() != null && bookContainer.getVisibility() == View.VISIBLE)
            {
                Intent backIntent = new Intent("com.netease.pris.hd.view_back_pressed_book");
                backIntent.putExtra("action", event.getAction());
                backIntent.putExtra("code", keyCode);
                sendBroadcast(backIntent);
                return true;
            }
            if (infoContainer != null && infoContainer.getViewPager() != null && infoContainer.getVisibility() == View.VISIBLE)
            {
                Intent backIntent = new Intent("com.netease.pris.hd.view_back_pressed_info");
                backIntent.putExtra("action", event.getAction());
                backIntent.putExtra("code", keyCode);
                sendBroadcast(backIntent);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only containers that were created are saved, so a later restore hands a bundle only to
        // those.
        if (bookContainer != null)
        {
            Bundle bundle = bookContainer.saveState();
            outState.putBundle(BOOK_BUNDLE_KEY, bundle);
        }
        if (infoContainer != null)
        {
            Bundle bundle = infoContainer.saveState();
            outState.putBundle(INFO_BUNDLE_KEY, bundle);
        }
        outState.putInt(CURRENT_MODE_KEY, currentMode);
        super.onSaveInstanceState(outState);
    }

}
