/*
 * Base for one page of a pager. Subclasses supply the page view and the broadcast action for key
 * events, and the page forwards configuration, key, tab-selection and save-state requests to that
 * view when it implements ViewpagerCallback. The view is built lazily in getOrCreateView, which
 * PageAdapter calls. The two broadcast receivers hold a back-reference to this page, so a matching
 * broadcast lands in onConfigurationChanged or onKeyEvent. setKeyListening and setConfigListening
 * register and unregister those receivers, tracked by two flags. release unregisters them and
 * drops the view, host, stack and saved state, and a later getOrCreateView rebuilds the view and
 * receivers.
 */
package com.netease.framework.ui.viewpager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.netease.framework.ui.view.ViewpagerCallback;
import com.netease.framework.ui.widget.ViewHost;

import java.util.Stack;

public abstract class BasePage {

    protected Context context = null;

    protected ViewHost host = null;

    /**
     * Created in the constructor and recreated in getOrCreateView after release;
     * keyReceiverRegistered tracks whether it is currently registered with the context.
     */
    protected BroadcastReceiver keyReceiver = null;

    /**
     * Paired with configReceiverRegistered, so that it is registered at most once and only
     * unregistered while registered.
     */
    protected BroadcastReceiver configReceiver = null;

    protected View view = null;

    /**
     * Created lazily by ensureStack; holds View entries as raw objects, which are cast back on pop
     * and peek.
     */
    protected Stack viewStack = null;

    /**
     * Set by PageAdapter from its PageItem before the view is built; this class only stores it,
     * and release clears it.
     */
    protected Bundle savedState = null;

    protected boolean configReceiverRegistered = false;

    protected boolean keyReceiverRegistered = false;

    /**
     * Intent extra name from which ConfigurationReceiver reads the new orientation value.
     */
    public static String orientationKey = "local_configuration_oriention_key";

    protected BasePage(Context context) {
        this.context = context;
        keyReceiver = new KeyEventReceiver(this);
        configReceiver = new ConfigurationReceiver(this);
    }

    public abstract View createHeaderView();

    public abstract View createView();

    /**
     * Passes the value on as onSelectTab, and does nothing until the view exists and implements
     * ViewpagerCallback.
     */
    public void setOrientation(int oritation) {
        if (view != null && view instanceof ViewpagerCallback) {
            ((ViewpagerCallback) view).onSelectTab(oritation);
        }
    }

    protected void onConfigurationChanged(Configuration config) {
        if (view instanceof ViewpagerCallback) {
            ((ViewpagerCallback) view).dispatchConfigurationChanged(config);
        }
    }

    public void setSavedState(Bundle state) {
        savedState = state;
    }

    /**
     * The view gets the first chance at the event. If the view does not implement the callback or
     * returns false, and the context is an Activity, that activity is finished, so with
     * KeyEventReceiver's defaults an unhandled broadcast closes the screen.
     */
    protected void onKeyEvent(KeyEvent evt) {
        boolean dealed = false;
        if (view instanceof ViewpagerCallback) {
            dealed = ((ViewpagerCallback) view).onKeyEvent(evt);
        }
        if (!dealed) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    public void pushView(View view) {
        ensureStack();
        viewStack.push(view);
    }

    public void setHost(ViewHost host) {
        this.host = host;
    }

    public void setSelected(boolean selected) {
    }

    /**
     * Pauses the view before dropping it. Each receiver is unregistered only when its flag says it
     * is registered, then nulled; getOrCreateView recreates both, so a released page can be shown
     * again.
     */
    public void release() {
        if (view != null && view instanceof ViewpagerCallback) {
            ((ViewpagerCallback) view).onPause();
        }
        if (keyReceiver != null && keyReceiverRegistered) {
            context.unregisterReceiver(keyReceiver);
            keyReceiverRegistered = false;
        }
        keyReceiver = null;
        if (configReceiver != null && configReceiverRegistered) {
            context.unregisterReceiver(configReceiver);
            configReceiverRegistered = false;
        }
        configReceiver = null;

        view = null;

        host = null;

        if (viewStack != null) {
            viewStack.clear();
            viewStack = null;
        }

        savedState = null;
    }

    /**
     * Registers configReceiver for the fixed configuration-changed action at most once. Turning
     * listening off while not registered does nothing.
     */
    public void setConfigListening(boolean listening) {
        if (listening) {
            if (!configReceiverRegistered) {
                IntentFilter configFilter = new IntentFilter(
                        "com.netease.pris.hd.view_configuration_changed");
                context.registerReceiver(configReceiver, configFilter);
                configReceiverRegistered = true;
            }
        } else {
            if (configReceiverRegistered) {
                context.unregisterReceiver(configReceiver);
                configReceiverRegistered = false;
            }
        }

    }

    /**
     * Same pattern as setConfigListening, but the action comes from the subclass through
     * getIntentAction.
     */
    public void setKeyListening(boolean listening) {
        if (listening) {
            if (!keyReceiverRegistered) {
                IntentFilter filter = new IntentFilter(getIntentAction());
                context.registerReceiver(keyReceiver, filter);
                keyReceiverRegistered = true;
            }
        } else {
            if (keyReceiverRegistered) {
                context.unregisterReceiver(keyReceiver);
                keyReceiverRegistered = false;
            }
        }
    }

    protected abstract String getIntentAction();

    /**
     * Returns null when the view is absent or lacks the callback; PageAdapter stores the result in
     * the page's PageItem.
     */
    public Bundle saveState() {
        Bundle states = null;
        if (view != null && view instanceof ViewpagerCallback) {
            states = ((ViewpagerCallback) view).saveState();
        }
        return states;
    }

    /**
     * PageAdapter uses this both to add the view and, in isViewFromObject, to match it. It must
     * therefore return the same instance on every call until release.
     */
    View getOrCreateView() {
        if (view == null) {
            view = createView();
        }
        if (keyReceiver == null) {
            keyReceiver = new KeyEventReceiver(this);
        }
        if (configReceiver == null) {
            configReceiver = new ConfigurationReceiver(this);
        }
        return view;
    }

    public ViewHost getHost() {
        return host;
    }

    public void ensureStack() {
        if (viewStack == null) {
            viewStack = new Stack();
        }
    }

    /**
     * Returns null rather than throwing on an empty or never-created stack; peekView does the same
     * without removing the entry.
     */
    public View popView() {
        if (null == viewStack || viewStack.isEmpty()) {
            return null;
        } else {
            return (View) viewStack.pop();
        }
    }

    public View peekView() {
        if (null == viewStack || viewStack.isEmpty()) {
            return null;
        } else {
            return (View) viewStack.peek();
        }
    }

    /**
     * Empties the stack but keeps it, unlike release, which also nulls it.
     */
    public void clearViewStack() {
        if (viewStack != null) {
            viewStack.clear();
        }
    }

}
