/*
 * Turns a ListView into a drag-to-reorder list. A press right of dragThreshold on any row except
 * the adapter's last is intercepted, and a copy of that row's drawing cache is shown in a floating
 * window that follows the finger. While the finger moves, dragY is updated and an
 * InterceptorPollThread is started. scrollList reads dragY to work out the drop position, reports
 * changes to dragListener, and scrolls the list when the finger is in the top or bottom third. On
 * up or cancel, the thread is stopped, the floating view and its bitmap are released, and
 * dropListener gets the source and drop positions. When dragging is off or no floating view
 * exists, touches go to a GestureDetector first and then to ListView.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.logging.Logger;
import com.netease.pris.hd.R;

public class TouchInterceptor extends ListView implements OnGestureListener {
   /**
    * 0 and 4 equal View.VISIBLE and View.INVISIBLE, and updateItemHeights passes them to
    * setVisibility.
    */
   private static final int VISIBLE = 0x0;
   /**
    * Serves as the 1 px height given to the dragged row. It is also a deleteMode value: in that
    * mode the floating view fades toward its right edge and is pinned at x = 0.
    */
   private static final int HIDDEN_HEIGHT = 0x1;
   /**
    * setIndicatorDrawable switches deleteMode to this. In this mode the floating view follows the
    * finger horizontally.
    */
   private static final int MODE_DRAWABLE = 0x2;
   private static final int INVISIBLE = 0x4;
   private static final String TAG = "TouchInterceptor";
   private ImageView dragView;
   private WindowManager windowManager;
   private WindowManager.LayoutParams dragParams;
   private int itemHeight;
   private int expandedHeight;
   private int halfItemHeight;
   /**
    * Difference between the raw screen coordinates and the view coordinates at the down event. It
    * is added because the floating window is placed in screen space.
    */
   private int dragOffsetX;
   private int dragOffsetY;
   private Bitmap dragBitmap;
   GestureDetector gestureDetector;
   private Drawable indicatorDrawable;
   /**
    * Where inside the touched row the finger landed. It is subtracted so the floating copy keeps
    * the same grab point under the finger.
    */
   private int touchOffsetX;
   private int touchOffsetY;

   /**
    * A third of listHeight. A finger at or above it scrolls the list upward.
    */
   private int upperBound;

   /**
    * Two thirds of listHeight. A finger at or below it scrolls the list downward.
    */
   private int lowerBound;

   /**
    * The list's height, captured once when a drag starts.
    */
   private int listHeight;

   /**
    * Down events with x at or below this many pixels never start a drag.
    */
   private int dragThreshold = 300;

   private SizeChangeListener dragListener;

   private PositionListener dropListener;
   private IndexListener2 itemListener;
   private Updatable dragStartListener;
   private GestureFlingListener flingListener;

   private Runnable scrollRunnable;

   private boolean dragEnabled = true;
   private boolean dragStartEnabled = true;
   private int dropPosition;
   private int sourcePosition;
   /**
    * -1 means no drag position is known, and scrollList does nothing while it is negative.
    */
   private int dragY = -1;
   private InterceptorPollThread scrollThread;
   private boolean dragStarted;
   private View spacerView;
   private Rect hitRect = new Rect();
   /**
    * -1 when the preference is unset. 0 or MODE_DRAWABLE let the floating view track x; any other
    * value pins it at x = 0.
    */
   private int deleteMode = -1;
   private boolean debug = false;
   private Runnable pendingAction;
   Handler handler = new InterceptorHandler(this);

   public TouchInterceptor(Context context) {
      this(context, null);
   }

   public TouchInterceptor(Context context, AttributeSet attrs) {
      super(context, attrs);

      // The starting deleteMode comes from a stored preference. setIndicatorDrawable can later
      // override it.
      SharedPreferences prefs = context.getSharedPreferences("Music", Context.MODE_PRIVATE);
      deleteMode = prefs.getInt("deletemode", -1);
      touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      Resources resources = getResources();
      // This view is its own listener, so the gesture callbacks below receive events on the
      // pass-through paths of onTouchEvent.
      gestureDetector = new GestureDetector(this);
   }

   public void setDragThreshold(int threshold) {
      dragThreshold = threshold;
   }

   /**
    * Returns the adapter position of the attached child whose hit rect contains (x, y), or -1. For
    * y above the list, it retries one itemHeight lower and returns the position before that. For
    * example, y = -20 with itemHeight 100 probes y = 80, and a hit on position 5 yields 4.
    */
   private int findPosition(int x, int y) {
      if (y < 0) {
         int position = findPosition(x, y + itemHeight);
         if (position > 0) {
            return position - 1;
         }
      }
      Rect rect = hitRect;

      for (int index = getChildCount() - 1; index >= 0; index--) {
         View view = getChildAt(index);
         view.getHitRect(rect);
         if (rect.contains(x, y)) {
            return index + getFirstVisiblePosition();
         }
      }
      return -1;
   }

   /**
    * Undoes updateItemHeights by putting every attached child back at itemHeight and VISIBLE.
    */
   private void restoreChildren() {
      int stopTime = getChildCount();
      for (int index = stopTime - 1; index >= 0; index--) {
         View child = getChildAt(index);
         if (child != null) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = itemHeight;
            child.setLayoutParams(params);
            child.setVisibility(View.VISIBLE);
         }
      }
   }

   public void setIndicatorDrawable(Drawable drawable) {
      indicatorDrawable = drawable;
      deleteMode = MODE_DRAWABLE;
      return;
   }

   public void setDragListener(SizeChangeListener listener) {
      dragListener = listener;
   }

   public void setDropListener(PositionListener listener) {
      dropListener = listener;
   }

   public void setItemListener(IndexListener2 listener) {
      itemListener = listener;
   }

   public void setDragStartListener(Updatable updatable) {
      dragStartListener = updatable;
   }

   public void setFlingListener(GestureFlingListener listener) {
      flingListener = listener;
   }

   public void setDragEnabled(boolean enabled) {
      dragEnabled = enabled;
   }

   public void setDragStartEnabled(boolean startEnabled) {
      dragStartEnabled = startEnabled;
   }

   /**
    * Adds an ImageView with the bitmap to the WindowManager at the finger's screen position minus
    * the grab offset. The window is neither focusable nor touchable, so events keep reaching the
    * list. The bitmap is kept in dragBitmap, which cleanupDrag recycles.
    */
   private void startDrag(Bitmap draggingBitmap,
         int x, int y) {
      // Removes any floating view left from an earlier drag before a new one is added.
      cleanupDrag();

      dragParams = new WindowManager.LayoutParams();
      dragParams.gravity = Gravity.TOP | Gravity.LEFT;
      dragParams.x = x - touchOffsetX + dragOffsetX;
      dragParams.y = y - touchOffsetY + dragOffsetY;
      dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
      dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
      dragParams.format = PixelFormat.TRANSLUCENT;
      dragParams.windowAnimations = 0;

      Context context = getContext();
      ImageView imageView = new ImageView(context);
      imageView.setPadding(0, 0, 0, 0);
      imageView.setImageBitmap(draggingBitmap);
      imageView.setBackgroundResource(R.drawable.edit_mode_move_bg);
      // 220 of 255 leaves the copy slightly see-through.
      imageView.setAlpha(220);
      dragBitmap = draggingBitmap;

      windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
      windowManager.addView(imageView, dragParams);
      dragView = imageView;
   }

   /**
    * Maps a finger y to the slot the dragged row would land in. The probe is the top of the
    * floating copy plus half an item. A hit at or above the source shifts down one, because the
    * source still takes a slot. Example: itemHeight 100, touchOffsetY 30 and dragY 330 probe y =
    * 250; a hit on 2 with source 4 returns 3.
    */
   private int findDropPosition(int dragPositionY) {
      int adjustedY = dragPositionY - touchOffsetY - halfItemHeight;
      int position = pointToPosition(0, adjustedY);
      if (position >= 0) {
         if (position <= sourcePosition) {
            position++;
         }
         if (debug) {
            Log.i(TAG, "directly return, pos ret: " + position);
         }
      } else {
         // The probe hit a divider or an empty area. Below the top padding, walk down in half-item
         // steps until a row is hit. Past the list height, use the last visible row instead.
         if (adjustedY >= getPaddingTop()) {
            int step = halfItemHeight;
            if (debug) {
               Log.w(TAG, "original-adjustedy: " + adjustedY
                     + ", height-half: " + halfItemHeight + ", divider-height: "
                     + getDividerHeight() + ", padding-bottom: "
                     + getPaddingBottom() + ", padding-top: " + getPaddingTop()
                     + ", step: " + step);
            }
            int count = 0;
            int found = 0;
            // step downwards until a list item is hit or the bottom is passed
            while (true) {
               // Each pass moves the probe half an item lower. The loop exits on the first row
               // hit, or falls back to the last visible position once the probe reaches
               // listHeight.
               adjustedY += step;
               if (adjustedY < listHeight) {
                  if (adjustedY > getPaddingTop()) {
                     int pos = pointToPosition(0, adjustedY);
                     count++;
                     if (pos < 0) {
                        continue;
                     }
                     found = pos;
                  }
               } else {
                  int lastIndex = getChildCount() - 1;
                  if (lastIndex >= 0) {
                     found = lastIndex + getFirstVisiblePosition();
                  }
               }
               // Applies the same source shift as the direct hit above.
               return found <= sourcePosition ? found + 1 : found;
            }
         }
         if (debug) {
            Log.i(TAG, "adjustedy < getPaddingTop(), padding-top: "
                  + getPaddingTop());
         }
         // A probe above the top padding drops at the first visible position, with no shift.
         position = 0 + getFirstVisiblePosition();
      }

      return position;
   }

   /**
    * Resizes every attached child to show the gap. The child in the drop slot grows to
    * expandedHeight, the dragged row shrinks to 1 px or turns invisible, and the rest stay at
    * itemHeight.
    */
   private void updateItemHeights() {
      int spacerPosition = dropPosition - getFirstVisiblePosition();

      // When dropping below the source, the source row still sits above the slot. For example,
      // with first visible 0, source 2 and drop 5, the gap child is index 6.
      if (dropPosition > sourcePosition) {
         spacerPosition++;
      }

      int entryCount = getHeaderViewsCount();

      View spacerChild = getChildAt(sourcePosition - getFirstVisiblePosition());
      int index = 0;

      while (true) {
         View child = getChildAt(index);
         if (child == null) {
            break;
         }

         int height = itemHeight;
         int visibility = VISIBLE;

         // A drop target inside the header views puts the gap on the child whose index equals the
         // header count. If that child is the dragged row, it is hidden instead.
         if ((dropPosition < entryCount) && (index == entryCount)) {
            if (child.equals(spacerChild)) {
               visibility = INVISIBLE;
            } else {
               height = expandedHeight;
            }
         } else if (child.equals(spacerChild)) {
            // The dragged row collapses to 1 px while away from the drop slot, unless it is the
            // last adapter item. Otherwise it stays full height but invisible and serves as the
            // gap.
            if ((dropPosition != sourcePosition)
                  && (getPositionForView(child) != (getCount() - 1))) {
               height = HIDDEN_HEIGHT;
            } else {
               visibility = INVISIBLE;
            }
         } else if ((index == spacerPosition)
               && (dropPosition >= entryCount)
               && (dropPosition <= (getCount() - 1))) {
            height = expandedHeight;
         }

         ViewGroup.LayoutParams params = child.getLayoutParams();
         params.height = height;
         child.setLayoutParams(params);
         child.setVisibility(visibility);
         index++;

      }
   }

   /**
    * Moves the floating window with the finger and sets the indicator level.
    */
   private void moveDragView(int x, int y) {
      if (deleteMode == HIDDEN_HEIGHT) {
         int width = dragView.getWidth();
         // In HIDDEN_HEIGHT mode, alpha is 1 over the left half and falls linearly to 0 at the
         // right edge. For example, width 400 and x 300 give (400 - 300) / 200 = 0.5.
         float alpha = width / 2;
         alpha = x > alpha ? (width - x) / alpha : 1.0F;
         dragParams.alpha = alpha;
      }
      if ((deleteMode == 0) || (deleteMode == MODE_DRAWABLE))
         dragParams.x = (x - touchOffsetX + dragOffsetX);
      else {
         dragParams.x = 0;
      }

      dragParams.y = (y - touchOffsetY + dragOffsetY);
      windowManager.updateViewLayout(dragView, dragParams);

      // Level 2 in the list's bottom quarter; otherwise level 1 once x passes a quarter of the
      // floating view's width; otherwise 0.
      if (indicatorDrawable != null) {
         int dragWidth = dragView.getWidth();
         if (y > getHeight() * 3 / 4) {
            indicatorDrawable.setLevel(2);
         } else if ((dragWidth > 0) && (x > dragWidth / 4))
            indicatorDrawable.setLevel(1);
         else {
            indicatorDrawable.setLevel(0);
         }
      }
   }

   /**
    * Recomputes the drop slot from dragY and passes the old and new slots to dragListener when
    * they differ. It then scrolls one step if dragY is in an outer third.
    */
   final void scrollList() {
      if (debug) {
         Log.i(TAG, "scroll(), mDragY: " + dragY);
      }
      if (dragY >= 0) {
         int newIndex = findDropPosition(dragY);
         if (newIndex >= 0) {
            if (newIndex != dropPosition) {

               if (dragListener != null) {
                  dragListener.onSizeChanged(dropPosition, newIndex);
               }
               dropPosition = newIndex;
            }
            int scrollValue = 0;
            if (dragY >= lowerBound) {
               if (debug) {
                  Log.i(TAG, "mDragY >= mLowerBound");
               }
               if (getLastVisiblePosition() < (getCount() - 1)) {
                  // 32 px per call once past the midpoint between lowerBound and the bottom,
                  // otherwise 16 px. For example, listHeight 900 gives lowerBound 600 and a switch
                  // at 750.
                  scrollValue = (dragY > (listHeight + lowerBound) / 2) ? 32
                        : 16;
               } else if (isAtBottom()) {
                  scrollValue = 0;
                  if (debug) {
                     Log.i(TAG, "at bottom");
                  }
               }

            } else if (dragY <= upperBound) {
               if (debug) {
                  Log.i(TAG, "mDragY <= mUpperBound");
               }
               // Upward scrolling mirrors this: -32 above half of upperBound, -16 between that and
               // upperBound, and 0 once the first row is fully shown.
               scrollValue = (dragY < upperBound / 2) ? -32 : -16;
               if (isAtTop()) {
                  scrollValue = 0;
                  if (debug) {
                     Log.i(TAG, "at top");
                  }
               }

            } else {
               if (debug) {
                  Log.w(TAG, "not in move range!");
               }
            }

            // Scrolls by re-anchoring the row at mid-height scrollValue pixels higher, or lower
            // for negative values, so the content shifts by that amount per call.
            if (scrollValue != 0) {
               int position = pointToPosition(0, listHeight / 2);
               if (position < 0) {
                  // The middle probe hit a divider or gap, so a nearby row lower down is used
                  // instead.
                  position = findNearestPosition();
               }
               View vItem = getChildAt(position - getFirstVisiblePosition());
               if (vItem != null)
                  setSelectionFromTop(position, vItem.getTop() - scrollValue);
            } else {
               if (debug) {
                  Log.e(TAG, "deltaDistance == 0");
               }
            }
         }
      }
   }

   /**
    * The bounds depend only on listHeight: 900 gives 300 and 600.
    */
   private void updateBounds(int paramInt) {
      this.upperBound = (listHeight / 3);
      this.lowerBound = (listHeight * 2 / 3);
   }

   private boolean isAtTop() {
      return (getFirstVisiblePosition() == 0)
            && (getChildAt(0).getTop() >= getPaddingTop());
   }

   private boolean isAtBottom() {
      int lastPosition = getLastVisiblePosition();
      return (getChildAt(lastPosition) != null)
            && (getChildAt(lastPosition).getBottom() > listHeight
                  - getPaddingBottom());
   }

   /**
    * Resets dragY first so scrollList stops acting, then stops and interrupts the poll thread. A
    * later move event starts a fresh thread.
    */
   private void stopScrolling() {
      if (debug) {
         Log.i(TAG, "stop thread");
      }
      dragY = -1;
      if (scrollThread != null) {
         scrollThread.requestStop();
         scrollThread.interrupt();
         scrollThread = null;
      }
      return;
   }

   private void startScrolling() {
      if (debug) {
         Log.i(TAG, "start thread");
      }
      // At most one poll thread exists at a time, and repeated move events reuse it.
      if (scrollThread == null) {
         scrollThread = new InterceptorPollThread(this);
         scrollThread.start();
      }
   }

   /**
    * Probes from one item plus a divider below the middle, stepping down by a tenth of an item (10
    * px when itemHeight is 100). On passing the bottom, it steps back by an item plus a step.
    * Loops until a row is hit; if the bottom is passed a second time, it returns the last visible
    * position.
    */
   private int findNearestPosition() {
      int result = -1;
      int quarterHeight = itemHeight / 10;
      int y = listHeight / 2 + getDividerHeight() + itemHeight;
      boolean wrapped = false;
      do {
         result = pointToPosition(0, y);
         y += quarterHeight;
         if (y >= listHeight) {
            if (result < 0 && wrapped) {
               return getLastVisiblePosition();
            }
            wrapped = true;

            y -= (itemHeight + quarterHeight);

         }
      } while (result < 0);
      return result;
   }

   /**
    * Each part is null-checked, so this can run with no drag active, as startDrag does first.
    */
   private void cleanupDrag() {
      if (dragView != null) {
         dragView.setVisibility(View.GONE);
         WindowManager localWindowManager = (WindowManager) getContext()
               .getSystemService(Context.WINDOW_SERVICE);
         localWindowManager.removeView(dragView);
         dragView.setImageDrawable(null);
         dragView = null;
      }
      if (dragBitmap != null) {
         // Releases the bitmap handed to startDrag.
         dragBitmap.recycle();
         dragBitmap = null;
      }
      if (indicatorDrawable != null) {
         // Puts the indicator back at level 0 for the next drag.
         indicatorDrawable.setLevel(0);
      }
   }

   private void enableSpacer() {
      expandSpacer();
      dragStarted = true;
   }

   /**
    * Uses the same slot arithmetic as updateItemHeights but widens only that one child. It records
    * the child so collapseSpacer can restore itemHeight.
    */
   private void expandSpacer() {
      int spacerPosition = dropPosition - getFirstVisiblePosition();

      if (dropPosition > sourcePosition) {
         spacerPosition++;
      }

      View item = getChildAt(spacerPosition);

      if (item != null) {
         spacerView = item;
         ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
         layoutParams.height = expandedHeight;
         item.setLayoutParams(layoutParams);
      }
   }

   private void collapseSpacer() {
      if (spacerView != null) {
         ViewGroup.LayoutParams layoutParams = spacerView.getLayoutParams();
         layoutParams.height = itemHeight;
         spacerView.setLayoutParams(layoutParams);
         spacerView = null;
      }
   }

   /**
    * After the children are drawn, a shadow image stretched to the canvas width, at its own
    * height, is drawn across the top of the list.
    */
   @Override
   protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      Resources res = getResources();
      Bitmap bitmap = BitmapFactory.decodeResource(res,
            R.drawable.edit_mode_shadow);
      Bitmap destBitmap = Bitmap.createScaledBitmap(bitmap, canvas.getWidth(),
            bitmap.getHeight(), false);
      if (bitmap != null) {
         // createScaledBitmap may return its input unchanged when the size matches, and that
         // bitmap is still needed for drawing.
         if (bitmap != destBitmap) {
            bitmap.recycle();
         }
         bitmap = null;
      }
      canvas.drawBitmap(destBitmap, 0, 0, null);
   }

   @Override
   protected void onDetachedFromWindow() {
      handler = null;
      super.onDetachedFromWindow();
   }

   @Override
   public boolean onDown(MotionEvent arg0) {
      Log.d(TAG, "onDown");
      // Returning true makes gestureDetector.onTouchEvent report a down as consumed, so the
      // pass-through paths of onTouchEvent skip ListView for it.
      return true;
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
         float velocityY) {
      if (flingListener != null) {
         return flingListener.onFling(e1, e2, velocityX, velocityY);
      }
      return false;
   }

   /**
    * A drag can start only at ACTION_DOWN; all other actions fall through to ListView. If
    * dragStartEnabled is false, a qualifying press is reported to dragStartListener and
    * intercepted instead.
    */
   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {

      if (!dragEnabled) {
         Logger.e(TAG, "set to could not drag and re-order, ignore intercept touch gesture.");
         return super.onInterceptTouchEvent(ev);
      }

      Logger.e(TAG, "onInterceptTouchEvent(), action: " + ev.getAction());
      if ((dragListener == null) && (dropListener == null)) {
         Logger.d(TAG, "mDragListener is null and mDropListener is null!");
         return super.onInterceptTouchEvent(ev);
      }

      switch (ev.getAction()) {
         case MotionEvent.ACTION_DOWN:
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int pos = pointToPosition(x, y);
            if ((pos != AdapterView.INVALID_POSITION)
                  && (pos != getAdapter().getCount() - 1)) {
               // Row sizes are measured once, from the first row touched, and reused for every
               // later drag.
               if (itemHeight == 0) {
                  itemHeight = getChildAt(pos - getFirstVisiblePosition())
                        .getHeight();
                  expandedHeight = itemHeight * 2;
                  halfItemHeight = itemHeight / 2;
               }
               ViewGroup item = (ViewGroup) getChildAt(pos
                     - getFirstVisiblePosition());
               touchOffsetX = x - item.getLeft();
               touchOffsetY = y - item.getTop();
               dragOffsetX = ((int) ev.getRawX() - x);
               dragOffsetY = ((int) ev.getRawY() - y);
               boolean detected = x > dragThreshold;
               if (detected) {
                  if (!dragStartEnabled) {
                     if (dragStartListener != null) {
                        dragStartListener.update();
                     }
                     return true;
                  }
                  // The cache is copied with createBitmap before caching is turned off, so the
                  // drag image outlives the cache.
                  item.setDrawingCacheEnabled(true);
                  Bitmap drawingCacheBitmap = Bitmap.createBitmap(item
                        .getDrawingCache());
                  item.setDrawingCacheEnabled(false);
                  startDrag(drawingCacheBitmap, x, y);
                  // Drop and source start equal. Height and bounds are fixed for the length of
                  // this drag.
                  dropPosition = pos;
                  sourcePosition = dropPosition;
                  listHeight = getHeight();
                  updateBounds(y);
                  return false;
               } else {
                  Logger.verbose(TAG, "drag down point is not in the process touch domain, ignore");
                  // A press left of the threshold discards any leftover floating view.
                  cleanupDrag();
               }
            }
            break;
      }

      return super.onInterceptTouchEvent(ev);
   }

   @Override
   public void onLongPress(MotionEvent e) {
      Log.d(TAG, "onLongPress");
      // Forwarded so a long press still reaches ListView's own handling.
      super.onTouchEvent(e);
   }

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
         float distanceY) {
      Log.d(TAG, "onScroll");
      return false;
   }

   @Override
   public void onShowPress(MotionEvent e) {
      Log.d(TAG, "onShowPress");
   }

   @Override
   public boolean onSingleTapUp(MotionEvent event) {
      Log.d(TAG, "onSingleTapUp");
      // Forwarded so taps still reach ListView, for example item clicks.
      return super.onTouchEvent(event);
   }

   private final int touchSlop;

   @Override
   public boolean onTouchEvent(MotionEvent event) {

      if (!dragEnabled || !dragStartEnabled) {
         Logger.e(TAG, "set to could not drag and re-order, ignore touch gesture.");
         // On this path, an exception from ListView is printed and the event still counts as
         // handled.
         boolean handled = gestureDetector.onTouchEvent(event);
         if (!handled) {
            handled = true;
            try {
               handled = super.onTouchEvent(event);
            } catch (Exception exception) {
               exception.printStackTrace();
            }
         }
         return handled;
      }
      Logger.e(TAG, "onTouchEvent(), action: " + event.getAction());
      if (((dragListener == null) && (dropListener == null))
            || (dragView == null)) {
         boolean handled = gestureDetector.onTouchEvent(event);
         if (!handled) {
            handled = true;
            try {
               handled = super.onTouchEvent(event);
            } catch (Exception exception) {
               exception.printStackTrace();
            }
         }
         return handled;
      }
      // Drag path: a floating view exists and at least one listener is set.
      int x = (int) event.getX();
      int y = (int) event.getY();
      switch (event.getAction()) {
         case MotionEvent.ACTION_MOVE:
            moveDragView(x, y);
            // Stored for scrollList, and starting the thread makes it keep scrolling while the
            // finger rests near an edge.
            dragY = y;
            startScrolling();

            break;
         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_UP:
            // Scrolling stops before the floating view is removed and before the listener runs, so
            // no further scroll steps act on stale state.
            stopScrolling();
            cleanupDrag();
            // Reported only for a drop within the list and a source other than the adapter's last
            // item. The drop slot is then shown with its top where the floating copy's top was.
            if ((dropListener != null) && (dropPosition >= 0)
                  && (dropPosition < getCount())
                  && (sourcePosition < getAdapter().getCount() - 1)) {

               dropListener.onPositionChanged(sourcePosition,
                     dropPosition);
               int top = (int) event.getY() - touchOffsetY;
               setSelectionFromTop(dropPosition, top);

               break;
            }

            if (sourcePosition == getAdapter().getCount() - 1) {
               // Setting the same adapter again makes the list rebuild its rows.
               setAdapter(getAdapter());
            }

            break;
         case MotionEvent.ACTION_DOWN:
            // Records the starting y before any move arrives.
            dragY = y;
            break;
         default:
            break;
      }
      return true;
   }

}
