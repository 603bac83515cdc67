/*
 * Holds two item lists: main buttons and sub-menu buttons. Each showMenu or showMenuWithOffset
 * call builds a fresh popup from them: it dismisses any open popup, inflates one button per item
 * with a background chosen by position, measures the content, and places it above the given point.
 * The popup is moved left when it would cross the right edge of the visible frame. A button click
 * reports the tagged item's index to the IntListener. switchToSubMenu toggles which button group
 * is visible and needs a popup that has been shown and not dismissed.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.netease.pris.hd.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A popup menu of quick action buttons, with an optional sub menu that can
 * be shown in place of the main buttons.
 */
public class QuickActionMenu implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Both lists hold IndexedLabel objects in insertion order, which becomes button order; changes
     * take effect only on the next show call.
     */
    private ArrayList primaryItems;
    private ArrayList secondaryItems;
    /**
     * Null until a show call and again after dismiss; each show call replaces it with a new popup.
     */
    private PopupWindow popupWindow;

    /**
     * Read only when a show method builds the popup, so setFocusable affects the next show, not a
     * popup already on screen.
     */
    private boolean focusable;

    private IntListener listener;

    /**
     * A constructor which needs only a context parameter.
     * 
     * @param context
     *            Used for getting the inflater and retrieving string
     *            resources.
     */
    public QuickActionMenu(Context context) {
        primaryItems = new ArrayList();
        secondaryItems = new ArrayList();

        this.context = context;
        inflater = LayoutInflater.from(context);

        focusable = true;
    }

    /**
     * Measures the content view to obtain the height of the popup window.
     */
    private int measureContentHeight(View anchor, PopupWindow popup,
            View contentView, int width, int marginVertical) {
        int popupWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.AT_MOST);
        int popupHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                popup.getMaxAvailableHeight(anchor), View.MeasureSpec.AT_MOST);

        contentView.measure(popupWidthMeasureSpec, popupHeightMeasureSpec);
        return contentView.getMeasuredHeight();
    }

    /** Remove all existing items on the popup view */
    public void clearItems() {
        // Does not touch a popup already showing; its buttons stay until it is rebuilt.
        primaryItems.clear();
        secondaryItems.clear();
    }

    /** Add an item to the popup view using the resource ID for the text */
    public void addItemResource(int itemID, int resourceID) {
        // Resolves the text immediately, so a later locale change does not update items already
        // added.
        String text = context.getResources().getString(resourceID);
        addItem(itemID, text);
    }

    /** Add an item to the popup view using the text string */
    public void addItem(int itemID, String text) {
        IndexedLabel item = new IndexedLabel(this, itemID, text);
        primaryItems.add(item);
    }

    public void updatePosition(View anchor, int anchorX, int anchorY) {
        if (popupWindow != null) {
            // Passing -1 for width and height keeps the popup's current size and moves only its
            // position; this does nothing when no popup exists.
            popupWindow.update(anchorX, anchorY, -1, -1);
        }
    }

    /** Show the menu with this anchor view and given coordinates */
    public void showMenu(View anchor, int anchorX, int anchorY, int displayY) {
        // Dismissing first keeps at most one popup from this menu on screen at a time.
        dismiss();

        View contentView = inflater.inflate(R.layout.popup_menu_window, null,
                false);
        ViewGroup actionsRoot = (ViewGroup) contentView
                .findViewById(R.id.quick_actions_buttons);
        ViewGroup subMenuRoot = (ViewGroup) contentView
                .findViewById(R.id.sub_menu);

        // Background by position: with 3 items, first, middle, end; with 2, first and end; with 1,
        // the single-item selector.
        int total = 0;
        int index = 0;
        int drawableID = 0;
        Button button = null;
        IndexedLabel item = null;
        Iterator iter = primaryItems.iterator();
        total = primaryItems.size();
        while (iter.hasNext()) {
            item = (IndexedLabel) iter.next();
            // Inflated against actionsRoot only for layout params; attachToRoot is false, so
            // addView is needed below.
            button = (Button) inflater.inflate(
                    R.layout.widgets_quick_actions_item_vertical, actionsRoot,
                    false);
            button.setText(item.text);
            button.setTag(item);
            drawableID = R.drawable.quick_actions_middle_item_selector;
            if (index == 0) {
                drawableID = R.drawable.quick_actions_first_item_selector;
                if (total == 1) {
                    drawableID = R.drawable.quick_actions_only_single_item_selector;
                }
            } else if (index == total - 1) {
                drawableID = R.drawable.quick_actions_end_item_selector;
            }
            button.setBackgroundResource(drawableID);
            button.setOnClickListener(this);
            actionsRoot.addView(button);
            index++;
        }

        // Sub-menu buttons use the same styling and click handling but are added to subMenuRoot.
        // Both groups exist in the popup, and switchToSubMenu chooses which one is visible.
        iter = secondaryItems.iterator();
        total = secondaryItems.size();
        index = 0;
        while (iter.hasNext()) {
            item = (IndexedLabel) iter.next();
            button = (Button) inflater.inflate(
                    R.layout.widgets_quick_actions_item_vertical, actionsRoot,
                    false);
            button.setText(item.text);
            button.setTag(item);
            drawableID = R.drawable.quick_actions_middle_item_selector;
            if (index == 0) {
                drawableID = R.drawable.quick_actions_first_item_selector;
                if (total == 1) {
                    drawableID = R.drawable.quick_actions_only_single_item_selector;
                }
            } else if (index == total - 1) {
                drawableID = R.drawable.quick_actions_end_item_selector;
            }
            button.setBackgroundResource(drawableID);
            button.setOnClickListener(this);
            subMenuRoot.addView(button);
            index++;
        }

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(focusable);
        // The popup never takes the soft keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOutsideTouchable(true);

        // Always zero here, so xoff is either anchorX or anchorX minus the popup width.
        int leftOffset = 0;

        int popupAnchorX = anchorX;
        int popupAnchorY = anchorY;
        int marginVertical = 0;

        // The anchor's measured width becomes the upper bound on the content width.
        int anchorWidth = anchor.getMeasuredWidth();

        int height = measureContentHeight(anchor, popupWindow, contentView,
                anchorWidth, marginVertical);

        int width = contentView.getMeasuredWidth();

        Rect visibleFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(visibleFrame);

        // Puts the popup's bottom edge at anchorY. For example, with anchorY 500 and height 120,
        // the top is 380.
        int anchorTop = popupAnchorY - height;

        // If the popup would run past the right edge, its right edge is aligned to anchorX
        // instead. For example, anchorX 900, width 200 and frame right 1000 give 1100 > 1000, so
        // xoff becomes 700.
        if (popupAnchorX + width > visibleFrame.right) {
            int xoff = (popupAnchorX - width) + leftOffset;
            // The popup's bottom lies below the visible frame, so it is lifted by its height plus
            // displayY. For example, anchorY 1300, height 120, bottom 1200 and displayY 50 move
            // the top from 1180 to 1010.
            if (anchorTop + height > visibleFrame.bottom) {
                anchorTop = anchorTop - height - displayY;
            }
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff,
                    anchorTop);
        } else {
            int xoff = popupAnchorX - leftOffset;
            if (anchorTop + height > visibleFrame.bottom) {
                anchorTop = anchorTop - height - displayY;
            }
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff,
                    anchorTop);
        }

        // The listener is attached after showing; dismissal behavior comes from
        // PopupDismissListener.
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }

    /**
     * Same as showMenu except for vertical placement: the popup top is two heights above anchorY,
     * and it falls back to backUpY when that would go above zero.
     */
    public void showMenuWithOffset(View anchor, int anchorX, int anchorY,
            int backUpY, int displayY) {
        dismiss();

        View contentView = inflater.inflate(R.layout.popup_menu_window, null,
                false);
        ViewGroup actionsRoot = (ViewGroup) contentView
                .findViewById(R.id.quick_actions_buttons);
        ViewGroup subMenuRoot = (ViewGroup) contentView
                .findViewById(R.id.sub_menu);

        int total = 0;
        int index = 0;
        int drawableID = 0;
        Button button = null;
        IndexedLabel item = null;
        Iterator iter = primaryItems.iterator();
        total = primaryItems.size();
        // Same position-based background choice as in showMenu.
        while (iter.hasNext()) {
            item = (IndexedLabel) iter.next();
            button = (Button) inflater.inflate(
                    R.layout.widgets_quick_actions_item_vertical, actionsRoot,
                    false);
            button.setText(item.text);
            button.setTag(item);
            drawableID = R.drawable.quick_actions_middle_item_selector;
            if (index == 0) {
                drawableID = R.drawable.quick_actions_first_item_selector;
                if (total == 1) {
                    drawableID = R.drawable.quick_actions_only_single_item_selector;
                }
            } else if (index == total - 1) {
                drawableID = R.drawable.quick_actions_end_item_selector;
            }
            button.setBackgroundResource(drawableID);
            button.setOnClickListener(this);
            actionsRoot.addView(button);
            index++;
        }

        iter = secondaryItems.iterator();
        total = secondaryItems.size();
        index = 0;
        while (iter.hasNext()) {
            item = (IndexedLabel) iter.next();
            button = (Button) inflater.inflate(
                    R.layout.widgets_quick_actions_item_vertical, actionsRoot,
                    false);
            button.setText(item.text);
            button.setTag(item);
            drawableID = R.drawable.quick_actions_middle_item_selector;
            if (index == 0) {
                drawableID = R.drawable.quick_actions_first_item_selector;
                if (total == 1) {
                    drawableID = R.drawable.quick_actions_only_single_item_selector;
                }
            } else if (index == total - 1) {
                drawableID = R.drawable.quick_actions_end_item_selector;
            }
            button.setBackgroundResource(drawableID);
            button.setOnClickListener(this);
            subMenuRoot.addView(button);
            index++;
        }

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(focusable);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOutsideTouchable(true);

        int leftOffset = 0;

        int popupAnchorX = anchorX;
        int popupAnchorY = anchorY;
        int marginVertical = 0;

        int anchorWidth = anchor.getMeasuredWidth();

        int height = measureContentHeight(anchor, popupWindow, contentView,
                anchorWidth, marginVertical);

        int width = contentView.getMeasuredWidth();

        Rect visibleFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(visibleFrame);

        // For example, with anchorY 150 and height 100 the top would be -50. That is negative, so
        // the fallback applies.
        int anchorTop = popupAnchorY - height * 2;

        if (anchorTop < 0) {
            // With backUpY 400 and height 100, the popup bottom lands on backUpY and the top is
            // 300.
            anchorTop = backUpY - height;
        }

        // Horizontal handling and the bottom-edge check match showMenu, applied to the adjusted
        // top.
        if (popupAnchorX + width > visibleFrame.right) {
            int xoff = (popupAnchorX - width) + leftOffset;
            if (anchorTop + height > visibleFrame.bottom) {
                anchorTop = anchorTop - height - displayY;
            }
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff,
                    anchorTop);
        } else {
            int xoff = popupAnchorX - leftOffset;
            if (anchorTop + height > visibleFrame.bottom) {
                anchorTop = anchorTop - height - displayY;
            }
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff,
                    anchorTop);
        }

        // Uses PopupDismissRelay here, where showMenu uses PopupDismissListener.
        popupWindow.setOnDismissListener(new PopupDismissRelay(this));
    }

    /** Set the listener that will be notified when the item is clicked */
    public void setListener(IntListener listener) {
        // A null listener makes button clicks do nothing.
        this.listener = listener;
    }

    /** Set whether the popup window could get focused or not */
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /** Dismiss this popup window */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Clearing the field makes updatePosition a no-op and lets the next show build a new
            // popup.
            popupWindow = null;
        }
    }

    /** Add a sub item to the popup menu using a resource ID */
    public void addSubItemResource(int itemID, int resourceID) {
        // Sub items use the same IndexedLabel type as main items, so clicks report through the
        // same listener.
        String text = context.getResources().getString(resourceID);
        addSubItem(itemID, text);
    }

    /** Add a sub item to the popup menu using a text string */
    public void addSubItem(int itemID, String text) {
        IndexedLabel item = new IndexedLabel(this, itemID, text);
        secondaryItems.add(item);
    }

    /** Show either the sub menu or the main buttons of the popup menu */
    public void switchToSubMenu(boolean isSubMenu) {
        // popupWindow must be non-null here, meaning a show call has happened with no dismiss
        // through this class since.
        View contentView = popupWindow.getContentView();
        View actionsRoot = contentView
                .findViewById(R.id.quick_actions_buttons);
        View subMenuRoot = contentView.findViewById(R.id.sub_menu);

        // Only one group is visible at a time, and GONE removes the hidden group from layout. The
        // popup size was measured when it was shown.
        if (isSubMenu) {
            actionsRoot.setVisibility(View.GONE);
            subMenuRoot.setVisibility(View.VISIBLE);
        } else {
            actionsRoot.setVisibility(View.VISIBLE);
            subMenuRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (listener != null) {
            if (v != null) {
                // The tag is the IndexedLabel attached when the button was built, so its index
                // identifies the clicked item.
                IndexedLabel item = (IndexedLabel) v.getTag();
                listener.onIntReceived(item.index);
            }
        }
    }
}
