/*
 * Shows adapter items as horizontally swiped pages, using three GalleryPage slots as a ring.
 * slotIndex marks the slot on screen, the next and previous slots hold the neighbouring adapter
 * positions, and currentPosition is the adapter position shown. Touch events go through a
 * GestureDetector. On ACTION_UP, checkEdge turns the current page's scroll offset into a
 * direction, and settle moves the slot and position and calls snapTo. snapTo starts the Scroller
 * and posts scrollRunnable. updateViews rebinds the slot the view moved away from, notifies the
 * listeners and sends MSG_UPDATE. While scrolling is true, every touch is intercepted and
 * queueNext and queuePrev store requests in pendingActions instead of running them.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 滑动浏览控件，维护上一页、当前页和下一页三个页面，并根据触摸事件在页面间切换。
 */
public class FlingGallery extends FrameLayout {

    /**滚动结束后发送的消息*/
    static final int MSG_UPDATE = 100;

    /**屏宽的倍数*/
    private float edgeRatio;

    /**待处理的翻页操作*/
    LinkedList pendingActions;

    /**
     * Kept as a constant of 90. None of the methods here read it.
     */
    private final int swipeAngle = 90;

    /**滚动距离*/
    int deltaX;

    /**是否有未完成的滚动*/
    private boolean scrollPending;

    private int flingDuration;

    private final int maxFlingDuration = 600;

    /**翻页标志*/
    boolean pendingNext;

    boolean pendingPrev;
    
    /**滑动标志*/
    boolean pendingSwipe;

    /**
     * Not read by the methods here. The constructor sets it to 0.0f, as it does for startTime.
     */
    float velocity;

    long startTime;

    /**按下时的坐标*/
    float downX;

    float downY;

    /**
     * The touch slop in pixels, read from ViewConfiguration. isTap uses it as the largest distance
     * from the down point that still counts as a tap.
     */
    int touchSlop;

    /**滑动方向判断标识位，看当前是向下一页还是前一页滑动*/
    int pendingDirection;

    /**
     * This object is passed to the GestureDetector as its listener, so gesture callbacks reach the
     * gallery through it.
     */
    FlingGestureListener touchHelper;

    //长宽值
    int width;
    /**
     * Both values are the size from the last onLayout call. checkEdge and computeOffset use width,
     * so they are 0 until the first layout.
     */
    int height;

    /**偏移量*/
    private int offset;

    //起始终点位置
    private int startX;
    private int targetX;

    /**当前显示的数据位置*/
    int currentPosition;

    /**
     * Only stored here, through setCacheSize.
     */
    int cacheSize = 500;

    Context context;

    /**正在滚动到的页面索引*/
    int currentIndex;

    /**
     * Posted by snapTo to drive the scroll. release removes it from the handler so that it cannot
     * run after the gallery is torn down.
     */
    private Runnable scrollRunnable;

    Handler handler;

    /**
     * settle calls snapTo only while this is non-null, so after release no animated snap starts.
     */
    private FlingAnimation interceptor;

    /**手势识别*/
    private GestureDetector gestureDetector;

    /**插补器*/
    private Interpolator interpolator;

    GalleryPage pages[];

    /**当前使用的页面*/
    int slotIndex;

    /**
     * Not read by the methods here. The constructor clears it to null and setSelectListener sets
     * it.
     */
    private OnSelectionChangeListener selectListener;

    Adapter adapter;

    Validatable touchListener;

    /**
     * Not read by the methods here. The constructor clears it to null and setItemListener sets it.
     */
    OnEventListener itemListener;

    ViewClickCallback tapListener;

    VisibilityListener edgeListener;

    BooleanCallback adapterListener;

    IntValueListener pageListener;

    private ScrollInterceptor flingListener;

    private static final String TAG = "FlingGallery";

    /**
     * When this is true, moving past either end wraps to the other end. When it is false,
     * getLeftPosition and getRightPosition return one step outside the range.
     */
    boolean loop;

    private Resettable observer;

    /**
     * Set to true by snapTo. While it is true, onInterceptTouchEvent and onTouchEvent consume
     * every event, and queued page turns are stored instead of run.
     */
    boolean scrolling;

    boolean animating;

    boolean dataChanged;
    
    Scroller scroller;
    
    /**
     * 初始化页面和动画数据
     * @param context
     */
    public FlingGallery(Context context) {
        this(context, null);
    }

    static final int FRAME_INTERVAL = 16;

    /**
     * The handler, the runnable and the gesture listener are created before the pages, and all of
     * them get a reference to this gallery.
     */
    public FlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.edgeRatio = 0.7f;
        this.flingDuration = 250;
        this.offset = 0;
        this.loop = false;
        this.width = 0;
        this.height = 0;
        this.pendingNext = false;
        this.pendingPrev = false;
        this.pendingSwipe = false;
        this.velocity = 0.0f;
        this.startTime = 0;
        this.pendingDirection = 0;
        this.currentPosition = 0;
        this.slotIndex = 0;
        this.selectListener = null;
        this.itemListener = null;
        this.touchListener = null;
        this.tapListener = null;
        this.dataChanged = false;
        this.touchSlop = 0;
        this.pendingActions = new LinkedList();
        this.handler = new FlingGalleryHandler(this);
        this.scrollRunnable = new FlingScrollRunnable(this);
        this.touchHelper = new FlingGestureListener(this);

        this.context = context;
        adapter = null;
        
        /**创建三个页面：当前页、上一页和下一页*/
        this.pages = new GalleryPage[3];

        pages[0] = new GalleryPage(this, 0, this);
        pages[1] = new GalleryPage(this, 1, this);
        pages[2] = new GalleryPage(this, 2, this);
        
        this.interceptor = new FlingAnimation(this);
        this.gestureDetector = new GestureDetector(touchHelper);
        this.interpolator = AnimationUtils.loadInterpolator(this.context,
                android.R.anim.decelerate_interpolator);
        // The touch slop is scaled for the screen density, so isTap uses the same physical
        // distance on every screen.
        this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        
        //初始化滚动器
        this.scroller = new Scroller(this.context, new DecelerateInterpolator());
    }

    /**
     * 计算偏移量切换到相对位置
     */
    int computeOffset(int index1, int index2) {
        // The result is the signed distance of slot index1 from slot index2. With width 1000 and
        // offset 20, it is 1020 when index1 is just before index2, -1020 when index1 is just
        // after, and 0 when the two are the same. snapTo passes the same index twice, so its
        // target is 0.
        int result = this.width + this.offset;
        if (index1 != prevIndex(index2)) {
            if (index1 == nextIndex(index2)) {
                result *= -1;
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Lets a ScrollInterceptor claim a horizontal move so the gallery does not take it. With no
     * interceptor set, no move is claimed.
     */
    private boolean flingCheck(float difference) {
        return flingListener != null ? flingListener.shouldIntercept(difference) : false;
    }

    /**
     * This and nextIndex step around the three slots: prevIndex(0) is 2, and nextIndex(2) is 0.
     * Only the values 0 to 2 are meaningful.
     */
    final int prevIndex(int index) {
        int result = 0;
        if (index == 0) {
            result = 2;
        } else {
            result = index - 1;
        }
        return result;
    }

    final int nextIndex(int index) {
        int result = 0;
        if (index == 2) {
            result = 0;
        } else {
            result = index + 1;
        }
        return result;
    }

    /**
     * The sign of the last scroll decides which neighbour is rebound. When deltaX is greater than
     * 0, the slot after currentIndex gets the position right of currentPosition and the slot
     * before it is detached. Otherwise the roles are swapped.
     */
    final void updateViews() {
        int cloneIndex = 0;
        int setIndex = 0;
        int newPosition = 0;
        if (deltaX > 0) {
            setIndex = nextIndex(currentIndex);
            newPosition = getRightPosition(currentPosition);
            cloneIndex = prevIndex(currentIndex);
        } else {
            setIndex = prevIndex(currentIndex);
            newPosition = getLeftPosition(currentPosition);
            cloneIndex = nextIndex(currentIndex);
        }
        pages[currentIndex].notifyDetached(currentIndex);
        // The page is rebound only when its position differs, so a page that already shows the
        // right item is not reloaded.
        if (pages[setIndex].getPosition() != newPosition) {
            pages[setIndex].setPosition(newPosition);
        }
        if (setIndex != cloneIndex) {
            pages[cloneIndex].notifyDetached(currentIndex);
        }
        // All three slots are moved to targetX relative to currentIndex, then each is told it is
        // ready, so the views rest at their final place before any listener runs.
        pages[0].scrollPage(targetX, 0, currentIndex);
        pages[1].scrollPage(targetX, 0, currentIndex);
        pages[2].scrollPage(targetX, 0, currentIndex);
        pages[0].notifyReady(currentIndex);
        pages[1].notifyReady(currentIndex);
        pages[2].notifyReady(currentIndex);
        scrollPending = false;

        if (pageListener != null) {
            pageListener.onValueChanged(currentPosition);
        }
        // pageChanged is false when the snap returned to the same slot, for example a drag past
        // the first item without loop. That bounce calls onShow at the first position or onHide at
        // the last one, depending on its direction.
        if (!pageChanged && deltaX > 0 && edgeListener != null
                && currentPosition == getFirstPosition()) {
            edgeListener.onShow();
        }
        if (!pageChanged && deltaX < 0 && edgeListener != null
                && currentPosition == getLastPosition()) {
            edgeListener.onHide();
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_UPDATE);
        }
        if (observer != null) {
            observer.reset();
        }
    }

    /**
     * 移动触摸翻页阈值
     * 
     * @param ratio
     */
    public void setEdgeRatio(float ratio) {
        edgeRatio = ratio;
    }

    /**
     * 设置偏移
     * 
     * @param offset
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Binds the three slots around the position without animation. With 5 items, position 0 and
     * loop off, slot 0 gets 0, slot 1 gets 1 and slot 2 gets -1. Only slot 0 gets notifyReady
     * here.
     */
    public void setAdapter(Adapter adapter, int position) {
        this.adapter = adapter;
        currentPosition = position;
        slotIndex = 0;
        pages[0].setPosition(currentPosition);
        pages[1].setPosition(getRightPosition(currentPosition));
        pages[2].setPosition(getLeftPosition(currentPosition));
        if (pageListener != null) {
            pageListener.onValueChanged(currentPosition);
        }
        pages[0].notifyReady(slotIndex);
        pages[0].scrollPage(0, 0, slotIndex);
        pages[1].scrollPage(0, 0, slotIndex);
        pages[2].scrollPage(0, 0, slotIndex);
    }

    public void setFlingListener(ScrollInterceptor listener) {
        this.flingListener = listener;
    }

    public void setViewFactory(BooleanCallback listener) {
        this.adapterListener = listener;
    }

    public void setTapListener(ViewClickCallback listener) {
        this.tapListener = listener;
    }

    public void setPageListener(IntValueListener listener) {
        this.pageListener = listener;
    }

    public void setEdgeListener(VisibilityListener listener) {
        this.edgeListener = listener;
    }

    public void setTouchListener(Validatable listener) {
        this.touchListener = listener;
    }

    public void setSelectListener(OnSelectionChangeListener listener) {
        this.selectListener = listener;
    }

    public void setObserver(Resettable observer) {
        this.observer = observer;
    }

    public void setItemListener(OnEventListener listener) {
        this.itemListener = listener;
    }

    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * An index outside 0 to 2 falls back to the current slot, so passing -1 sends the event to the
     * page on screen.
     */
    public boolean setItem(int index, int what, Object data) {

        if (index < 0 || index > 2) {
            index = slotIndex;
        }
        GalleryPage page = pages[index];
        boolean result = false;
        if (page != null) {
            result = page.dispatchEvent(index, what, data);
        }
        return result;
    }

    /**
     * 点击屏幕
     * 
     * @param event
     * @return
     */
    protected boolean isTap(MotionEvent event) {
        // The distance from the down point is compared in squares to avoid a square root. With
        // touchSlop 8, a move of 5 and 6 pixels gives 25 + 36 = 61, which is at most 64, so it
        // counts as a tap. Both offsets are truncated to int first.
        final float x = event.getX();
        final float y = event.getY();
        final int d = (int)Math.abs(x - downX);
        final int s = (int)Math.abs(y - downY);
        return d * d + s * s <= touchSlop * touchSlop;
    }

    public View getCurrentView() {
        int index = getCurrentIndex();
        return pages[index].getCurrentView();
    }

    public Object getItem(int index, int what, Object data) {
        Object result = null;
        if (index < 0 || index > 2) {
            index = slotIndex;
        }
        GalleryPage page = pages[index];
        if (page != null) {
            result = page.dispatchMessage(index, what, data);
        }
        return result;
    }

    /**
     * Stores the value in flingDuration and changes no height.
     */
    public void setHeight(int duration) {
        flingDuration = duration;
    }

    /**
     * Toggling loop at either end rebinds the neighbour slot. With 5 items at position 0, turning
     * loop on gives the previous slot position 4, and turning it off gives it -1.
     */
    public void setLoop(boolean enable) {
        if (loop != enable) {
            loop = enable;
            if (currentPosition == getFirstPosition()) {
                pages[prevIndex(slotIndex)].setPosition(getLeftPosition(currentPosition));
            }
            if (currentPosition == getLastPosition()) {
                pages[nextIndex(slotIndex)].setPosition(getRightPosition(currentPosition));
            }
        }
    }

    /**
     * 触摸
     * 
     * @param event
     * @return
     */
    public boolean handleTouch(MotionEvent event) {
        //result标识是否处理了
        boolean result = false;
        // The gesture detector runs first, so the pending flags reflect the whole gesture before
        // ACTION_UP is checked here.
        if (gestureDetector != null) {
            result = gestureDetector.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pendingNext || pendingPrev || pendingSwipe) {
                // checkEdge must run before settle, because settle reads pendingDirection and then
                // resets it to 0.
                checkEdge();
                settle();
            }
        }
        return result;
    }

    public View getRightView() {
        int index = nextIndex(getCurrentIndex());
        return pages[index].getCurrentView();
    }

    public void setCacheSize(int cache) {
        this.cacheSize = cache;
    }

    /**
     * With 5 items, the left of 0 is 4 when loop is on and -1 when it is off. With no adapter or
     * an empty one, getLastPosition is 0, so the left of 0 is still 0 with loop and -1 without.
     */
    public int getLeftPosition(int position) {
        int result = position - 1;
        if (result < getFirstPosition()) {
            if (loop) {
                result = getLastPosition();
            } else {
                result = getFirstPosition() - 1;
            }
        }
        return result;
    }

    public View getNextView() {
        int index = nextIndex(getCurrentIndex());
        return pages[index].getCurrentView();
    }

    /**
     * With 5 items, the right of 4 is 0 when loop is on and 5 when it is off.
     */
    public int getRightPosition(int position) {
        int result = position + 1;
        if (result > getLastPosition()) {
            if (loop) {
                result = getFirstPosition();
            } else {
                result = getLastPosition() + 1;
            }
        }
        return result;
    }

    public GalleryPage[] getPages() {
        return pages;
    }

    /**
     * After this call the page slots, handler and listeners are null, so the gallery must not be
     * used again. The pending MSG_UPDATE and the scroll runnable are removed first so that nothing
     * queued reaches it.
     */
    public void release() {
        /**清除页面，线程，各种接口指向*/
        if (pages != null) {
            int len = pages.length;
            for (int i = 0; i < len; i++) {
                pages[i].clear();
                pages[i] = null;
            }
        }
        if (pendingActions != null) {
            pendingActions.clear();
            pendingActions = null;
        }
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE);
            handler.removeCallbacks(scrollRunnable);
            handler = null;
        }
        scrollRunnable = null;
        interceptor = null;
        gestureDetector = null;
        adapter = null;
        observer = null;
        flingListener = null;
        tapListener = null;
        touchListener = null;
        touchHelper = null;
        context = null;
    }


    /**
     * 跳转到position
     * 
     * @param position
     */
    public void setPosition(int position) {
        // Jumps without animation and does nothing when the position is already current. Unlike
        // setAdapter, it calls neither pageListener nor notifyReady.
        if (currentPosition != position) {
            currentPosition = position;
            slotIndex = 0;
            pages[0].setPosition(currentPosition);
            pages[1].setPosition(getRightPosition(currentPosition));
            pages[2].setPosition(getLeftPosition(currentPosition));
            pages[0].scrollPage(0, 0, slotIndex);
            pages[1].scrollPage(0, 0, slotIndex);
            pages[2].scrollPage(0, 0, slotIndex);
        }
    }

    public int getCount() {
        int result = 0;
        if (adapter != null) {
            result = adapter.getCount();
        }
        return result;
    }

    private boolean pageChanged;
    
    /**
     * Animates the current slot's scroll offset back to 0. If a previous scroll has not finished
     * and the new slot lies the way that scroll was heading, all pages first jump to the old
     * target so the new scroll starts from a settled layout. For example, with a previous deltaX
     * of -300 and an index one step before, both markers are 1 and the jump happens.
     */
    public void snapTo(int index) {
        this.animating = true;
        this.scrolling = true;
        this.pageChanged = false;
        if (this.currentIndex != index) {
            //scrollPending代表上一次滚动是否尚未结束
            if (this.scrollPending) {
                int compareIndex = -1;
                if (index == prevIndex(this.currentIndex)) {
                    compareIndex = 1;
                }
                int negative = -1;
                if (this.deltaX < 0) {
                    negative = 1;
                }
                if (negative == compareIndex) {
                    this.pages[0].scrollPage(this.targetX, 0, this.currentIndex);
                    this.pages[1].scrollPage(this.targetX, 0, this.currentIndex);
                    this.pages[2].scrollPage(this.targetX, 0, this.currentIndex);
                }
            }
            this.currentIndex = index;
            this.pageChanged = true;
        }
        // startX is the current slot's scroll offset and targetX is 0, so a page shifted by 400
        // pixels gives a deltaX of -400.
        this.startX = this.pages[this.currentIndex].getScrollOffset();
        this.targetX = computeOffset(this.currentIndex, this.currentIndex);
        this.deltaX = this.targetX - this.startX;
        //设置滚动标志为true，并开始滚动
        this.scrollPending = true;
        scroller.startScroll(startX, 0, deltaX, 0);
        // Posting the runnable instead of running it returns control to the touch handling at
        // once, and the scroll then advances from the message queue.
        this.handler.post(this.scrollRunnable);
    }

    /**
     * 返回第一个位置
     * 
     * @return
     */
    public int getFirstPosition() {
        return 0;
    }

    public int getLastPosition() {
        // An empty gallery reports 0 as its last position, the same as its first, so the edge
        // checks treat it as a single item.
        return getCount() == 0 ? 0 : getCount() - 1;
    }

    public int getPageWidth() {
        return width;
    }

    public int getPageHeight() {
        return height;
    }

    public int getPosition() {
        return currentPosition;
    }

    public int getCurrentIndex() {
        return slotIndex;
    }

    /**
     * Advances one page without animation and then rebinds the slot after the new current one.
     * From slot 0 at position 2 of 5, it moves to slot 1 at position 3 and rebinds slot 2 to
     * position 4. There is no edge test, so callers must check the last position themselves when
     * loop is off.
     */
    public void moveNext() {
        int newIndex = nextIndex(slotIndex);
        currentPosition = getRightPosition(currentPosition);
        if (newIndex != slotIndex) {
            slotIndex = newIndex;
        }
        int removeIndex = nextIndex(slotIndex);
        int rightPosition = getRightPosition(currentPosition);
        if (pages[removeIndex].getPosition() != rightPosition) {
            pages[removeIndex].setPosition(rightPosition);
        }
        pages[0].scrollPage(0, 0, slotIndex);
        pages[1].scrollPage(0, 0, slotIndex);
        pages[2].scrollPage(0, 0, slotIndex);
    }

    public void movePrev() {
        int newIndex = prevIndex(slotIndex);
        currentPosition = getLeftPosition(currentPosition);
        if (newIndex != slotIndex) {
            slotIndex = newIndex;
        }
        int removeIndex = prevIndex(slotIndex);
        int leftPosition = getLeftPosition(currentPosition);
        if (pages[removeIndex].getPosition() != leftPosition) {
            pages[removeIndex].setPosition(leftPosition);
        }
        pages[0].scrollPage(0, 0, slotIndex);
        pages[1].scrollPage(0, 0, slotIndex);
        pages[2].scrollPage(0, 0, slotIndex);
    }

    /**
     * The refresh methods rebind a slot to the position it should hold, for example after the
     * adapter data changes.
     */
    public void refreshCurrent() {
        int currentIndex = getCurrentIndex();
        pages[currentIndex].setPosition(currentPosition);
    }

    public void refreshPrev() {
        int prevIndex = prevIndex(getCurrentIndex());
        int leftPosition = getLeftPosition(currentPosition);
        pages[prevIndex].setPosition(leftPosition);
    }

    public void refreshNext() {
        int nextIndex = nextIndex(getCurrentIndex());
        int rightPositon = getRightPosition(currentPosition);
        pages[nextIndex].setPosition(rightPositon);
    }

    /**
     * The lock on pendingActions keeps this check and the add together. During a scroll it stores
     * -1, the same value pendingDirection uses for next. Otherwise it turns the page at once.
     */
    public void queueNext() {
        synchronized (pendingActions) {
            if (scrolling) {
                pendingActions.add(new Integer(-1));
            } else {
                showNext();
            }
        }
    }

    public void queuePrev() {
        synchronized (pendingActions) {
            if (scrolling) {
                pendingActions.add(new Integer(1));
            } else {
                showPrev();
            }
        }
    }

    public void showNext() {
        pendingDirection = -1;
        settle();
    }

    public void showPrev() {
        pendingDirection = 1;
        settle();
    }

    /**
     * 根据滑动方向切换页面并开始滚动
     */
    void settle() {
        // Turns pendingDirection into a page move: 1 means previous and -1 means next. From slot 0
        // at position 3 of 5 with -1, it goes to slot 1 at position 4. At the last position with
        // loop off, the slot stays, but the nonzero direction still triggers a snap back to offset
        // 0.
        int newIndex = slotIndex;
        pendingNext = false;
        pendingPrev = false;
        pendingSwipe = false;
        if (pendingDirection > 0) {
            if (currentPosition > getFirstPosition() || loop) {
                newIndex = prevIndex(slotIndex);
                currentPosition = getLeftPosition(currentPosition);
            }
        } else if (pendingDirection < 0) {
            if (currentPosition < getLastPosition() || loop) {
                newIndex = nextIndex(slotIndex);
                currentPosition = getRightPosition(currentPosition);
            }
        }
        if (newIndex != slotIndex) {
            slotIndex = newIndex;
        }
        // A snap is also needed without a page change when the page was dragged and released short
        // of the edge, so that it returns to 0.
        if (pages[slotIndex].getScrollOffset() != 0 || pendingDirection != 0) {
            if (interceptor != null) {
                snapTo(slotIndex);
            }
        }
        pendingDirection = 0;
    }

    /**
     * With width 1000 and edgeRatio 0.7, margin is 300. A scroll offset of -300 or less selects
     * the previous page, 300 or more selects the next one, and anything in between leaves
     * pendingDirection unchanged.
     */
    void checkEdge() {
        float edge = width * this.edgeRatio;
        final int margin = width - (int)edge;
        final int offset = pages[slotIndex].getScrollOffset();
        if (offset <= margin * -1) {
            pendingDirection = 1;
        }
        if (offset >= margin) {
            pendingDirection = -1;
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // During a scroll every event is taken from the children, so a new touch cannot start a
        // drag partway through.
        if (scrolling) {
            result = true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down point is recorded here because the children normally get
                    // ACTION_DOWN, and isTap and flingCheck measure from it.
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float delta = event.getX() - downX;
                    // When the interceptor claims the move, the gallery returns early without
                    // passing the event to handleTouch, so the child keeps the gesture.
                    if (flingCheck(delta)) {
                        return false;
                    }
                    break;
            }
            result = handleTouch(event);
        }
        return result;
    }

    protected void onLayout(boolean change, int left, int top, int right, int bottom) {
        width = right - left;
        height = bottom - top;
        // width and height are updated on every pass, but the pages are resized and reset to
        // offset 0 only when the bounds change.
        if (change) {
            if (pages != null) {
                if (pages[0] != null) {
                    pages[0].notifyPageSelected(height);
                    pages[0].scrollPage(0, 0, slotIndex);
                }
                if (pages[1] != null) {
                    pages[1].notifyPageSelected(height);
                    pages[1].scrollPage(0, 0, slotIndex);
                }
                if (pages[2] != null) {
                    pages[2].notifyPageSelected(height);
                    pages[2].scrollPage(0, 0, slotIndex);
                }
            }
        }
        super.onLayout(change, left, top, right, bottom);
    }

    /**
     * Events that reach the gallery itself, because no child consumed them, go through the same
     * path as intercepted ones, unless a scroll is running.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return scrolling ? true : handleTouch(event);
    }

}
