package com.netease.pris.hd.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.netease.pris.hd.touch.MotionEventWrapper;

/**
 * 滑动方向：
 * 上一屏：左->右
 * 下一屏：右->左
 */
public class ScanGallery extends MyAbsSpinner {

    static final byte DIR_NONE = 0;
    static final byte DIR_LEFT = -1;
    static final byte DIR_RIGHT = 1;

    private GestureDetector gestureDetector;
    private Context context;

    /**
     * 延迟时间
     */
    private static final int RESET_DELAY_MS = 250;
    /**
     * 横向滑动方向
     */
    byte flingDirection = DIR_NONE;

    /**
     * Default scroll duration; only a positive style value replaces it.
     */
    int duration = 400;
    View pressedView;
    private float unselectedAlpha;

    private int gravity;

    private int spacing = 0;

    /**
     * 滚动停靠的目标中心位置
     */
    private int anchor = -1;
    /**
     * Adapter position under the last down event; negative when the touch missed every item.
     */
    int touchPosition;

    private float downX;
    private float downY;

    ScrollListener scrollListener;
    DoubleTapListener doubleTapListener;
    ScanGalleryInterceptor itemClickListener;
    private OnFlingListener scrollInterceptor;
    private OnScrollListener flingInterceptor;

    /**
     * 延迟运行，达到滑动效果
     */
    Runnable delayedScroll = new ScanGalleryResetTask(this);
    ScanGalleryScroller flinger = new ScanGalleryScroller(this);

    boolean smoothScroll = true;
    boolean downPending;
    boolean stopPending;//是否待停止
    boolean animating;//是否正在自动滚动

    /**
     * 是否始终点击(不论中心或边缘Item都会触发点击)
     */
    boolean clickAlways = true;
    /**
     * Set when a fill pass starts with no children at all.
     */
    boolean reachedEdge;

    private View selectedView;
    private boolean centerKeyDown;
    private boolean touchIntercepted = false;
    private GalleryContextMenuInfo contextMenuInfo;

    public ScanGallery(Context context) {
        this(context, null);
    }

    public ScanGallery(Context context, AttributeSet attrs) {
        this(context, attrs, com.netease.pris.hd.R.attr.galleryStyle);
    }

    public ScanGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        gestureDetector = new GestureDetector(new ScanGestureListener(this));

        // Attribute indices 0 to 3 are read as gravity, duration, spacing and unselected alpha.
        TypedArray a = context.obtainStyledAttributes(attrs, com.netease.pris.hd.R.styleable.ScanGallery, defStyle, 0);
        int index = a.getInt(0, -1);
        if (index >= 0) {
            setGravity(index);
        }

        // Zero or a missing value keeps the default of 400.
        int animationDuration = a.getInt(1, -1);
        if (animationDuration > 0) {
            setDuration(animationDuration);
        }

        setSpacing(a.getDimensionPixelOffset(2, 0));
        setUnselectedAlpha(a.getFloat(3, 0.5f));

        a.recycle();

        setChildrenDrawingCacheEnabled(false);//禁止绘制缓存
    }

    /**
     * Clears {@link #stopPending} and reports the pending stop, then redraws.
     */
    private void stopPendingScroll() {
        // Calls super directly because the override below does nothing while stopPending is set.
        if (stopPending) {
            stopPending = false;
            super.stopFling();
        }
        invalidate();
    }

    /**
     * Adds views leftward from the first child until the left padding or position 0. Each new view
     * ends at start: first child left 100, spacing 10 and width 80 give a view spanning 10 to 90.
     * With no children, only item 0 is placed, right-aligned to the content edge.
     */
    private void fillLeft() {
        int space = spacing;
        int edge = getPaddingLeft();

        View child = getChildAt(0);
        int start;
        int position;
        if (child != null) {
            position = firstPosition - 1;//左侧显示的第一个View的前一位
            start = child.getLeft() - space;
        } else {
            start = getRight() - getLeft() - getPaddingRight();
            position = 0;
            reachedEdge = true;
        }
        while (start > edge && position >= 0) {
            child = obtainView(position, position - selectedPosition, start, false);
            firstPosition = position;
            start = child.getLeft() - space;
            position--;
        }
    }

    /**
     * Adds views rightward from the last child until the right content edge or the last item. With
     * no children, only the last item is placed, at the left padding, and it becomes
     * firstPosition.
     */
    private void fillRight() {
        int space = spacing;
        int end = getRight() - getLeft() - getPaddingRight();
        int offset = getChildCount();
        int last = itemCount;
        View child = getChildAt(offset - 1);
        int position;
        int start;
        if (child != null) {
            // Child index i always holds adapter position firstPosition + i.
            position = firstPosition + offset;//右侧显示的最后一个View的后一位
            start = child.getRight() + space;
        } else {
            position = itemCount - 1;
            firstPosition = position;
            start = getPaddingLeft();
            reachedEdge = true;
        }
        while (start < end && position < last) {
            child = obtainView(position, position - selectedPosition, start, true);
            start = child.getRight() + space;
            position++;
        }
    }

    final void clearPressedState() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            view.setPressed(false);
        }
        setPressed(false);
    }

    private void updateSelection() {
        View cur = selectedView;
        // Null when the selected position is not laid out. The old view then keeps its selected
        // state and selectedView becomes null.
        View center = getChildAt(selectedPosition - firstPosition);
        selectedView = center;

        if (center != null) {
            center.setSelected(true);
            center.setFocusable(true);

            // Moves focus only if the gallery or one of its children already holds it.
            if (hasFocus()) {
                //View.requestFocus() attempts to give focus to a particular view and its ancestors.
                center.requestFocus();
            }

            if (cur != null && cur != center) {
                cur.setSelected(false);
                cur.setFocusable(false);
            }
        }
    }

    private int computeChildTop(View child, boolean firstLayout) {
        // On first layout the child is measured but not yet laid out, so measured sizes are used.
        int parentHeight = firstLayout ? getMeasuredHeight() : getHeight();
        int childHeight = firstLayout ? child.getMeasuredHeight() : child.getHeight();
        int childTop = 0;

        // Only exact values match, so TOP combined with a horizontal flag leaves childTop at 0.
        // CENTER_VERTICAL example: parent 200, padding 10 and 10, child 100 gives 10 + 80 / 2 =
        // 50.
        switch (gravity) {
            case Gravity.TOP:
                childTop = spinnerPadding.top;
                break;
            case Gravity.CENTER_VERTICAL:
                int availableSpace = parentHeight - spinnerPadding.bottom - spinnerPadding.top - childHeight;
                childTop = spinnerPadding.top + (availableSpace / 2);
                break;
            case Gravity.BOTTOM:
                childTop = parentHeight - spinnerPadding.bottom - childHeight;
                break;
        }

        return childTop;
    }

    private View obtainView(int position, int relativePosition, int x, boolean fromRight) {
        View child;
        boolean needsNewView = true;
        // Recycled views are keyed by position, so they are reused only while the data is
        // unchanged. Otherwise the adapter builds a new view.
        if (!dataChanged) {
            child = recycler.get(position);
            needsNewView = child == null;
        } else {
            child = null;
        }
        if (needsNewView) {
            child = adapter.getView(position, null, this);
        }
        attachView(child, relativePosition, x, fromRight);
        return child;
    }

    /**
     * Scroll toward the last item or the first item if necessary
     */
    void scrollTowardEdge(byte direction) {
        // computeAnchor reads child widths, so at least one child is required.
        if (getChildCount() == 0 || selectedView == null) {
            return;
        }

        // With flingDirection DIR_NONE the anchor keeps its previous value, initially -1.
        computeAnchor();

        int distance = 0;

        //计算距离 anchor 有多远
        switch (direction) {
            case DIR_LEFT:
                if (firstPosition == 0) {
                    distance = anchor - getViewCenterX(getChildAt(0));
                }
                break;
            case DIR_RIGHT:
                if (firstPosition + getChildCount() == itemCount) {
                    distance = anchor - getViewCenterX(getChildAt(getChildCount() - 1));
                }
                break;
        }


        // Away from the ends, the first child is moved to the anchor instead.
        if (distance == 0) {
            distance = anchor - getViewCenterX(getChildAt(0));
        }

        if (distance != 0) {
            flinger.scrollBy(distance);
        } else {
            // Already at the anchor, so no scroll runs and the pending stop is reported here.
            stopPendingScroll();
        }
    }

    /**
     * Helper for obtainView.
     * Adds a child view to this ScanGallery, measures it and lays it out.
     */
    private void attachView(View child, int relativePosition, int edgeX, boolean fromRight) {
        ViewGroup.LayoutParams source = child.getLayoutParams();
        ScanLayoutParams layLayoutParams = source != null ? new ScanLayoutParams(source) : null;
        if (layLayoutParams == null) {
            //如果没有自己定义的LayoutParams就用系统default
            layLayoutParams = (ScanLayoutParams) generateDefaultLayoutParams();
        }

        // Index -1 appends and 0 prepends, keeping child order equal to adapter order.
        addViewInLayout(child, fromRight ? -1 : 0, layLayoutParams);
        // 中间位置selected
        child.setSelected(relativePosition == 0);

        // Children are measured against the gallery's stored specs minus the spinner padding.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                spinnerPadding.top + spinnerPadding.bottom, layLayoutParams.height);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                spinnerPadding.left + spinnerPadding.right, layLayoutParams.width);

        child.measure(childWidthSpec, childHeightSpec);

        // true because the child was just measured and has no layout yet.
        int childTop = computeChildTop(child, true);
        int childBottom = childTop + child.getMeasuredHeight();

        int width = child.getMeasuredWidth();
        int childRight;
        int childLeft;

        //从左向右填充时 edgeX 是左边界，否则是右边界
        if (fromRight) {
            childLeft = edgeX;
            childRight = edgeX + width;
        } else {
            childLeft = edgeX - width;
            childRight = edgeX;
        }

        child.layout(childLeft, childTop, childRight, childBottom);
    }

    /**
     * When an item is long clicked, trigger a context menu.
     *
     * @param view      pressed View
     * @param position  pressed item position
     * @param contextId id of the pressed item
     * @return whether the long click was handled
     */
    final boolean showItemContextMenu(View view, int position, long contextId) {
        boolean handled = false;
        // The listener gets pressedView and touchPosition from the last touch, not the view and
        // position arguments.
        if (longClickListener != null) {
            handled = longClickListener.onItemLongClick(this, pressedView, touchPosition, contextId);
        }

        if (!handled) {
            contextMenuInfo = new GalleryContextMenuInfo(view, position, contextId);
            // super is used because this class's override would look up the gallery itself as an
            // item.
            handled = super.showContextMenuForChild(this);
        }

        if (handled) {
            performHapticFeedback(0);
        }
        return handled;
    }

    /**
     * Hands the views that went off screen to the recycler and detaches them
     * from this layout.
     *
     * @param onLeft true to remove the views off the left edge, false for the right edge
     */
    private void recycleOffscreenViews(boolean onLeft) {
        // Views are recycled under first + index, so this must run before firstPosition moves.
        int removeChildIndex = 0;
        int childCount = getChildCount();
        int first = this.firstPosition;
        int removeCount = 0;

        if (onLeft) {
            //remove the left offsets
            int paddingLeft = getPaddingLeft();
            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                // A view leaves once its right edge reaches the left padding; the scan stops at
                // the first visible one.
                if (child.getRight() <= paddingLeft) {
                    //this view is going to be off screen
                    recycler.put(first + index, child);
                    removeCount++;
                } else
                    break;
            }
        } else {
            //remove the right offscreen views
            int rightEdge = getWidth() - getPaddingRight();
            for (int i = childCount - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getLeft() >= rightEdge) {
                    recycler.put(first + i, child);
                    removeCount++;
                    // Ends at the lowest removed index: 5 children with the last two off screen
                    // give index 3 and count 2.
                    removeChildIndex = i;
                } else
                    break;
            }
        }

        detachViewsFromParent(removeChildIndex, removeCount);

        // Removing on the right keeps firstPosition; removing on the left shifts it by the count.
        if (onLeft) {
            this.firstPosition += removeCount;
        }
    }

    /**
     * Selects the first visible item if {@code moveRight}, otherwise the second one.
     *
     * @param moveRight true to select the first visible item,
     *                  false to select the one after it
     */
    void moveSelection(boolean moveRight) {
        // Nothing is reported when the target item is already selected.
        if (moveRight) {
            if (selectedPosition != firstPosition) {
                updateSelectionAt(firstPosition);
                setNextSelectedPosition(firstPosition);
                checkSelectionChanged();
            }
        } else {
            if (selectedPosition != firstPosition + 1) {
                updateSelectionAt(firstPosition + 1);
                setNextSelectedPosition(firstPosition + 1);
                checkSelectionChanged();
            }
        }
    }

    /**
     * Horizontal center of the view.
     */
    private static int getViewCenterX(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    /**
     * Offset the horizontal location of all children of this view by the specified number of pixels.
     */
    private void offsetChildren(int x) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetLeftAndRight(x);
        }
    }

    private void pressView(View view) {
        if (view != null) {
            view.setPressed(true);
        }
        setPressed(true);
    }

    /**
     * Compute the x position of the center of the content area.
     *
     * @return x position
     */
    private int getCenterX() {
        // Example: width 500 with padding 20 and 20 gives 460 / 2 + 20 = 250.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    /**
     * Recomputes the anchor (the position scan gallery should scroll to)
     * for the current fling direction.
     *
     * @return scan gallery anchor position
     */
    private int computeAnchor() {
        // Needs at least one child, and DIR_NONE leaves anchor unchanged. DIR_LEFT example: left
        // 0, padding 10, spacing 5, child width 100 gives 65.
        switch (flingDirection) {
            //first
            case DIR_LEFT:
                anchor = getLeft() + getPaddingLeft() + spacing + getChildAt(0).getWidth() / 2;
                break;
            //last
            case DIR_RIGHT:
                anchor = getRight() - getPaddingRight() - spacing - getChildAt(getChildCount() - 1).getWidth() / 2;
                break;
        }
        return anchor;
    }

    @Override
    int getChildSize(View view) {
        return view.getMeasuredHeight();
    }

    /**
     * For the not selected views, we need to set these
     * a transparency
     */
    public void setUnselectedAlpha(float alpha) {
        unselectedAlpha = alpha;
    }

    public void onGestureEnd(MotionEvent event) {

    }

    public void setDoubleTapListener(DoubleTapListener l) {
        doubleTapListener = l;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setItemClickListener(ScanGalleryInterceptor l) {
        itemClickListener = l;
    }

    public void setScrollInterceptor(OnFlingListener listener) {
        scrollInterceptor = listener;
    }

    public void setFlingInterceptor(OnScrollListener listener) {
        flingInterceptor = listener;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    protected boolean interceptScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Called from onScroll; the scroll distances go to the listener as its velocity arguments.
        return scrollInterceptor != null ? scrollInterceptor.onFling(e1, e2, distanceX, distanceY) : false;
    }

    /**
     * The duration of the scroll.
     *
     * @param duration time cost of a scroll
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * When true, tapping any item performs the item click,
     * otherwise only tapping the selected item does.
     */
    public void setClickAlways(boolean always) {
        this.clickAlways = always;
    }

    protected boolean isHorizontalFling(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();

        int dx = (int) Math.abs(currentX - downX);
        int dy = (int) Math.abs(currentY - downY);

        // With touch slop 16, dx 20 and dy 10 count as horizontal, but dx 20 and dy 25 do not.
        // downX and downY are set only on ACTION_DOWN in onInterceptTouchEvent.
        return dx > ViewConfiguration.get(context).getScaledTouchSlop() && dy <= dx;
    }

    protected boolean interceptFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Called from onFling with the real velocities.
        return flingInterceptor != null ? flingInterceptor.onScroll(e1, e2, velocityX, velocityY) : false;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Detaches all children and lays them out again,
     * starting with the selected view at the left edge.
     */
    @Override
    void relayout(int dx, boolean deleteViewWhenNoChild) {
        // The selected view's left edge ends at spinnerPadding.left + spacing, e.g. 8 + 4 = 12.
        int leftPadding = spinnerPadding.left;

        if (dataChanged) {
            handleDataChanged();
        }
        if (itemCount == 0) {
            resetList();
        } else {
            if (nextSelectedPosition >= 0) {
                updateSelectionAt(nextSelectedPosition);
            }

            // Every pass detaches all children and rebuilds them around the selection.
            recycleAllViews();
            detachAllViewsFromParent();

            firstPosition = selectedPosition;
            // The selected item becomes the first child, so fillRight starts from its right edge
            // and fillLeft adds whatever fits before it.
            View sel = obtainView(selectedPosition, 0, 0, true);
            sel.offsetLeftAndRight(leftPadding + spacing);

            //Fill right first for the left offset were set by offsetLeftAndRight
            //Stop when the right offset exceed viewport range(left padding excluded)
            fillRight();

            //Fill left
            fillLeft();

            // Views not reused during this pass are dropped.
            recycler.clear();

            invalidate();
            checkSelectionChanged();
            dataChanged = false;
            needSync = false;

            // The pending position is synced before the selected view is refreshed.
            setNextSelectedPosition(selectedPosition);
            updateSelection();
        }
    }

    /**
     * Move the child view to a suitable position.
     *
     * @return false if child is null
     */
    public boolean centerView(View child) {
        if (child != null) {
            //distance from the content center to the child's center
            int x = getCenterX() - getViewCenterX(child);

            // Zero distance ends the animation at once. Otherwise the scroll is clamped so it
            // never goes past the first or last item.
            if (x == 0) {
                animating = false;
            } else if (x < 0) {

                int lastChild = firstPosition + getChildCount() - 1;
                View rightView = getChildAt(getChildCount() - 1);

                // Assumes every remaining item has this child's width. With 10 items, last laid
                // out 6, width 100 and spacing 10: 3 * 110 + 10 = 340, minus the gap right of the
                // last child.
                int maximumRight = (itemCount - 1 - lastChild)
                        * (child.getWidth() + spacing) + spacing
                        - (getRight() - spinnerPadding.right - rightView.getRight());

                if (Math.abs(x) > Math.abs(maximumRight)) {
                    flinger.scrollBy(-maximumRight);
                } else {
                    flinger.scrollBy(x);
                }
            } else {

                View leftView = getChildAt(0);
                // Example: firstPosition 0, spacing 10, first child left 10, no padding and
                // getLeft 0 give 0, so nothing scrolls past the first item.
                int maximumLeft = spacing + firstPosition * (child.getWidth() + spacing)
                        - (leftView.getLeft() - spinnerPadding.left - getLeft());
                if (x > maximumLeft) {
                    //exceed left boundary
                    flinger.scrollBy(maximumLeft);
                } else {
                    flinger.scrollBy(x);
                }
            }

            // True even when no scroll was needed.
            return true;
        }

        return false;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof ScanLayoutParams;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        // Scrollbar values count items: with 10 items and position 3 selected, the thumb is one
        // tenth long at three tenths.
        return 1;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return selectedPosition;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return itemCount;
    }

    /**
     * Moves all children by {@code x} pixels, recycles the views that went
     * off screen and fills the gap on the other side.
     */
    void scrollBy(int x) {
        if (getChildCount() == 0) {
            return;
        }

        // Negative x moves content left, uncovering space on the right.
        boolean moveLeft = x < 0;

        offsetChildren(x);

        //first recycle the off view
        recycleOffscreenViews(moveLeft);

        // Recycling runs first so firstPosition is current before fillRight derives positions from
        // it.
        if (moveLeft) {
            fillRight();
        } else {
            fillLeft();
        }

        // Drops recycled views the fill did not reuse.
        recycler.clear();

        invalidate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Sends keys straight to this view's onKeyDown and onKeyUp instead of a focused child.
        return event.dispatch(this);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Only the selected view mirrors the gallery's pressed state.
        if (selectedView != null) {
            selectedView.setPressed(pressed);
        }
    }

    /**
     * Do not ever set selected, cause we set the position manually and scroll the
     * view itself to achieve the effect, so each view is CAN'T selectable.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {

    }

    /**
     * Whenever the pos of selection changed update the current selection at pos i
     */
    @Override
    void updateSelectionAt(int i) {
        super.updateSelectionAt(i);
        // Refreshes selectedView after the base class moves the position.
        updateSelection();
    }

    /**
     * <p>Sets the vertical position of the selected item. This is only
     * applicable to views with a larger height.
     * In this class, we only consider the vertical case. if you want
     * to extend this solution to the horizontal case,then do a little
     * bit refactoring.</p>
     */
    public void setGravity(int gravity) {
        // Layout is requested only when the value changes.
        if (this.gravity != gravity) {
            this.gravity = gravity;
            requestLayout();
        }
    }


    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // attachView casts this result to ScanLayoutParams.
        return new ScanLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ScanLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ScanLayoutParams(p);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Draws the selected child last so it overlaps its neighbours. With 5 children and
        // selected index 2 the order is 0, 1, 3, 4, 2. A selection left of the first child keeps
        // natural order.
        int position = selectedPosition - firstPosition;
        if (position < 0) {
            return i;
        }
        if (i == childCount - 1) {
            //draw the selected child last
            return position;
        } else if (i >= position) {
            return i + 1;
        } else {
            return i;
        }
    }

    /**
     * Draws the selected view opaque and all other views
     * with the unselected alpha.
     *
     * @see android.view.ViewGroup#getChildStaticTransformation(View, Transformation)
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // The transformation is cleared first, and true is returned so the alpha is applied.
        t.clear();//reset transformation
        t.setAlpha(child == selectedView ? 1.0f : unselectedAlpha);
        return true;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    /**
     * Skipped while a stop is pending.
     */
    @Override
    void stopFling() {
        // stopPendingScroll clears the flag and calls super directly.
        if (!stopPending) {
            super.stopFling();
        }
    }

    /**
     * Compute which view is the center view.
     */
    void settleScroll() {
        if (getChildCount() == 0) {
            return;
        }

        // Acts only once the scroller has finished. If the first child overlaps the left content
        // edge, whichever of the first two children still has its center inside is centered and
        // selected. Otherwise the gallery settles toward the edge anchor.
        if (flinger.scroller.isFinished()) {
            if (getChildAt(0).getLeft() < getLeft() + getPaddingLeft() + spacing) {
                if (getChildAt(0) != null
                        && getViewCenterX(getChildAt(0)) > getLeft() + getPaddingLeft()) {

                    centerView(getChildAt(0));
                    moveSelection(true);
                } else if (getChildAt(1) != null) {
                    centerView(getChildAt(1));
                    moveSelection(false);
                } else {
                    scrollTowardEdge(flingDirection);
                }
            } else {
                scrollTowardEdge(flingDirection);
            }
        }

        // Pressed state is cleared even when no settling happened.
        clearPressedState();
    }

    void settleScrollAfterCancel() {
        //In general, it is the same with settleScroll method at present.
        settleScroll();
    }

    /**
     * Selects the previous item and scrolls it into view if needed.
     *
     * @return if it scroll successfully
     */
    boolean scrollToPrevious() {
        if (itemCount > 0 && selectedPosition > 0) {

            int previousIndex = selectedPosition - 1;
            View viewToPrevious = getChildAt(previousIndex - firstPosition);
            // A missing previous view is pulled in by scrolling spacing + 10 px right, e.g. 20 px
            // for spacing 10.
            if (viewToPrevious == null) {
                scrollBy(spacing + 10);

                //re-compute
                viewToPrevious = getChildAt(previousIndex - firstPosition);
                // Re-read because fillLeft lowered firstPosition.
                if (viewToPrevious != null) {
                    int distance = getLeft() + spacing - viewToPrevious.getLeft();
                    flinger.scrollBy(distance);
                }
            } else {
                if (getLeft() > viewToPrevious.getLeft()) {
                    int scrollDistance = getLeft() + spacing - viewToPrevious.getLeft();
                    flinger.scrollBy(scrollDistance);
                }
            }

            // The selection moves even when no scroll was needed.
            updateSelectionAt(previousIndex);
            setNextSelectedPosition(previousIndex);
            checkSelectionChanged();
            return true;
        }

        return false;
    }

    boolean scrollToNext() {
        if (itemCount > 0 && selectedPosition < itemCount - 1) {
            //if the next one is not in layout
            int nextIndex = selectedPosition + 1;
            View viewToNext = getChildAt(nextIndex - firstPosition);
            // Scrolls left by spacing + 10 px so fillRight adds the next view.
            if (viewToNext == null) {
                //scroll left a view
                scrollBy(-(spacing + 10));

                //re-compute the next index in current layout
                viewToNext = getChildAt(nextIndex - firstPosition);
                // Aligns the next view's right edge spacing pixels inside the gallery's right.
                if (viewToNext != null) {
                    int distance = getRight() - spacing - viewToNext.getRight();
                    flinger.scrollBy(distance);
                }
            } else {
                if (getRight() < viewToNext.getRight()) {
                    //scroll left
                    int scrollDistance = getRight() - spacing - viewToNext.getRight();
                    flinger.scrollBy(scrollDistance);
                }
            }

            updateSelectionAt(nextIndex);
            setNextSelectedPosition(nextIndex);
            checkSelectionChanged();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Hands focus on to the selected child.
        if (gainFocus && selectedView != null) {
            selectedView.requestFocus(direction);
        }
    }

    /**
     * Intercepts everything while animating; after a second pointer goes down,
     * ignores the gesture until the pointer goes up.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating, every event goes to the gallery's own onTouchEvent.
        if (animating) {
            return true;
        }

        final int action = MotionEventWrapper.obtain(ev).getAction();
        // A second pointer cancels the detector's gesture. Events then pass to children until
        // ACTION_UP.
        if (action == MotionEventWrapper.actionPointerDown) {
            this.touchIntercepted = true;

            //cancel the gesture in progress
            MotionEvent cancelEvent = MotionEvent.obtain(ev);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            gestureDetector.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
            return false;
        }
        if (action == MotionEvent.ACTION_UP && this.touchIntercepted) {
            this.touchIntercepted = false;
            return false;
        }
        if (this.touchIntercepted) {
            return false;
        }

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // Recorded for isHorizontalFling.
                downX = ev.getX();
                downY = ev.getY();

                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the detector consumes a move, the gallery takes the gesture from its
                // children.
                return gestureDetector.onTouchEvent(ev);

            default:
                break;

        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right are reported handled even at the ends of the list.
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (scrollToPrevious()) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (scrollToNext()) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Falls through so the base class sees the key too.
                centerKeyDown = true;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Acts only if the key-down was seen here and there are items.
                if (centerKeyDown && itemCount > 0) {
                    pressView(selectedView);

                    Runnable task = new ScanGalleryRelayoutTask(this);
                    // The relayout task runs after the pressed-state duration.
                    postDelayed(task, ViewConfiguration.getPressedStateDuration());
                    performItemClick(getChildAt(selectedPosition - firstPosition), selectedPosition,
                            adapter.getItemId(selectedPosition));
                }
                centerKeyDown = false;
                // Center and enter keys are always reported handled.
                handled = true;
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // inLayout is set only around relayout.
        inLayout = true;
        relayout(0, false);
        inLayout = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = gestureDetector.onTouchEvent(ev);
        int action;
        // Both UP and CANCEL settle the gallery onto an item.
        if ((action = ev.getAction()) == MotionEvent.ACTION_UP) {
            settleScroll();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            settleScrollAfterCancel();
        }
        return handled;
    }

    /**
     * Shows the context menu for the selected item while pressed.
     *
     * @return whether successful
     */
    @Override
    public boolean showContextMenu() {
        // Only while pressed and with a selection.
        if (isPressed() && selectedPosition >= 0) {
            View child = getChildAt(selectedPosition - firstPosition);
            return showItemContextMenu(child, selectedPosition, selectedRowId);
        }

        return false;
    }

    /**
     * Shows the context menu for the item that holds the given view.
     *
     * @param originalView current view
     * @return false if the view is not an item of this gallery, otherwise whether it was shown
     */
    @Override
    public boolean showContextMenuForChild(View originalView) {
        final int position = getPositionForView(originalView);
        // Views that are not items get no menu.
        if (position < 0) {
            return false;
        }

        return showItemContextMenu(originalView, position, adapter.getItemId(position));
    }
}
