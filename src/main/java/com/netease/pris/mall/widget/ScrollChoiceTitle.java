/*
 * Horizontal strip of selectable text tabs inside a scroll view, with left and right arrows that
 * step the selection. onFinishInflate creates the tag and badge lists, and bindViews looks up the
 * inflated content, scroll and arrow children by name; addTab relies on both. addTab appends a
 * tab, its badge and its key, then posts TitleLayoutTask, which fixes each tab's width and sets
 * pendingLayout. The next onLayout then refreshes the arrows and reapplies the selection so the
 * chosen tab is centred and underlined. Selection changes are reported to an OnTitleChangeListener
 * by tag.
 */
package com.netease.pris.mall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.widget.BadgeView;
import com.netease.framework.ui.widget.MyHorizontalScrollView;
import com.netease.pris.util.ResourceUtils;

import java.util.LinkedList;
import java.util.List;

public class ScrollChoiceTitle extends LinearLayout implements View.OnClickListener {

    /**
     * Rounds to the nearest pixel: 106 dp at density 1.5 is 159.0 + 0.5, truncated to 159.
     */
    public static int dipToPx(Context c, float dip) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return (int) (dip * metrics.density + 0.5f);
    }

    private OnTitleChangeListener listener;

    /**
     * Keys of the tabs in the order they were added, each the tag or, if that is null, the title;
     * used for index-based navigation.
     */
    private List titles;

    /**
     * The TextView of the selected tab; null until the first selection.
     */
    private View selectedView = null;

    private LinearLayout leftArrow, rightArrow;

    /**
     * 水平滚动
     */
    MyHorizontalScrollView scrollView;
    /**
     * 子标题
     */
    ScrollChoiceTitle$SLinearLayout contentLayout;

    /**
     *  设置标题宽度的回调
     */
    private Runnable scrollToSelectedTask = new TitleLayoutTask(this);
    
    /**
     *  标题的宽度 dp(用于标题滚动)
     */
    int itemWidth = 106;

    /**
     *  最初显示的索引
     */
    private final int initialIndex = 0;
    
    /**
     *  显示标记件的后缀
     */
    private final String badgeSuffix = "badge";

    private List badgeViews;

    /**
     * Set by TitleLayoutTask after it resizes the tabs and consumed by the next onLayout, which
     * alternates between scheduling that task and applying its result.
     */
    boolean pendingLayout = false;
    
    /**
     * 标题Item的默认字号  sp
     */
    private final int defaultTextSize = 16;
    /**
     * 标题Item的默认字号
     */
    private int textSize = defaultTextSize;
    
    /**
     * 标题默认居中
     */
    private final boolean autoScroll = true;
    
    /**
     * 是否加粗显示选中的标题项
     */
    private boolean boldSelected = true;
    
    /**
     * 标题注册点击事件
     */
    private OnClickListener tabClickListener = new TitleClickListener(this);
    
    public ScrollChoiceTitle(Context context) {
        super(context);
    }

    public ScrollChoiceTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void scrollToCenter(View item) {
        // Scrolls so the item's centre meets the viewport centre: an item at left 300 with width
        // 160 has centre 380, and a 400 px viewport then scrolls to 180.
        int destX = item.getLeft() + item.getWidth() / 2;
        scrollView.smoothScrollTo(destX - (scrollView.getWidth()) / 2, 0);
    }

    final void snapToCenter() {
        int scrollX = scrollView.getScrollX();
        int count = contentLayout.getChildCount();
        // Finds the item that straddles the viewport's horizontal middle in visible coordinates;
        // if the middle lies exactly on a boundary, no item matches and nothing scrolls.
        for (int n = 0; n < count; n++) {
            View item = contentLayout.getChildAt(n);
            int left = item.getLeft() - scrollX;
            int right = item.getRight() - scrollX;

            // 找到中间的item
            if (left < scrollView.getWidth() / 2 && right > scrollView.getWidth() / 2) {
                scrollToCenter(item);
                return;
            }
        }
    }

    final void updateArrows() {
        int top = scrollView.getScrollX();
        // The left arrow shows only when the strip is scrolled away from its start.
        if (top <= 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        }
        else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        // The right arrow hides at the end of the content; when the content is narrower than the
        // viewport the limit is negative, so both arrows hide.
        if (top >= contentLayout.getWidth() - scrollView.getWidth()) {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleCenter() {
        // Removing first collapses repeated calls, such as adding several tabs in a row, into one
        // posted run.
        removeCallbacks(scrollToSelectedTask);
        post(scrollToSelectedTask);
    }
    
    public int indexOfTag(String tag){
        // Empty or null tags give -1, so selectNext then selects index 0.
        if(TextUtils.isEmpty(tag)){
            return -1;
        }
        return titles.indexOf(tag);
    }
    
    public void bindViews() {
        // Converts the dp width to pixels in place, so calling bindViews twice would scale it
        // again.
        itemWidth = ScrollChoiceTitle.dipToPx(getContext(), itemWidth);

        setBackgroundDrawable(ThemeHelper.getInstance(getContext()).getDrawable(
                ResourceUtils.getDrawableId(getContext(), "scroll_title_bg")));

        contentLayout = (ScrollChoiceTitle$SLinearLayout) ResourceUtils.findViewByName(getContext(), "content", this);
        scrollView = (MyHorizontalScrollView) ResourceUtils.findViewByName(getContext(), "scroll", this);
        scrollView.setSmoothScrollingEnabled(true);

        scrollView.setOnScrollChangedListener(new TitleScrollListener(this));

        scrollView.setOnTouchListener(new TitleTouchListener(this));

        leftArrow = (LinearLayout) ResourceUtils.findViewByName(getContext(), "left", this);
        leftArrow.setOnClickListener(ScrollChoiceTitle.this);

        rightArrow = (LinearLayout) ResourceUtils.findViewByName(getContext(), "right", this);
        rightArrow.setOnClickListener(ScrollChoiceTitle.this);
    }

    public void selectIndex(int n) {
        // Clamps to the range 0 to size-1; with no titles n becomes -1 and nothing is selected.
        if (n < 0) {
            n = 0;
        }

        if (n >= titles.size()) {
            n = titles.size() - 1;
        }

        if (titles != null && n >= 0) {
            selectByTag((String) titles.get(n));
        }
    }

    public void setSelectedView(View view) {
        // Reselecting the current view does nothing, which is why onLayout clears selectedView
        // before reapplying it.
        if (view == null || view == selectedView) {
            return;
        }

        // Only the bold flag differs between selected and unselected tabs; both get textSize.
        if (selectedView != null && selectedView instanceof TextView) {
            ((TextView) selectedView).setTextSize(textSize);
            ((TextView) selectedView).getPaint().setFakeBoldText(false);
            selectedView.invalidate();
        }

        if (view instanceof TextView) {
            ((TextView) view).setTextSize(textSize);
            ((TextView) view).getPaint().setFakeBoldText(boldSelected);
            view.invalidate();
        }

        // 通知分类修改了
        if (listener != null) {
            // The listener runs before selectedView is updated, so getSelectedTag inside the
            // callback still returns the old tag.
            String oldTag = selectedView == null ? null : (String)selectedView.getTag();
            listener.onSelectionChanged(oldTag, (String)view.getTag());
        }

        selectedView = view;

        // The underline and centring use the text's parent, the tab container inside
        // contentLayout, since refreshTextStyles treats each content child as a FrameLayout around
        // the text.
        contentLayout.setIndicatedView((View) selectedView.getParent());
        scrollToCenter((View) selectedView.getParent());
        invalidate();
    }

    public void setListener(OnTitleChangeListener onTitleChangeListener) {
        this.listener = onTitleChangeListener;
    }

    public void setBadgeShown(String tag, boolean bShow) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // Badge tags are the tab key plus badgeSuffix, so each badge whose tag matches is shown or
        // hidden; unknown tags change nothing.
        for (Object badgeObj : badgeViews) {
            BadgeView badge = (BadgeView) badgeObj;
            if (badge.getTag().equals(tag + badgeSuffix)) {
                if (bShow) {
                    badge.show();
                }
                else {
                    badge.hide();
                }
            }
        }
    }

    public void setBoldSelected(boolean boldSelected) {
        this.boldSelected = boldSelected;
        refreshTextStyles();
    }
    
    public boolean addTab(String title, String tag) {
        if (title == null) {
            return false;
        }

        TextView itemView = new TextView(getContext());
        itemView.setTextSize(textSize);
        itemView.setGravity(Gravity.CENTER);
        itemView.setSingleLine();
        itemView.setText(title);
        itemView.setTextColor(this.getResources().getColor(
                ResourceUtils.getColorId(getContext(), "subsource_info_devider_title_color")));

        // Without a tag, the title doubles as the key that selectByTag later finds with
        // findViewWithTag.
        if (tag != null)
            itemView.setTag(tag);
        else {
            itemView.setTag(title);
        }

        itemView.setOnClickListener(tabClickListener);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        
        contentLayout.addView(itemView, params);

        // The badge is attached to the text view, and its tag pairs it with the tab for
        // setBadgeShown.
        BadgeView badge = new BadgeView(getContext(), itemView);
        badge.setTag(tag != null ? (tag + badgeSuffix) : (title + badgeSuffix));
        badge.setPosition(2);
        badge.setBadgeMargin(dipToPx(getContext(), 5));
        badgeViews.add(badge);

        // Duplicate keys are accepted, but indexOf and findViewWithTag both reach only the first
        // match.
        titles.add(tag != null ? tag : title);

        // Queues a width pass for all tabs once the current work finishes.
        scheduleCenter();
        return true;
    }

    public void selectNext() {
        View view = selectedView;
        // With nothing selected, index is -1 and the first tab is chosen.
        String tag = view == null ? null : (String) view.getTag();
        int index = indexOfTag(tag);

        selectIndex(index + 1);
    }

    
    /**
     * 设置标题的 字号 sp
     */
    public void setTabTextSize(int textSize) {
        // Applied to every tab immediately; the value is in sp, the unit TextView.setTextSize uses
        // by default.
        this.textSize = textSize;
        refreshTextStyles();
    }
    
    public void selectByTag(String tag) {
        View matchView = findViewWithTag(tag);
        // Unknown tags leave the selection unchanged.
        if (matchView != null) {
            setSelectedView(matchView);
        }
    }

    public void selectPrevious() {
        // getSelectedTag returns an empty string when nothing is selected, so index is -1, and the
        // resulting -2 is clamped to the first tab.
        int index = indexOfTag(getSelectedTag());
        selectIndex(index - 1);
    }
    
    public String getSelectedTag() {
        return selectedView != null ? (String) selectedView.getTag() : "";
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void refreshTextStyles() {
        if (contentLayout != null) {
            for (int n = 0; n < contentLayout.getChildCount(); n++) {
                View item = contentLayout.getChildAt(n);
                // Each content child is expected to be a container whose first child is the tab
                // text.
                View text = ((FrameLayout) item).getChildAt(0);
                if (text.equals(selectedView)) {
                    ((TextView) text).setTextSize(textSize);
                    ((TextView) text).getPaint().setFakeBoldText(boldSelected);
                    selectedView = text;
                } 
                else {
                    ((TextView) text).setTextSize(textSize);
                    ((TextView) text).getPaint().setFakeBoldText(false);
                }

                text.invalidate();
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Arrow ids are resolved by resource name on each click; left steps to the previous tab
        // and right to the next.
        if (id == ResourceUtils.getViewId(getContext(), "left")) {
            selectPrevious();
        }
        else if (id == ResourceUtils.getViewId(getContext(), "right")) {
            selectNext();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lists are created here, after inflation, so tabs can be added only once inflation is
        // done.
        badgeViews = new LinkedList();
        titles = new LinkedList();

        bindViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // After TitleLayoutTask has resized the tabs, this pass has final positions, so the arrows
        // are refreshed and the selection is reapplied to recentre it.
        if (pendingLayout) {
            pendingLayout = false;

            updateArrows();
            if (selectedView != null) {
                View atom = selectedView;
                // Clearing selectedView bypasses the same-view check; the listener fires again
                // with a null old tag.
                selectedView = null;
                setSelectedView(atom);
            }
        }
        else {
            // Any other layout posts TitleLayoutTask, which sets pendingLayout and triggers the
            // branch above.
            scheduleCenter();
        }
    }

}
