/*
 * Manages a popup by adding its own view straight through the WindowManager, either as a drop-down
 * tied to an anchor view or at a fixed spot in a parent's window. A show call builds window params
 * from the base size and the flag, animation and input settings. It wraps the content in a
 * PopupViewContainer when a background is set, positions the view and adds it. While the popup is
 * anchored, a PopupScrollListener on the anchor's view tree re-runs positionRelativeTo so the
 * popup follows scrolling. Later update calls edit the live params and call updateViewLayout only
 * when a value changed or the update is forced; dismiss removes the view and notifies the
 * listener.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.pris.hd.R;

import java.lang.ref.WeakReference;

public class CustomPopupWindow {
    /**
     * Size copied into the window params at each show. updatePositionAndSize overwrites it with
     * any size it receives other than -1.
     */
    private int baseWidth;
    private int baseHeight;
    private Drawable background;
    View contentView;
    private Drawable aboveBackground;
    private Drawable belowBackground;
    /**
     * Weak, so the popup does not keep the anchor alive. It is null whenever the popup is not
     * anchored.
     */
    WeakReference anchorRef;
    private OnPopupDismissedListener dismissListener;
    private int inputMethodMode;
    private boolean touchable;
    private boolean outsideTouchable;
    private boolean clippingEnabled;
    private boolean focusable;
    /**
     * Which side of the anchor the popup sits on. It is package-private because PopupViewContainer
     * reads it for its drawable state and PopupScrollListener writes it.
     */
    boolean aboveAnchor;
    private boolean ignoreCheekPress;
    private int animationStyle;
    private Context context;
    private WindowManager windowManager;
    /**
     * Guards the show methods against a second show, and the update methods against a popup that
     * has no window view.
     */
    private boolean showing;
    private int softInputMode;

    /**
     * The view actually added to the window: a PopupViewContainer around contentView when a
     * background is set, otherwise contentView itself. It is null after dismiss.
     */
    View popupView;
    View.OnTouchListener touchListener;
    /**
     * True for drop-downs and false for showAtLocation. computeAnimationStyle uses it to pick an
     * automatic animation.
     */
    private boolean popupAtAnchor;
    /**
     * Offsets stored by attachToAnchor and reused by scroll repositioning and by
     * showAsDropDownFixed.
     */
    int anchorXOffset;
    int anchorYOffset;

    /**
     * screenLocation and locationInWindow are scratch arrays reused for anchor coordinates. Each
     * call that uses them overwrites them, so positioning allocates no arrays per call.
     */
    private int screenLocation[];
    private Rect paddingRect;
    /**
     * Only negative values (layout constants such as MATCH_PARENT or WRAP_CONTENT) take effect.
     * They then replace the base size in applyRequestedSize and in updatePositionAndSize.
     */
    private int requestedWidth;
    private int requestedHeight;
    private int currentWidth;
    private int currentHeight;
    /**
     * savedWidth and savedHeight hold the size that positionRelativeTo tests against the display
     * frame. preparePopupView sets them from the params, and updateFromAnchor can replace them.
     */
    private int savedWidth;
    private int locationInWindow[];
    private ViewTreeObserver.OnScrollChangedListener scrollCallback;
    /**
     * Input-method modes for setInputMethodMode; applyFlags turns them into window flags together
     * with focusable.
     */
    public static final int INPUT_METHOD_FROM_FOCUSABLE = 0;
    public static final int INPUT_METHOD_NEEDED = 1;
    public static final int INPUT_METHOD_NOT_NEEDED = 2;
    /**
     * Merged into the container's drawable state while the popup is above its anchor, so a
     * state-list background can draw differently.
     */
    static final int ABOVE_ANCHOR_STATE[] = {
        android.R.attr.state_above_anchor
    };
    private int savedHeight;

    /**
     * Re-anchors a popup that is already showing. updateLocation uses the passed offsets;
     * otherwise the stored anchor offsets apply. With updateDimension, -1 for a dimension reuses
     * the saved size and any other value replaces it.
     */
    private void updateFromAnchor(View anchor, boolean updateLocation, int xOffset, int yOffset, boolean updateDimension, int width, int height) {
        // Only a popup that is showing can be moved; otherwise the call has no effect.
        if (!isShowing() || contentView == null) {
            return;
        }

        WeakReference anchorRef = this.anchorRef;
        // Re-attach when there is no anchor, the anchor object changed or was collected, or
        // updateLocation brings offsets that differ from the stored ones. For example, stored
        // offsets (0,0) and a call with (10,5) re-register the scroll listener with the new
        // offsets.
        final boolean needsReposition = anchorRef == null || anchorRef.get() != anchor || (updateLocation && (anchorXOffset != xOffset || anchorYOffset != yOffset));
        if (needsReposition) {
            attachToAnchor(anchor, xOffset, yOffset);
        }

        // The live params of the window view. positionRelativeTo writes x, y and gravity straight
        // into this object.
        final WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupView.getLayoutParams();

        if (updateDimension) {
            // -1 means keep the saved size. For example, width -1 with savedWidth 400 gives 400,
            // while width 300 makes 300 the new saved width.
            if (width == -1) {
                width = savedWidth;
            } else
            {
                savedWidth = width;
            }

            if (height == -1) {
                height = savedHeight;
            } else {
                savedHeight = height;
            }
        }

        boolean aboveAnchor;

        // Without updateLocation, the stored anchor offsets apply.
        if (updateLocation) {
            aboveAnchor = positionRelativeTo(anchor, p, xOffset, yOffset);
        } else {
            aboveAnchor = positionRelativeTo(anchor, p, anchorXOffset, anchorYOffset);
        }

        // The background is refreshed only when the popup switched sides.
        if (aboveAnchor != this.aboveAnchor) {
            this.aboveAnchor = aboveAnchor;
            updateAnchorBackground();
        }

        // Forced because positionRelativeTo already wrote the new x and y into p. Without forcing,
        // updatePositionAndSize would compare p with itself, see no difference and skip the
        // relayout.
        updatePositionAndSize(p.x, p.y, width, height, true);
    }

    /**
     * With a separate above-anchor drawable, the container's background is swapped by side.
     * Otherwise refreshDrawableState makes PopupViewContainer rebuild its state, adding
     * state_above_anchor when aboveAnchor is true. Nothing happens without a background, because
     * then no container exists.
     */
    private void updateAnchorBackground() {
        if (background != null) {
            if (aboveBackground != null) {
                if (aboveAnchor) {
                    popupView.setBackgroundDrawable(aboveBackground);
                } else {
                    popupView.setBackgroundDrawable(belowBackground);
                }
            } else
                popupView.refreshDrawableState();
        }
    }

    public void setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
    }

    /**
     * Decides which view goes into the window and records the size used for positioning. The show
     * methods call it after creating the params and before positioning or adding the view; it
     * throws IllegalStateException when content, context or WindowManager is missing.
     */
    private void preparePopupView(WindowManager.LayoutParams p) {
        if (contentView == null || context == null || windowManager == null) {
            throw new IllegalStateException("You must specify a valid content view by calling setContentView() before attempting to show the popup.");
        }
        if (background != null) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // The content fills the container's height unless its own layout params ask for
            // WRAP_CONTENT. That setting is kept, so the popup can shrink to the content.
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (layoutParams != null && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // when a background is available, we embed the content view
            // within another view that owns the background drawable
            PopupViewContainer popupViewContainer = new PopupViewContainer(this, context);
            FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            popupViewContainer.setBackgroundDrawable(background);
            popupViewContainer.addView(contentView, listParams);
            popupView = popupViewContainer;
        } else {
            popupView = contentView;
        }

        // We need to know the size of the content so we can properly position it
        // within the popup or if the popup goes offscreen
        savedWidth = p.width;
        savedHeight = p.height;
    }

    public int getMaxAvailableHeight(View anchor) {
        return getAvailableHeight(anchor, 0);
    }

    public int getAvailableHeight(View anchor, int offset) {
        return getAvailableHeight(anchor, offset, false);
    }

    /**
     * Returns the larger of the space below and above the anchor, minus the background's vertical
     * padding. Example: a visible frame from 50 to 1200, an anchor at screen y 400 with height
     * 100, and offset 0. Below is 1200 - 500 = 700 and above is 400 - 50 = 350, so the result is
     * 700, or 680 with 10 px padding at top and bottom. A positive offset takes space from below
     * and adds it above.
     */
    public int getAvailableHeight(View anchor, int offset, boolean ignoreBottomDecorations) {
        final Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);

        final int[] anchorPos = locationInWindow;
        anchor.getLocationOnScreen(anchorPos);

        int bottomEdge = displayFrame.bottom;
        // Uses the full display height instead of the visible frame's bottom, so space under
        // bottom system decorations counts.
        if (ignoreBottomDecorations) {
            Resources res = anchor.getContext().getResources();
            bottomEdge = res.getDisplayMetrics().heightPixels;
        }
        final int distanceToBottom = bottomEdge - (anchorPos[1] + anchor.getHeight()) - offset;
        final int distanceToTop = anchorPos[1] - displayFrame.top + offset;
        int returnedHeight = Math.max(distanceToBottom, distanceToTop);

        if (background != null) {
            background.getPadding(paddingRect);
            returnedHeight -= paddingRect.top + paddingRect.bottom;
        }

        return returnedHeight;
    }

    /**
     * An explicit style other than -1 wins. Anchored popups otherwise get an animation resource
     * chosen by side, and location popups get 0.
     */
    private int computeAnimationStyle() {
        if (animationStyle != -1) {
            return animationStyle;
        } else if (popupAtAnchor) {
            return aboveAnchor ? R.anim.popu_bottom_to_top : R.anim.popu_top_to_bottom;
        }

        return 0;
    }

    /**
     * Builds fresh params for one show. The base size becomes the current size, the pixel format
     * follows the background's opacity (translucent without a background), and flags come from
     * applyFlags on an empty set.
     */
    private WindowManager.LayoutParams createLayoutParams(IBinder token) {
        final WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.gravity = Gravity.LEFT | Gravity.TOP;

        currentWidth = baseWidth;
        currentHeight = baseHeight;
        p.width = currentWidth;
        p.height = currentHeight;
        if (background != null) {
            p.format = background.getOpacity();
        } else {
            p.format = PixelFormat.TRANSLUCENT;
        }
        p.flags = applyFlags(p.flags);
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        p.softInputMode = softInputMode;
        p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));
        return p;
    }

    /**
     * Places p below the anchor and returns whether the popup had to go above instead. The default
     * position is the anchor's window x plus xOffset, and its bottom edge plus yOffset. Only when
     * the saved size would pass the visible frame's bottom or the root view's right edge does it
     * bring a popup-sized rectangle on screen, re-read positions and pick the side with more room.
     */
    boolean positionRelativeTo(View anchor, WindowManager.LayoutParams p, int xOffset, int yOffset) {
        boolean aboveAnchor = false;
        final int anchorHeight = anchor.getMeasuredHeight();

        // Compute the position of the anchor relative to the window.
        final int[] anchorPos = locationInWindow;
        anchor.getLocationInWindow(anchorPos);

        p.x = anchorPos[0] + xOffset;
        p.y = anchorPos[1] + anchorHeight + yOffset;
        p.gravity = Gravity.LEFT | Gravity.TOP;

        anchor.getLocationOnScreen(screenLocation);
        final Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        View rootView = anchor.getRootView();
        if (p.y + savedHeight > displayFrame.bottom || (p.x + savedWidth - rootView.getWidth() > 0)) {
            int scrollX = anchor.getScrollX();
            int scrollY = anchor.getScrollY();
            Rect rect = new Rect(scrollX, scrollY, savedWidth + scrollX, savedHeight + scrollY + anchor.getMeasuredHeight());

            // requestRectangleOnScreen may scroll the anchor's parents, so the anchor's location
            // is read again before it is used.
            anchor.requestRectangleOnScreen(rect, true);
            anchor.getLocationInWindow(anchorPos);

            p.x = anchorPos[0] + xOffset;
            p.y = anchorPos[1] + anchorHeight + yOffset;
            anchor.getLocationOnScreen(screenLocation);

            int distanceToBottom = displayFrame.bottom - screenLocation[1] - anchorHeight - yOffset;
            int distanceToTop = screenLocation[1] - yOffset - displayFrame.top;

            // Goes above when there is less room below. Example: frame 50..1200, an anchor at
            // screen y 900 that is 100 high, offset 0. Below is 200 and above is 850, so the popup
            // goes above.
            aboveAnchor = (distanceToBottom < distanceToTop) ? true : false;

            if (aboveAnchor) {
                // Above the anchor, y counts up from the window's bottom edge. With root height
                // 1000 and the anchor's top at window y 700, y is 300, which puts the popup's
                // bottom on the anchor's top.
                p.gravity = Gravity.LEFT | Gravity.BOTTOM;
                p.y = rootView.getHeight() - anchorPos[1] + yOffset;
            } else {
                p.y = anchorPos[1] + anchorHeight + yOffset;
            }
        }
        // Added on every path, including the default below-anchor placement.
        p.gravity |= Gravity.DISPLAY_CLIP_VERTICAL;
        return aboveAnchor;
    }

    /**
     * The package name is set on the params before the view is handed to the WindowManager.
     */
    private void addPopupToWindow(WindowManager.LayoutParams p) {
        p.packageName = context.getPackageName();
        windowManager.addView(popupView, p);
    }

    /**
     * Drops the previous anchor's scroll listener first, then registers on the new anchor's tree.
     * It also stores the offsets that scroll repositioning reuses.
     */
    private void attachToAnchor(View anchor, int xOffset, int yOffset) {
        detachFromAnchor();
        anchorRef = new WeakReference (anchor);
        ViewTreeObserver vto = anchor.getViewTreeObserver();
        if (vto != null) {
            vto.addOnScrollChangedListener(scrollCallback);
        }
        anchorXOffset = xOffset;
        anchorYOffset = yOffset;
    }

    private int applyFlags(int flags) {

        // Every flag this method controls is cleared first, so the result depends only on the
        // current settings. Flags outside this set pass through unchanged.
        flags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        if (ignoreCheekPress) {
            flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        // FLAG_ALT_FOCUSABLE_IM inverts IME focusability: set for unfocusable INPUT_METHOD_NEEDED and
        // focusable INPUT_METHOD_NOT_NEEDED popups.
        if (!focusable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (inputMethodMode == INPUT_METHOD_NEEDED) {
                flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
        } else if (inputMethodMode == INPUT_METHOD_NOT_NEEDED) {
            flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        if (!touchable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        if (outsideTouchable) {
            flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }

        // With clipping disabled, the window may extend beyond the screen edges.
        if (!clippingEnabled) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        return flags;
    }


    /**
     * Has no content view, so no context or WindowManager exists until setContentView is called
     * with a view.
     */
    public CustomPopupWindow() {
        this((View) null, 0, 0);
    }

    /**
     * Sets the same defaults as the main constructor; content, context and size come from later
     * setters.
     */
    public CustomPopupWindow(Context context, AttributeSet attributeSet, int defaultStyle) {
        inputMethodMode = INPUT_METHOD_FROM_FOCUSABLE;
        touchable = true;
        outsideTouchable = false;
        clippingEnabled = true;
        locationInWindow = new int[2];
        screenLocation = new int[2];
        paddingRect = new Rect();
        ignoreCheekPress = false;
        animationStyle = -1;

        scrollCallback = new PopupScrollListener(this);
    }


    public CustomPopupWindow(int width, int height) {
        this(null, width, height);
    }

    public CustomPopupWindow(View contentView) {
        this(contentView, 0, 0);
    }

    public CustomPopupWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    /**
     * Defaults: the input mode follows focusability, the popup is touchable, outside touches are
     * not watched, the window is clipped to the screen, and animation style -1 means an automatic
     * choice. Context and WindowManager come from the content view when one is given.
     */
    public CustomPopupWindow(View contentView, int width, int height, boolean focusable) {
        inputMethodMode = INPUT_METHOD_FROM_FOCUSABLE;
        touchable = true;
        outsideTouchable = false;
        clippingEnabled = true;
        locationInWindow = new int[2];
        screenLocation = new int[2];
        paddingRect = new Rect();
        ignoreCheekPress = false;
        animationStyle = -1;

        scrollCallback = new PopupScrollListener(this);

        if (contentView != null) {
            context = contentView.getContext();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        setContentView(contentView);
        setBaseWidth(width);
        setBaseHeight(height);
        setFocusable(focusable);
    }



    /**
     * One-way: nothing here clears the flag again.
     */
    public void setIgnoreCheekPress() {
        this.ignoreCheekPress = true;
    }

    /**
     * Only negative sizes matter. Positive values are stored, but the sizing code never applies
     * them.
     */
    public void setRequestedSize(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
    }


    /**
     * Copied into the params only by createLayoutParams, so it affects the next show, not a popup
     * already showing.
     */
    public void setSoftInputMode(int mode) {
        softInputMode = mode;
    }

    public int getSoftInputMode() {
        return softInputMode;
    }

    /**
     * PopupViewContainer consults this listener before normal dispatch, and the container exists
     * only when a background is set. Returning true from the listener consumes the touch.
     */
    public void setTouchListener(View.OnTouchListener onTouchListener) {
        touchListener = onTouchListener;
    }

    public int getAnimationStyle() {
        return animationStyle;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * -1 restores the automatic choice. A showing popup picks up the value only at its next update
     * or refreshLayout.
     */
    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Ignored while showing. The first non-null content view supplies the context and
     * WindowManager, and later content views do not replace them.
     */
    public void setContentView(View contentView) {
        if (isShowing()) {
            return;
        }

        this.contentView = contentView;

        if (context == null && this.contentView != null) {
            context = this.contentView.getContext();
        }

        if (windowManager == null && this.contentView != null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public boolean isTouchable() {
        return touchable;
    }

    /**
     * Flag-related setters such as this one reach a showing popup only through refreshLayout or an
     * update call, where applyFlags runs again.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isOutsideTouchable() {
        return outsideTouchable;
    }

    public void setClippingEnabled(boolean clippingEnabled) {
        this.clippingEnabled = clippingEnabled;
    }

    public boolean isClippingEnabled() {
        return clippingEnabled;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
    }

    /**
     * Read at show time to decide whether the content is wrapped in a PopupViewContainer, so a
     * change affects the next show.
     */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setDismissListener(OnPopupDismissedListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isAboveAnchor() {
        return aboveAnchor;
    }

    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    /**
     * Ignored while showing or without content. The order matters: preparePopupView sets the saved
     * size that positionRelativeTo tests, and the animation is chosen only after positioning
     * because the side decides it.
     */
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        if (isShowing() || contentView == null)
            return;

        attachToAnchor(anchor, xOffset, yOffset);
        showing = true;
        popupAtAnchor = true;
        final WindowManager.LayoutParams p = createLayoutParams(anchor.getWindowToken());
        preparePopupView(p);

        aboveAnchor = positionRelativeTo(anchor, p, xOffset, yOffset);
        updateAnchorBackground();

        // Applied after positioning, so positioning tested the base size rather than a negative
        // requested size.
        applyRequestedSize(p);

        p.windowAnimations = computeAnimationStyle();

        addPopupToWindow(p);
    }

    /**
     * Acts only on a popup already showing. It keeps the stored offsets and sets a new size, where
     * -1 keeps the saved one.
     */
    public void showAsDropDownFixed(View anchor, int width, int height) {
        updateFromAnchor(anchor, false, 0, 0, true, width, height);
    }

    /**
     * Acts only on a popup already showing, moving it to new offsets from the anchor and setting a
     * new size.
     */
    public void showAsDropDownAligned(View anchor, int xOffset, int yOffset, int width, int height) {
        updateFromAnchor(anchor, true, xOffset, yOffset, true, width, height);
    }

    /**
     * applyFlags turns this into window flags at the next show, update or refreshLayout.
     */
    public void setInputMethodMode(int mode) {
        inputMethodMode = mode;
    }

    /**
     * Ignored while showing or without content. Any anchor is released first, so anchor scrolling
     * no longer moves this popup. NO_GRAVITY is replaced by top-left, and x and y are offsets for
     * that gravity.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (isShowing() || contentView == null)
            return;

        detachFromAnchor();
        showing = true;
        popupAtAnchor = false;

        final WindowManager.LayoutParams p = createLayoutParams(parent.getWindowToken());
        p.windowAnimations = computeAnimationStyle();
        preparePopupView(p);
        p.gravity = gravity != Gravity.NO_GRAVITY ? gravity : Gravity.TOP | Gravity.LEFT;
        p.x = x;
        p.y = y;

        applyRequestedSize(p);
        addPopupToWindow(p);
    }

    /** A negative requested size (MATCH_PARENT, WRAP_CONTENT) overrides the base size. */
    private void applyRequestedSize(WindowManager.LayoutParams p) {
        if(requestedHeight < 0){
            p.height = requestedHeight;
            currentHeight = requestedHeight;
        }

        if (requestedWidth < 0) {
            p.width = requestedWidth;
            currentWidth = requestedWidth;
        }
    }

    /**
     * Does nothing unless the popup is showing with a window view. After removal the content is
     * taken out of the container, because a view can have only one parent and the same content
     * view must be wrappable again on the next show. The listener runs last, once showing is
     * false.
     */
    public void dismiss() {
        if (isShowing() && popupView != null) {
            detachFromAnchor();
            windowManager.removeView(popupView);

            if (popupView != contentView && popupView instanceof ViewGroup) {
                ((ViewGroup) popupView).removeView(contentView);
            }
            popupView = null;

            showing = false;
            if (dismissListener != null) {
                dismissListener.onPopupDismissed();
            }
        }
    }

    public int getInputMethodMode() {
        return inputMethodMode;
    }

    private void detachFromAnchor() {
        // If the anchor is still alive, its scroll listener is removed; the reference is cleared
        // either way.
        View anchor = anchorRef != null ? (View) anchorRef.get() : null;
        if (anchor != null) {
            ViewTreeObserver vto = anchor.getViewTreeObserver();
            vto.removeOnScrollChangedListener(scrollCallback);
        }
        anchorRef = null;
    }

    /**
     * Keeps the current position and changes only the size. It reads the live params first, so it
     * must be called while the popup is showing.
     */
    public void update(int width, int height) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupView.getLayoutParams();
        updatePositionAndSize(p.x, p.y, width, height, false);
    }

    /**
     * Moves and resizes without forcing; a size of -1 keeps the current one.
     */
    public void updatePosition(int x, int y, int width, int height) {
        updatePositionAndSize(x, y, width, height, false);
    }

    /**
     * Sizes other than -1 become the new base size even when the popup is not showing, so the next
     * show uses them. A negative requested size still wins over the given one. For example, with
     * requestedWidth WRAP_CONTENT and width 300, the base width becomes 300 but the window keeps
     * WRAP_CONTENT.
     */
    public void updatePositionAndSize(int x, int y, int width, int height, boolean forceUpdate) {
        if (width != -1) {
            currentWidth = width;
            setBaseWidth(width);
        }
        if (height != -1) {
            currentHeight = height;
            setBaseHeight(height);
        }

        // Without a showing window there are no live params to change.
        if (!isShowing() || contentView == null)
            return;

        WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupView.getLayoutParams();
        boolean update = forceUpdate;

        int finalWidth = requestedWidth < 0 ? requestedWidth : currentWidth;
        if (width != -1 && p.width != finalWidth) {
            currentWidth = finalWidth;
            p.width = finalWidth;
            update = true;
        }

        int finalHeight = (requestedHeight < 0) ? requestedHeight : currentHeight;
        if (height != -1 && p.height != finalHeight) {
            currentHeight = finalHeight;
            p.height = finalHeight;
            update = true;
        }

        // Position, animation and flags are compared with the live params, so updateViewLayout
        // runs only when something differs or the caller forced it.
        if (p.x != x) {
            p.x = x;
            update = true;
        }
        if (p.y != y) {
            p.y = y;
            update = true;
        }

        int newAnim = computeAnimationStyle();
        if (newAnim != p.windowAnimations) {
            p.windowAnimations = newAnim;
            update = true;
        }

        int newFlags = applyFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }

        if (update) {
            windowManager.updateViewLayout(popupView, p);
        }
    }

    /**
     * Re-applies only animation and flags, for settings changed while showing, without moving or
     * resizing the window.
     */
    public void refreshLayout() {
        if (!isShowing() || contentView == null)
            return;
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupView.getLayoutParams();
        boolean update = false;

        int newAnim = computeAnimationStyle();
        if (newAnim != p.windowAnimations) {
            p.windowAnimations = newAnim;
            update = true;
        }

        int newFlags = applyFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }

        if (update) {
            windowManager.updateViewLayout(popupView, p);
        }
    }

    /**
     * Holds the content view with the background: shows the above-anchor state, and dismisses the
     * popup on the back key or a touch outside it; touches go to the owner's touch listener first.
     */
    static class PopupViewContainer extends FrameLayout {
        final CustomPopupWindow owner;

        PopupViewContainer(CustomPopupWindow owner, Context context) {
            super(context);
            this.owner = owner;
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            // Reserves one extra state slot and merges state_above_anchor into it while the popup
            // is above its anchor.
            if (owner.aboveAnchor) {
                int[] state = super.onCreateDrawableState(extraSpace + 1);
                View.mergeDrawableStates(state, ABOVE_ANCHOR_STATE);
                return state;
            }
            return super.onCreateDrawableState(extraSpace);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The back key is consumed on both down and up. It dismisses only on an up that was
            // not canceled.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    owner.dismiss();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // The owner's listener sees each touch first and can consume it before the children
            // get it.
            if (owner.touchListener != null && owner.touchListener.onTouch(this, event)) {
                return true;
            }
            return super.dispatchTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A down outside the container's bounds, for example x = -5 or x = width, dismisses
            // the popup, as does an ACTION_OUTSIDE event. ACTION_OUTSIDE arrives only when
            // outsideTouchable adds FLAG_WATCH_OUTSIDE_TOUCH.
            if ((event.getAction() == MotionEvent.ACTION_DOWN
                    && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()))
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                owner.dismiss();
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
