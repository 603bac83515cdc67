/*
 * Self-drawn text selection: while WebView's hidden shift flag is set, single-finger touches are
 * handled here instead of by WebView. A drag from idle spans a selection from the down point to
 * the finger, and a down on a handle starts dragging that handle. Lifting the finger commits the
 * range with moveSelection and shows the menu between the two ends. Selection ends are kept in
 * document coordinates (view coordinate equals document coordinate times scale), and onDraw places
 * the two handle drawables from them. dragState goes from idle to a drag state and then to
 * selected; resetSelection returns it, with all coordinates, to idle.
 */
package com.netease.pris.hd.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.netease.pris.hd.R;
import com.netease.pris.hd.touch.MotionEventWrapper;
import com.netease.pris.hd.widget.QuickActionMenu;

import java.lang.reflect.Method;

/**
 *
 * WebView文字选择实现类，自绘选择手柄
 *
 */
public class WebV8 extends WebAdapter {

    /** idle */
    static final int STATE_IDLE = 0;

    /**mStartX*/
    private int startX = -1;

    /**mStartY*/
    private int startY = -1;

    /**mEndX*/
    private int endX = -1;

    /**mEndY*/
    private int endY = -1;

    /** touchX */
    private float touchX = 0.0f;

    /** touchY */
    private float touchY = 0.0f;

    /**downX*/
    private float downX = 0.0f;

    /**mDownY*/
    private float downY = 0.0f;

    /**leftHandle*/
    private Drawable leftHandle;

    /**rightHandle*/
    private Drawable rightHandle;

    /** state */
    int dragState = STATE_IDLE;

    /** START */
    private static final int STATE_SELECTED = 1;

    /** DRAG_LEFT */
    private static final int STATE_DRAG_LEFT = 2;

    /**DRAG_RIGHT*/
    private static final int STATE_DRAG_RIGHT = 3;

    /**leftHandleBounds*/
    private Rect leftHandleBounds = new Rect();

    /**rigtHandleBounds*/
    private Rect rightHandleBounds = new Rect();

    /**touchSlopSquared*/
    private int touchSlopSquared;

    /**handleOffset*/
    private int handleOffset = 0;

    /**selectionGestureDetector*/
    private GestureDetector selectionGestureDetector;

    Context context;

    /**
     * WebV8构造函数
     *
     * @param context
     */
    public WebV8(Context context) {
        super(context);
        this.initView(context);
    }

    /**
     * WebV8构造函数
     *
     * @param context
     * @param attrs
     */
    public WebV8(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    /**
     * initView
     */
    private void initView(Context context) {
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Squared so that onTouchEvent can compare a squared distance without a square root.
        this.touchSlopSquared = touchSlop * touchSlop;
        this.handleOffset = (int) this.getResources().getDimension(
                R.dimen.offset);
        this.selectionGestureDetector = new GestureDetector(new WebV8GestureListener(this));
        this.context = context;
        // Blocks the inherited isSelectingText, which then always reports false for this class.
        this.setSelectionBlocked(true);
    }

    /**
     * drawHandles
     */
    private void drawHandles(Canvas canvas) {
        // Drawables are loaded on the first draw and then reused.
        if (leftHandle == null) {
            leftHandle = this.getContext().getResources()
                    .getDrawable(R.drawable.text_select_handle_left);
        }

        int startX = this.toViewCoord(this.startX);
        int startY = this.toViewCoord(this.startY);
        int endX = this.toViewCoord(this.endX);
        int endY = this.toViewCoord(this.endY);
        // The left handle sits three quarters of its width left of the start, and the right handle
        // a quarter of its width left of the end. With a 40 px wide drawable and ends at view x
        // 100 and 300, the handles start at 70 and 290.
        int leftPosX = startX - leftHandle.getIntrinsicWidth() * 3 / 4;
        // Keeps the left handle's top from rising above the visible top edge.
        int leftPosY = this.clampToScrollTop(startY);
        this.leftHandle.setBounds(leftPosX, leftPosY, leftPosX
                + leftHandle.getIntrinsicWidth(), leftPosY
                + leftHandle.getIntrinsicHeight());
        this.leftHandleBounds.setEmpty();
        // The drawn bounds are copied for the hit tests on ACTION_DOWN; they are in content
        // coordinates, as touchX and touchY are.
        this.leftHandleBounds.set(leftHandle.getBounds());

        if (this.rightHandle == null) {
            this.rightHandle = this.getContext().getResources()
                    .getDrawable(R.drawable.text_select_handle_right);
        }
        int rightPosX = endX - this.rightHandle.getIntrinsicWidth() / 4;
        int rightPosY = this.clampToScrollBottom(endY);
        this.rightHandle.setBounds(rightPosX, rightPosY, rightPosX
                        + this.rightHandle.getIntrinsicWidth(), rightPosY
                        + this.rightHandle.getIntrinsicHeight());
        this.rightHandleBounds.setEmpty();
        this.rightHandleBounds.set(this.rightHandle.getBounds());

        this.leftHandle.draw(canvas);
        this.rightHandle.draw(canvas);
        this.rightHandle.getBounds();
        this.leftHandle.getBounds();
    }

    /**
     * isBefore
     */
    private boolean isBefore(final int startX, final int startY,
                             final int endX, final int endY) {
        // On the same document line x decides; otherwise the end must be lower. So (10, 50) then
        // (5, 80) is before, and (10, 50) then (20, 50) is before too.
        return startY == endY ? startX < endX : endY > startY;
    }

    /**
     * toDocumentX
     */
    private int toDocumentX(int viewX) {
        // Divides by the zoom scale and rounds: at scale 1.5, view x 300 is document x 200.
        return Math.round(viewX * (1.0f / this.getScale()));
    }

    /**
     * toDocumentY
     */
    private int toDocumentY(int viewY) {
        // Removes the title bar height before scaling: view y 330 with a 30 px title at scale 1.5
        // gives 200.
        return this.toDocumentX(viewY - this.readTitleHeight());
    }

    /**
     * clampToScrollTop
     */
    private int clampToScrollTop(int y) {
        return y < this.getScrollY() ? this.getScrollY() : y;
    }

    /**
     * clampToScrollBottom
     */
    private int clampToScrollBottom(int bottomY) {
        // The lowest top for the right handle that still leaves its full height inside the
        // viewport.
        int visibleBottom = this.getScrollY() + this.getHeight()
                - this.rightHandle.getIntrinsicHeight();
        return bottomY > visibleBottom ? visibleBottom : bottomY;
    }

    /**
     * 有文字是否被选中
     *
     * @return
     */
    private boolean hasSelection() {
        return this.startX != -1 || this.startY != -1 || this.endX != -1
                || this.endY != -1;
    }

    @Override
    public void onSelectionChanged() {
        this.emulateShiftHeld();
        // Rebuilds the menu after emulateShiftHeld so that the WebMenuCallback can refill it.
        this.showSelectionMenu();
    }

    @Override
    public void onShowMenu(QuickActionMenu menu) {
        super.onShowMenu(menu);
        // Places the menu from the anchor saved on the last ACTION_UP: x midpoint, top y and
        // bottom y.
        menu.showMenuWithOffset(this, this.cursorLocation[0],
                this.cursorLocation[1], this.cursorLocation[2], 0);
    }

    /**
     * toViewCoord
     */
    int toViewCoord(int docCoord) {
        // Multiplies by scale and rounds: document 200 at scale 1.5 is view 300.
        return Math.round(docCoord * this.getScale());
    }

    @Override
    public void onSelectionCommit() {
        // Copies first, then resets the selection state and the menu.
        this.copyText();
        this.resetSelection();
    }

    protected int readTitleHeight() {
        int result = 0;
        Method m = null;
        try {
            // m is local, so the hidden getTitleHeight lookup runs on every call; the result is 0
            // if the lookup or call fails.
            if (m == null) {
                m = WebView.class.getDeclaredMethod("getTitleHeight");
                m.setAccessible(true);
            }
            result = (Integer) m.invoke(this);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * hasValidHandles
     *
     * @return
     */
    public boolean hasValidHandles() {
        // resetSelection zeroes the down point, so the handles are valid only after a down in
        // selection mode that is not at content x 0 or y 0.
        return this.downX != 0.0f && this.downY != 0.0f;
    }

    @Override
    public boolean isSelectionExtended() {
        return this.isShiftPressed();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any selection is dropped on a configuration change such as rotation.
        this.resetSelection();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Handles are drawn only in selection mode, after a down has been recorded.
        if (this.isShiftPressed() && this.hasValidHandles()) {
            drawHandles(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The selection gesture detector sees every event first, whatever this method returns.
        this.selectionGestureDetector.onTouchEvent(event);
        MotionEventWrapper ev = MotionEventWrapper.obtain(event);
        final boolean shiftPressed = this.isShiftPressed();
        // Events with more than one pointer skip selection handling and go to the parent.
        if (ev.getPointerCount() != 1) {
            return super.onTouchEvent(event);
        }
        // Content coordinates: the view-relative position plus the current scroll.
        this.touchX = ev.getX() + this.getScrollX();
        this.touchY = ev.getY() + this.getScrollY();
        final float deltaX = this.touchX - this.downX;
        final float deltaY = this.touchY - this.downY;
        final int deltaXInt = (int) deltaX;
        final int deltaYInt = (int) deltaY;
        if (shiftPressed) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = this.touchX;
                    this.downY = this.touchY;
                    // A down outside both handles leaves dragState unchanged, so after a selection
                    // is committed a plain drag does not start a new one.
                    if (this.leftHandleBounds.contains((int) this.touchX,
                            (int) this.touchY)) {
                        this.dragState = STATE_DRAG_LEFT;
                    } else if (this.rightHandleBounds.contains(
                            (int) this.touchX, (int) this.touchY)) {
                        this.dragState = STATE_DRAG_RIGHT;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Idle or either drag state commits; a repeated up in the selected state only
                    // consumes the event.
                    if (this.dragState == STATE_IDLE
                            || this.dragState == STATE_DRAG_LEFT
                            || this.dragState == STATE_DRAG_RIGHT) {
                        this.moveSelection(this.startX, this.startY,
                                this.endX, this.endY);
                        this.invalidate();
                        this.dragState = STATE_SELECTED;

                        int[] windowCoords = new int[2];
                        this.getLocationInWindow(windowCoords);
                        final int screenStartX = this.toViewCoord(this.startX);
                        final int screenStartY = this.toViewCoord(this.startY);
                        final int screenEndX = this.toViewCoord(this.endX);
                        final int screenEndY = this.toViewCoord(this.endY);
                        // The menu anchor has a view-relative x, a top y above the start, and a
                        // bottom y below the end in window space. With scale 1, start (100, 400),
                        // end (300, 500), scroll (0, 300), offset 20 and the view at window y 50,
                        // x is 200, topY is 80 and bottomY is 270.
                        final int x = (screenStartX + screenEndX) / 2
                                - this.getScrollX();
                        final int topY = screenStartY - this.getScrollY()
                                - this.handleOffset;
                        final int bottomY = windowCoords[1] + screenEndY
                                - this.getScrollY() + this.handleOffset;
                        this.cursorLocation[0] = x;
                        this.cursorLocation[1] = topY;
                        this.cursorLocation[2] = bottomY;
                        this.selectionMenu.showMenuWithOffset(this, x,
                                topY, bottomY, 0);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Moves within the touch slop are ignored. With a slop of 8, a delta of (5, 6)
                    // squares to 61 and does nothing, while (6, 6) gives 72 and proceeds.
                    if (deltaXInt * deltaXInt + deltaYInt * deltaYInt > this.touchSlopSquared) {
                        if (this.dragState == STATE_IDLE) {
                            final int downDocX = this.toDocumentX((int) this.downX);
                            final int downDocY = this.toDocumentY((int) this.downY);
                            final int touchDocX = this.toDocumentX((int) this.touchX);
                            final int touchDocY = this.toDocumentY((int) this.touchY);
                            // Orders the down point and the finger so that start always comes
                            // before end in document order.
                            if (this.isBefore(downDocX, downDocY, touchDocX,
                                    touchDocY)) {
                                this.startX = downDocX;
                                this.startY = downDocY;
                                this.endX = touchDocX;
                                this.endY = touchDocY;
                            } else {
                                this.startX = touchDocX;
                                this.startY = touchDocY;
                                this.endX = downDocX;
                                this.endY = downDocY;
                            }
                            this.moveSelection(this.startX, this.startY,
                                    this.endX, this.endY);
                            this.invalidate();
                        } else if (this.dragState == STATE_DRAG_LEFT) {
                            final int touchDocX = this.toDocumentX((int) this.touchX);
                            // Half the handle height is subtracted so that a finger on the
                            // handle's middle maps to its top edge, which sits at the selection
                            // point.
                            final int touchDocY = this.toDocumentY((int) this.touchY
                                    - (this.leftHandle.getIntrinsicHeight() / 2));
                            // Dragging the left handle past the end swaps the ends and switches to
                            // DRAG_RIGHT, so the same finger keeps moving what is now the right
                            // end.
                            if (this.isBefore(this.endX, this.endY,
                                    touchDocX, touchDocY)) {
                                this.startX = this.endX;
                                this.startY = this.endY;
                                this.endX = touchDocX;
                                this.endY = touchDocY;
                                this.moveSelection(this.startX, this.startY,
                                        this.endX, this.endY);
                                this.dragState = STATE_DRAG_RIGHT;
                            } else {
                                this.startX = touchDocX;
                                this.startY = touchDocY;
                                this.moveSelection(this.startX, this.startY,
                                        this.endX, this.endY);
                            }
                            this.invalidate();
                        } else if (this.dragState == STATE_DRAG_RIGHT) {
                            final int touchDocX = this.toDocumentX((int) this.touchX);
                            final int touchDocY = this.toDocumentY((int) this.touchY
                                    - (this.rightHandle.getIntrinsicHeight() / 2));
                            // Mirror of the left case: crossing before the start makes the old
                            // start the end and switches to DRAG_LEFT.
                            if (this.isBefore(this.startX, this.startY,
                                    touchDocX, touchDocY)) {
                                this.endX = touchDocX;
                                this.endY = touchDocY;
                                this.moveSelection(this.startX, this.startY,
                                        this.endX, this.endY);
                            } else {
                                this.endX = this.startX;
                                this.endY = this.startY;
                                this.startX = touchDocX;
                                this.startY = touchDocY;
                                this.dragState = STATE_DRAG_LEFT;
                                this.moveSelection(this.startX, this.startY,
                                        this.endX, this.endY);
                            }
                            this.invalidate();
                        }
                    }
                    return true;
            }
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            }
        }
        // Reached outside selection mode, or inside it for actions other than down, up, cancel and
        // move.
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // While the handles and the menu are up, the parent is always told that the window has
        // focus.
        super.onWindowFocusChanged((this.isShiftPressed()
                && this.hasValidHandles() && this.selectionMenu != null)
                ? true
                : hasWindowFocus);
    }

    @Override
    public void resetSelection() {
        super.resetSelection();
        // Zeroing the down point also stops onDraw from drawing handles; -1 marks the ends as
        // unset.
        this.downX = 0.0f;
        this.downY = 0.0f;
        this.startX = -1;
        this.startY = -1;
        this.endX = -1;
        this.endY = -1;
        this.dragState = STATE_IDLE;
    }
}
