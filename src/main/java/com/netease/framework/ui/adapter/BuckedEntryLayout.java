/*
 * A FrameLayout cell for MultiItemCursorAdapter rows that can draw a one-pixel line down its right
 * edge as a column divider. It also holds a selected flag that the adapter sets from its idle
 * scroll state. setEdges stores four edge flags and redraws.
 */
package com.netease.framework.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BuckedEntryLayout extends FrameLayout {

    private Context context;

    private boolean showDivider = false;

    private boolean showTop = false;

    private boolean showLeft = false;

    private boolean showBottom = false;
    
    protected boolean selected = false;

    public BuckedEntryLayout(Context context) {
        this(context, null);
    }

    public BuckedEntryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // FrameLayout skips onDraw unless this flag is cleared. The one-argument constructor also
        // passes through here.
        setWillNotDraw(false);
    }

    public BuckedEntryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The final paint field is assigned here, with a one-pixel stroke for the divider.
        paint = new Paint();
        paint.setStrokeWidth(1);
    }
    
    public void setEntrySelected(boolean select) {
        selected = select;
    }
    
    /**
     * Only divider changes what onDraw paints; the call redraws at once.
     */
    public void setEdges(boolean top, boolean left, boolean divider, boolean bottom) {
        showTop = top;
        showLeft = left;
        showDivider = divider;
        showBottom = bottom;
        invalidate();
    }
    
    public boolean isEntrySelected() {
        return selected;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private final Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        this.setPadding(1, 0, 1, 0);
        int width = getWidth();
        int height = getHeight();
        context.getSharedPreferences("PRISSharePrefs", Context.MODE_PRIVATE)
                .getString("skin", context.getPackageName());

        // right divider
        if (showDivider) {
            // Moving one pixel in puts the line on the last column inside the view: a width of 120
            // draws at x = 119.
            width--;
            paint.setColor(0xffe5e5e5);
            canvas.drawLine(width, 0, width, height, paint);
        }
        super.onDraw(canvas);
    }

}
