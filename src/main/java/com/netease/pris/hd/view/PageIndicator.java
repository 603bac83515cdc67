/*
 * Draws a page indicator as a row of dots for only the group of pages that holds the current page.
 * An ellipsis comes first when earlier groups exist, and a trailing ellipsis plus the total page
 * count come last when later groups exist. setCount sets the page count, group size and current
 * page and rebuilds the row. previousPage, nextPage and setCurrentPosition move the current page
 * and either refocus a dot inside the group or rebuild for the new group. Dots removed on a
 * rebuild are pooled by tag and reused.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.hd.R;
import com.netease.pris.util.BitmapUtils;

import java.util.LinkedList;

/**
 * 
 * The PageIndicator is a row of dots, one per page of the current group,
 * it should look like this:<br>
 * 
 * [...][.][x][.][...][7]
 * <p>
 * x stands for the current page, the ellipses mark pages outside the current
 * group and 7 is the page count, shown after the trailing ellipsis.
 * 
 */
public class PageIndicator extends LinearLayout {

    private static final String TAG = "PageIndicator";

    private static final float DEFAULT_TEXT_SIZE = 12f;

    /**
     * Applied on both sides of each normal dot and only on the inner side of the ellipses and
     * count; the focused dot gets zero margins.
     */
    private static final int DOT_MARGIN = 5; // in pixel

    /**
     * Set on every dot so recycleDots and resetDotBackgrounds can tell dots apart from the
     * ellipsis and count views, which carry no tag.
     */
    private static final Object DOT_TAG = new Object();

    // the reused dots which are not in use now.
    private LinkedList recycledDots = new LinkedList();
    // the resource id of dot background
    private int dotBackground = R.drawable.indicator_dot_bg;
    // the resource id of current dot background
    private int focusedBackground = R.drawable.indicator_focused_bg;
    // if to display page index numbers, default is true.
    private boolean showNumbers = true;

    /**
     * These three views are created once in the constructor and re-added on every rebuild; they
     * are never pooled.
     */
    private TextView startEllipsisView;

    private TextView endEllipsisView;

    private TextView pageCountView;

    // number of pages
    private int size;

    // the max number of dots in one group
    private int groupSize;

    // the current page index, also can be consider as current dot id, 0 based
    // as well.
    private int currentPosition;

    // the first dot id of current group, 0 based as well
    private int startPosition;

    // the last dot id of current group, 0 based as well
    private int endPosition;

    /**
     * Dot currently drawn in the focused style; setFocusedView restores the previous one, so at
     * most one dot has that style.
     */
    private TextView focusedView;

    /**
     * When true, the leading ellipsis is child 0, which shifts every dot's child index by one.
     */
    private boolean showStartEllipsis;

    private boolean showEndEllipsis;

    private float textSize = DEFAULT_TEXT_SIZE;

    public PageIndicator(Context context) {
        this(context, null);
    }

    /**
     * The ellipsis and page count views are configured here but only added by rebuildIndicator, so
     * the row stays empty until setCount runs.
     */
    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        startEllipsisView = new TextView(getContext());
        startEllipsisView.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM);
        startEllipsisView.setTextSize(textSize);
        startEllipsisView.setTextColor(Color.argb(255, 153, 153, 153));
        startEllipsisView.setText("...");

        endEllipsisView = new TextView(getContext());
        endEllipsisView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        endEllipsisView.setTextSize(textSize);
        endEllipsisView.setTextColor(Color.argb(255, 153, 153, 153));
        endEllipsisView.setText("...");

        pageCountView = new TextView(getContext());
        pageCountView.setTextSize(textSize);
        pageCountView.setGravity(Gravity.CENTER_VERTICAL);
        pageCountView.setPadding(0, 0, 0, BitmapUtils.dipToPx(this.getContext(), 2.0F));
        pageCountView.setTextColor(Color.argb(255, 153, 153, 153));
    }

    /**
     * A null view throws, and the view already focused returns early so its grow animation is not
     * restarted. Otherwise the previous dot is restored, and the new one takes the focused
     * drawable's intrinsic size, zero side margins, 2dp bottom padding and the grow animation,
     * which setFillAfter holds at its end state.
     */
    private void setFocusedView(TextView view) {
        if (view == null) {
            throw new RuntimeException("input is null");
        }
        if (view == focusedView) {
            return;
        }
        if (focusedView != null) {
            clearFocusedView();
        }

        focusedView = view;

        Animation focusedAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.grow);
        focusedAnim.setFillAfter(true);
        Drawable focusedDrawable = getResources().getDrawable(focusedBackground);
        int focusedWidth = focusedDrawable.getIntrinsicWidth();
        int focusedHeight = focusedDrawable.getIntrinsicHeight();
        LinearLayout.LayoutParams layoutParams = (LayoutParams) view
                .getLayoutParams();
        layoutParams.width = focusedWidth;
        layoutParams.height = focusedHeight;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        view.setLayoutParams(layoutParams);
        view.setBackgroundDrawable(focusedDrawable);
        view.setPadding(0, 0, 0, BitmapUtils.dipToPx(this.getContext(), 2.0F));
        view.startAnimation(focusedAnim);
    }

    /**
     * Rounds position down to a multiple of groupSize by subtracting groupSize until the value
     * goes negative, so groupSize must be positive for the loop to end. Example with groupSize 5:
     * position 7 goes 7, 2, -3 in two steps and returns 5, position 4 returns 0, and any negative
     * position returns 0.
     */
    private int getGroupStart(int position) {
        if (position >= 0) {
            int groupCount = 0;
            while (position >= 0) {
                groupCount++;
                position -= groupSize;
            }
            return groupSize * (groupCount - 1);
        }
        return 0;
    }

    /**
     * Inside the current group only the focus moves; otherwise the whole row is rebuilt. The child
     * index adds one for a leading ellipsis, so startPosition 5 and currentPosition 6 with an
     * ellipsis give child 2.
     */
    private void updateCurrentDot() {
        if (isOutsideGroup()) {
            rebuildIndicator();
        } else {
            int relativePos = currentPosition - startPosition;
            int reqViewPos = relativePos + (showStartEllipsis ? 1 : 0);
            TextView newFocusedView = (TextView) getChildAt(reqViewPos);
            if (showNumbers) {
                newFocusedView.setText(String.valueOf(currentPosition + 1));
            } else {
                newFocusedView.setText(null);
            }
            setFocusedView(newFocusedView);
        }
    }

    /**
     * Example with size 12, groupSize 5 and currentPosition 7: startPosition is 5 and endPosition
     * is min(9, 11) = 9, so both ellipses show. The children are [...], five dots, [...] and [12],
     * and child 7 - 5 + 1 = 3 gets the focus with text 8.
     */
    private void rebuildIndicator() {
        // The old focused dot is restored to plain style before pooling. focusedView is then
        // cleared so that setFocusedView does not skip styling when that same pooled view is
        // reused as the new focus.
        clearFocusedView();
        focusedView = null;
        recycleDots();
        startPosition = getGroupStart(currentPosition);
        endPosition = Math.min(startPosition + groupSize - 1, size - 1);
        // A start past the end occurs when currentPosition lies in a group beyond the last page,
        // or when size is 0, which gives start 0 and end -1.
        if (startPosition > endPosition) {
            throw new RuntimeException("start-pos > end-pos, start-pos: "
                    + startPosition + ", end-pos: " + endPosition
                    + ", mGroupSize: " + groupSize + ", mSize: " + size);
        }
        showStartEllipsis = startPosition > 0;
        showEndEllipsis = endPosition < size - 1;
        if (showStartEllipsis) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 0;
            lp.rightMargin = DOT_MARGIN;
            addView(startEllipsisView, lp);
        }
        Drawable dotDrawable = getResources().getDrawable(dotBackground);
        int dotWidth = dotDrawable.getIntrinsicWidth();
        int dotHeight = dotDrawable.getIntrinsicHeight();
        // Adds one dot per page in the group, reusing pooled dots before inflating new ones, and
        // resets each to the plain background with no text.
        for (int i = startPosition; i <= endPosition; i++) {
            TextView dot = obtainRecycledDot();
            if (dot == null) {
                dot = (TextView) LayoutInflater.from(getContext()).inflate(
                        R.layout.dot, null);
            }
            dot.setBackgroundDrawable(dotDrawable);
            dot.setText(null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    dotWidth, dotHeight);
            lp.leftMargin = DOT_MARGIN;
            lp.rightMargin = DOT_MARGIN;
            addView(dot, lp);
            dot.setTag(DOT_TAG);
        }
        // The page count is shown only with the trailing ellipsis, so the last group has no count.
        if (showEndEllipsis) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = DOT_MARGIN;
            lp.rightMargin = 0;
            addView(endEllipsisView, lp);

            LinearLayout.LayoutParams pageCountLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pageCountLayoutParams.leftMargin = DOT_MARGIN;
            pageCountLayoutParams.rightMargin = 0;
            addView(pageCountView, pageCountLayoutParams);
        }
        int relativeCurrentPoi = currentPosition - startPosition;
        int actualCurrentPoi = relativeCurrentPoi + (showStartEllipsis ? 1 : 0);
        TextView focus = ((TextView) getChildAt(actualCurrentPoi));
        // When the computed index has no child, such as a negative currentPosition whose group
        // start is 0 with no leading ellipsis, currentPosition is reset to 0 and child 0 is
        // focused.
        if (focus == null) {
            currentPosition = 0;
            focus = ((TextView) getChildAt(currentPosition));
        }

        // With numbers on, the focused dot shows its 1-based page number; with them off, it is
        // blank.
        if (showNumbers) {
            focus.setText(String.valueOf(currentPosition + 1));
        } else {
            focus.setText(null);
        }
        setFocusedView(focus);
    }

    /**
     * Takes the head of the pool, or returns null when the pool is empty so the caller inflates a
     * new dot.
     */
    private TextView obtainRecycledDot() {
        if (recycledDots.size() > 0) {
            return (TextView) recycledDots.poll();
        }
        return null;
    }

    /**
     * Pools only tagged children, which are the dots, then detaches all children so every view can
     * be re-added in the new order.
     */
    private void recycleDots() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                Object tag = child.getTag();
                if (tag != null) {
                    recycledDots.add((TextView) child);
                }
            }
        }
        removeAllViews();
        invalidate();
    }

    /**
     * True when currentPosition is before startPosition or after endPosition, which is the signal
     * to rebuild.
     */
    private boolean isOutsideGroup() {
        return currentPosition < startPosition || currentPosition > endPosition;
    }

    /**
     * Returns the focused view to plain dot style: it stops the grow animation, applies the dot
     * drawable's intrinsic size with DOT_MARGIN on both sides, and removes the text and padding.
     * focusedView itself keeps pointing at the view.
     */
    private void clearFocusedView() {
        if (focusedView != null) {
            Drawable dotDrawable = getResources().getDrawable(dotBackground);
            int dotWidth = dotDrawable.getIntrinsicWidth();
            int dotHeight = dotDrawable.getIntrinsicHeight();
            focusedView.clearAnimation();

            focusedView.setBackgroundDrawable(dotDrawable);
            focusedView.setText(null);
            LinearLayout.LayoutParams layoutParams = (LayoutParams) focusedView
                    .getLayoutParams();
            layoutParams.width = dotWidth;
            layoutParams.height = dotHeight;
            layoutParams.leftMargin = DOT_MARGIN;
            layoutParams.rightMargin = DOT_MARGIN;
            focusedView.setLayoutParams(layoutParams);
            focusedView.setPadding(0, 0, 0, 0);
            invalidate();
        }
    }

    /**
     * toggle current page to previous page
     */
    public void previousPage() {
        // A negative position throws, and at page 0 nothing moves.
        if (currentPosition < 0) {
            throw new RuntimeException("mCurrPos < 0: " + currentPosition);
        }
        if (currentPosition == 0) {
            return;
        }
        currentPosition--;
        updateCurrentDot();
    }

    /**
     * Applies only to the two ellipses and the page count; dots keep the text size from their
     * layout.
     */
    public void setTextSize(float textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            startEllipsisView.setTextSize(this.textSize);
            endEllipsisView.setTextSize(this.textSize);
            pageCountView.setTextSize(this.textSize);
        }
    }

    /**
     * set the current page position/dot position
     * 
     * @param newPosition
     */
    public void setCurrentPosition(int newPosition) {
        // No range check is made here. An equal value does nothing, and a value outside the
        // current group triggers a rebuild.
        if (newPosition != currentPosition) {
            currentPosition = newPosition;
            updateCurrentDot();
        }
    }

    /**
     * set new resource ids of dot background and current dot background. If
     * you want to only change dot background or only change current dot
     * background, just set the other one to a non-positive value. Non-positive
     * values are ignored.
     * 
     * @param dotBackgroundRes
     * @param currentDotBackgroundRes
     */
    public void setDotBackgrounds(int dotBackgroundRes,
            int currentDotBackgroundRes) {
        // New backgrounds affect only dots styled after this call. Dots already shown keep theirs
        // until a rebuild, a focus change or resetDotBackgrounds.
        if (dotBackgroundRes > 0 && dotBackground != dotBackgroundRes) {
            dotBackground = dotBackgroundRes;
        }
        if (currentDotBackgroundRes > 0
                && focusedBackground != currentDotBackgroundRes) {
            focusedBackground = currentDotBackgroundRes;
        }
    }

    /**
     * set the page count, the group size and the current position
     * 
     * @param count
     */
    public void setCount(int count, int groupSize, int currentPositon) {
        // Any change among the three values rebuilds the row and updates the count text, while
        // identical values do nothing. groupSize must be positive for the rebuild to finish.
        if (count != size || groupSize != this.groupSize
                || currentPositon != this.currentPosition) {
            this.size = count;
            this.groupSize = groupSize;
            currentPosition = currentPositon;
            pageCountView.setText("" + this.size);
            rebuildIndicator();
        }
    }

    /**
     * set if to show page index numbers
     * 
     * @param isShow
     */
    public void setShowNumbers(boolean isShow) {
        // Takes effect the next time a dot is focused; the text of the dot already focused does
        // not change.
        if (showNumbers != isShow) {
            showNumbers = isShow;
        }
    }

    /**
     * toggle current page to next page
     */
    public void nextPage() {
        // A position at or past size throws, and on the last page nothing moves.
        if (currentPosition >= size) {
            throw new RuntimeException("mCurPos >= mSize: " + currentPosition);
        }
        if (currentPosition < size - 1) {
            currentPosition++;
            updateCurrentDot();
        }
    }

    /**
     * use this method to reset all in-use dots except the focused one to dot
     * background.
     */
    public void resetDotBackgrounds() {
        // Only tagged children are dots, so the ellipses and count are skipped, and the focused
        // dot keeps its focused background.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView != null && childView.getTag() != null) {
                if (childView != focusedView) {
                    childView.setBackgroundResource(dotBackground);
                }
            }
        }
        invalidate();
    }
}
