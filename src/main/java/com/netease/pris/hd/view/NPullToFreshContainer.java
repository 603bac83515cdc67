/*
 * Frame layout that places a pull-down header above a list child and moves both with a single
 * offset. dispatchTouchEvent reads vertical drag distances, changes paddingOffset (negative while
 * the list is pulled down) and mState, and calls invalidate. dispatchDraw and onLayout then
 * position the header and content from paddingOffset and headerHeight. A release past the header
 * height enters the refreshing state, asks ScrollAnimationRunnable to hold the header open and
 * calls the ActionCallback. The owner ends the refresh with finishRefreshingWithTime, which
 * scrolls back and returns to idle. The second child must be an AdapterView, because it is cast to
 * one on every touch and layout.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.logging.Logger;
import com.netease.pris.hd.R;

/**
 * 
 * A frame layout to implement the pull to refresh.
 * 
 *
 */
public class NPullToFreshContainer extends FrameLayout implements AnimationListener {

    private static final boolean DEBUG = false;
    /**
     * Holds one of the STATE_ constants. dispatchDraw reads it to place and label the header, and
     * the touch code reads it to choose how a drag is handled.
     */
    private int mState;
    private final int STATE_NONE = 0;
    private final int STATE_PULLING = 1;
    private final int STATE_RELEASE_TO_REFRESH = 2;
    private final int STATE_REFRESHING = 3;
    private final int STATE_DONE = 4;
    /**
     * Measured height of the header, taken in onLayout; it stays 0 until then. The pull thresholds
     * compare paddingOffset against its negative.
     */
    private int headerHeight = 0;
    /**
     * Copy of the latest ACTION_DOWN, made with MotionEvent.obtain and recycled when replaced.
     * While refreshing it tells an upward drag from a downward one.
     */
    private MotionEvent mLastDownEvent;
    private float mLastTouchY;
    private ActionCallback mRefreshListener;
    /**
     * Last non-null text given to setUpdatedAtText; the header shows it while pulling and
     * refreshing.
     */
    private String updatedAtText;

    private View mHeaderView;
    private ImageView mArrowImage;
    private TextView mStatusText, mUpdatedAtText;
    private ProgressBar mHeaderProgress;
    private RotateAnimation rotateUpAnimation, rotateDownAnimation;

    public NPullToFreshContainer(Context context) {
        super(context);
        initView(context);
    }

    public NPullToFreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NPullToFreshContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The arrow gets a minimum height of 50 dp in pixels, for example 100 px at density 2.0. The
     * down rotation turns the arrow -180 degrees once the pull passes the threshold and the up
     * rotation turns it back. Both take 250 ms, pivot on the centre and keep their final angle.
     */
    private void initView(Context context) {
        setDrawingCacheEnabled(false);
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header, null);
        mHeaderView.setVisibility(View.INVISIBLE);
        mHeaderView.setBackgroundColor(0xfff7f7f8);
        mArrowImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mArrowImage.setScaleType(ScaleType.FIT_CENTER);
        float d = context.getResources().getDisplayMetrics().density;
        mArrowImage.setMinimumHeight((int) (50.0f * d));
        mStatusText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mUpdatedAtText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
        mUpdatedAtText.setVisibility(VISIBLE);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        rotateDownAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);
        rotateDownAnimation.setAnimationListener(this);
        rotateUpAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header view becomes the first child; the list view follows it.
        addView(mHeaderView, headerParams);
        scroller = new ScrollAnimationRunnable(this);
    }

    /**
     * 0 means the header is closed and -headerHeight means it is fully shown; onLayout puts the
     * content top at -paddingOffset.
     */
    int paddingOffset;

    /**
     * The distance passed equals -headerHeight minus paddingOffset. With a header of 80 and an
     * offset of -30 that is -50, the gap to the fully open position.
     */
    private void scrollToRefreshPosition() {
        scroller.startScroll(-paddingOffset - headerHeight, 250);
    }

    /**
     * Passes -paddingOffset, the gap back to 0, and does nothing when the header is already
     * closed.
     */
    private void scrollBackToTop() {
        if (paddingOffset != 0) {
            scroller.startScroll(-paddingOffset, 250);
        }
    }

    private ScrollAnimationRunnable scroller;

    /**
     * When true, every touch is turned into a cancel, passed down and consumed.
     */
    boolean interceptDisabled;

    /**
     * Start the refresh procedure.
     */
    public void startRefresh() {

        // Starts a refresh from code: it opens the header and calls the listener just as a release
        // past the threshold does.
        mState = STATE_REFRESHING;
        scrollToRefreshPosition();
        notifyRefreshListener();

    }

    /**
     * Set the refresh action listener.
     * ActionCallback.
     */
    public void setRefreshListener(ActionCallback actionListener) {
        this.mRefreshListener = actionListener;
    }

    /**
     * Finish the refreshing and set the new refresh time.
     * 
     * @param newTime The new updated time to show.
     */
    public void refreshWithTime(String newTime) {
        finishRefreshingWithTime(newTime);
    }

    /**
     * Show the refreshing state without notifying the listener.
     */
    public void finishRefreshing() {
        // Enters the refreshing state and opens the header, but the listener is not called.
        mState = STATE_REFRESHING;
        scrollToRefreshPosition();
    }

    /**
     * Call this method after the refreshing is done. With new refreshing time
     * to show.
     */
    public void finishRefreshingWithTime(String newTime) {
        // A null time keeps the previous text; the scroll back is started before the state returns
        // to idle.
        setUpdatedAtText(newTime);
        if (paddingOffset != 0) {
            scrollBackToTop();
        }
        mState = STATE_NONE;
    }

    public void notifyRefreshListener() {
        if (mRefreshListener != null) {
            mRefreshListener.onAction();
        }
    }

    public void setUpdatedAtText(String text) {
        // Null is ignored, so the header keeps showing the last time.
        if (text != null) {
            updatedAtText = text;
        }
    }

    /**
     * Compared with the list's current first-child top to tell whether the list sits at its very
     * start.
     */
    int initialListTop = 0; // initial top of the list's first child

    /**
     * Children are drawn first, then the header and content are moved for the next frame.
     * offsetTopAndBottom takes a delta, so subtracting getTop makes the result absolute: content
     * top becomes -paddingOffset and header top becomes -headerHeight - paddingOffset. With a
     * header of 80 and an offset of -30, content starts at 30 and the header spans -50 to 30.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final View headerView = getChildAt(0);
        final View contentView = getChildAt(1);

        switch (mState) {
        case STATE_NONE:
            // Idle: the header is hidden and the content covers the whole container.
            headerView.setVisibility(View.INVISIBLE);
            contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            break;
        case STATE_PULLING:
        case STATE_RELEASE_TO_REFRESH:
            headerView.setVisibility(View.VISIBLE);
            contentView.offsetTopAndBottom(-paddingOffset - contentView.getTop());
            headerView.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.INVISIBLE);
            headerView.offsetTopAndBottom(-headerHeight - paddingOffset - headerView.getTop());
            if (mState == STATE_PULLING) {
                mStatusText.setText(R.string.pull_to_fresh_text);
            } else {
                mStatusText.setText(R.string.release_to_fresh_text);
            }
            if (updatedAtText != null) {
                mUpdatedAtText.setText(updatedAtText);
            }
            break;
        case STATE_REFRESHING:
            // The content bottom is stretched to the container height, and the spinner replaces
            // the arrow.
            headerView.setVisibility(View.VISIBLE);
            contentView.offsetTopAndBottom(-paddingOffset - contentView.getTop());
            int lastTop = headerView.getTop();
            contentView.layout(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                    getHeight());
            mHeaderProgress.setVisibility(View.VISIBLE);
            mArrowImage.clearAnimation();
            mArrowImage.setVisibility(View.INVISIBLE);
            mStatusText.setText(R.string.list_refreshing_text);
            if (updatedAtText != null) {
                mUpdatedAtText.setText(updatedAtText);
            }
            headerView.offsetTopAndBottom(-headerHeight - paddingOffset - lastTop);
            break;
        case STATE_DONE:
            // A drag during a refresh: placement is as for refreshing, but the arrow is left
            // untouched.
            contentView.invalidate();
            contentView.offsetTopAndBottom(-paddingOffset - contentView.getTop());
            lastTop = headerView.getTop();
            contentView.layout(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                    getHeight());
            mHeaderProgress.setVisibility(View.VISIBLE);
            mUpdatedAtText.setVisibility(View.VISIBLE);
            mStatusText.setText(R.string.list_refreshing_text);
            headerView.offsetTopAndBottom(-headerHeight - paddingOffset - lastTop);
            break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sending a cancel lets children drop any press they are tracking; returning true consumes
        // the event.
        if (interceptDisabled) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            return true;
        } else {
            // Masking the low eight bits drops the pointer index from multi-touch actions.
            int maskedAction = ev.getAction() & 0x000000FF;
            AdapterView list = (AdapterView) getChildAt(1);
            Adapter a = list.getAdapter();
            // With no adapter or no items, every event is consumed and the list gets nothing, so
            // no pull can start.
            if (a == null || a.getCount() == 0)
                return true;
            float currentY = ev.getY();
            float currentX = ev.getX();
            switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:

                mLastTouchY = currentY;
                if (mLastDownEvent != null) {
                    mLastDownEvent.recycle();
                }
                mLastDownEvent = MotionEvent.obtain(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing while the list is pulled past the threshold at its first item starts a
                // refresh. The up event becomes a cancel, which reaches the list through the call
                // at the method end, so the list does not take it as a click.
                if (list.getFirstVisiblePosition() == 0 && list.getTop() > 0 && mState == STATE_RELEASE_TO_REFRESH) {

                    mState = STATE_REFRESHING;
                    scrollToRefreshPosition();
                    notifyRefreshListener();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    break;
                }
                // A release during a refresh snaps the header back to fully open.
                if (mState == STATE_REFRESHING) {
                    scrollToRefreshPosition();
                } else if (mState == STATE_DONE) {
                    View headerView = this.getChildAt(0);
                    int top = headerView.getBottom();
                    // The header bottom decides the outcome: at or past full height it reopens,
                    // and if partly visible it closes. The state stays STATE_DONE in both cases.
                    if (top >= headerHeight) {
                        scrollToRefreshPosition();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        return super.dispatchTouchEvent(ev);
                    } else if (top > 0 && top < headerHeight) {
                        scrollBackToTop();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        return super.dispatchTouchEvent(ev);
                    }
                } else {
                    // Any other state closes the header and goes idle.
                    scrollBackToTop();
                    mState = STATE_NONE;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up; going from y 300 to 340 gives -40.
                float deltaY = mLastTouchY - currentY;
                mLastTouchY = currentY;
                int position = list.getFirstVisiblePosition();
                int top;
                if (list.getChildCount() > 0) {
                    top = list.getChildAt(0).getTop();
                } else {
                    top = 0;
                }
                // A drag below the down point during a refresh goes straight to the list. Moving
                // above the down point switches to STATE_DONE, so the header can be pushed away.
                if (mState == STATE_REFRESHING) {

                    float yFactor = mLastDownEvent.getY() - currentY;
                    if (yFactor <= 0) {
                        return super.dispatchTouchEvent(ev);
                    }
                    mState = STATE_DONE;
                }
                if (mState == STATE_DONE) {
                    // Drags are damped by 1.7 here; a 34 px move up adds 20 to the offset.
                    int padding = paddingOffset + (int) (deltaY / 1.7f);
                    // The header is fully open and the list is at its start, so a further pull
                    // down has nothing left to open and goes to the list.
                    if (position == 0 && paddingOffset == -headerHeight && deltaY < 0)
                        return super.dispatchTouchEvent(ev);
                    // While the header is partly open it follows the drag and the event is
                    // consumed.
                    if (padding > -headerHeight && padding < 0 && paddingOffset < 0) {
                        paddingOffset = padding;
                        invalidate();
                        return true;
                    } else if (padding > 0 && paddingOffset < 0) {
                        paddingOffset = 0;
                        invalidate();
                        return true;
                    }
                    Logger.log("dispatchevent", "top: " + top);
                    // Reopens the header from closed only when the list sits exactly at its start
                    // and the finger moves down.
                    if (position == 0 && paddingOffset == 0 && deltaY < 0 && top == initialListTop) {
                        Logger.log("dispatchevent", "position == 0 && mPadding == 0 && scrollY < 0:  newPadding: "
                                + padding);
                        if (padding < 0) {
                            paddingOffset = padding;
                            invalidate();
                            return true;
                        }
                    } else if (position == 0 && padding < 0 && top == initialListTop) {
                        paddingOffset = padding;
                        invalidate();
                        return true;
                    } else if (position == 0 && padding > 0) {
                        paddingOffset = 0;
                    }
                    return super.dispatchTouchEvent(ev);
                }
                // A pull starts only at the list's first item, either with its first child at the
                // initial top while moving down, or with the list already displaced. The offset
                // moves by half the drag, so 40 px down gives -20.
                if (position == 0 && ((top == initialListTop && deltaY < 0) || list.getTop() > 0)) {
                    paddingOffset += (int) deltaY / 2;
                    // Inside the header range the state becomes pulling, and coming back from
                    // release-to-refresh rotates the arrow back up.
                    if (paddingOffset > -headerHeight
                            && paddingOffset < 0
                            && (mState == STATE_NONE || mState == STATE_PULLING || mState == STATE_RELEASE_TO_REFRESH)) {
                        mHeaderProgress.setVisibility(View.INVISIBLE);
                        mArrowImage.setVisibility(View.VISIBLE);
                        if (mState == STATE_RELEASE_TO_REFRESH) {
                            mArrowImage.clearAnimation();
                            mArrowImage.startAnimation(rotateUpAnimation);
                        }
                        mState = STATE_PULLING;
                    } else if (paddingOffset <= -headerHeight && mState == STATE_PULLING) {
                        mHeaderProgress.setVisibility(View.INVISIBLE);
                        mArrowImage.setVisibility(View.VISIBLE);

                        mArrowImage.clearAnimation();
                        mArrowImage.startAnimation(rotateDownAnimation);
                        mState = STATE_RELEASE_TO_REFRESH;

                    }
                    invalidate();
                    // While the content is displaced the list gets a cancel, so it neither scrolls
                    // nor registers a click.
                    if (paddingOffset != 0) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    return super.dispatchTouchEvent(ev);
                } else if (mState == STATE_PULLING || mState == STATE_RELEASE_TO_REFRESH) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    return super.dispatchTouchEvent(ev);
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * These callbacks do nothing; the class registers itself only on the down rotation.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // The scroller and the arrow animations stay, so a refresh that ends after detach, or a
        // pull after the view is attached again, still finds them.
        mRefreshListener = null;
        super.onDetachedFromWindow();
    }

    /**
     * Makes the first layout measure headerHeight and initialListTop.
     */
    private boolean firstLayout = true;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The passed bounds are ignored: the header sits right above the content, both shifted by
        // -paddingOffset. On the first pass headerHeight is still 0, so the header's real height
        // is used only from the next layout.
        getChildAt(0).layout(0, -headerHeight - paddingOffset, getMeasuredWidth(),
                -paddingOffset);
        getChildAt(1).layout(0, -paddingOffset, getMeasuredWidth(), getMeasuredHeight());
        // Also retried while headerHeight is 0, for a header measured at zero height.
        if (firstLayout || headerHeight == 0) {
            headerHeight = getChildAt(0).getMeasuredHeight();
            AdapterView list = (AdapterView) getChildAt(1);
            if (list.getCount() > 0) {
                View firstChild = list.getChildAt(0);
                if (firstChild != null) {
                    initialListTop = list.getChildAt(0).getTop();
                }
            }
            firstLayout = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
