package com.netease.pris.hd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer above a desk gallery. When a unit is removed from the current page, each unit
 * after it moves into the cell of the one before: while its AnimationThread runs, the unit is
 * hidden and drawn here as a bitmap stepping from its old cell to the new one (ZoomAnimator), and
 * DeskLayerHandler shows it again in place after the last frame.
 */
public class DeskLayer extends FrameLayout {
    /** Running and settled animations; settled ones are dropped after they are drawn. */
    final List animationThreads = new ArrayList();

    private final Handler handler = new DeskLayerHandler(this);

    /** The page shown by the gallery below, set on each page change. */
    CellLayout1 currentLayout;

    public DeskLayer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public DeskLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setCurrentLayout(CellLayout1 layout) {
        currentLayout = layout;
    }

    /**
     * Removes unit from the current page and slides the units after it one cell back.
     */
    public void removeUnitView(View unit) {
        if (currentLayout == null || unit == null || unit.getParent() != currentLayout) {
            return;
        }
        int index = currentLayout.indexOfChild(unit);
        AnimationThread thread = new AnimationThread(handler);
        Rect end = new Rect(unit.getLeft(), unit.getTop(), unit.getRight(), unit.getBottom());
        CellLayoutParams freed = (CellLayoutParams) unit.getLayoutParams();
        int column = freed.column;
        int row = freed.row;
        for (int i = index + 1; i < currentLayout.getChildCount(); i++) {
            View child = currentLayout.getChildAt(i);
            Rect start = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            thread.addSprite(new ZoomAnimator(child, snapshot(child), start, end));
            child.setVisibility(View.INVISIBLE);
            // The child takes over the cell of the one before it.
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            int nextColumn = lp.column;
            int nextRow = lp.row;
            lp.column = column;
            lp.row = row;
            column = nextColumn;
            row = nextRow;
            end = start;
        }
        currentLayout.removeView(unit);
        currentLayout.requestLayout();
        animationThreads.add(thread);
        thread.start();
    }

    private static Bitmap snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animationThreads.isEmpty() || currentLayout == null) {
            return;
        }
        // Sprites are in the page's coordinates; the page may sit anywhere below this layer.
        int[] layerPos = new int[2];
        int[] pagePos = new int[2];
        getLocationInWindow(layerPos);
        currentLayout.getLocationInWindow(pagePos);
        int dx = pagePos[0] - layerPos[0];
        int dy = pagePos[1] - layerPos[1];
        for (int i = animationThreads.size() - 1; i >= 0; i--) {
            AnimationThread thread = (AnimationThread) animationThreads.get(i);
            if (thread.settled) {
                animationThreads.remove(i);
                continue;
            }
            for (int j = 0; j < thread.sprites.size(); j++) {
                ZoomAnimator sprite = (ZoomAnimator) thread.sprites.get(j);
                canvas.drawBitmap(sprite.bitmap, sprite.currentX + dx, sprite.currentY + dy, null);
            }
        }
    }
}
