/*
 * LinearLayout that draws a horizontal indicator line under one chosen child, after its children
 * are drawn so the line sits on top. The line is 2 dp thick and 75 dp long, both converted to
 * pixels once when the paint is first created.
 */
package com.netease.pris.mall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ScrollChoiceTitle$SLinearLayout extends LinearLayout {
    public ScrollChoiceTitle$SLinearLayout(Context context) {
        super(context);
        initPaint();
    }

    public ScrollChoiceTitle$SLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            strokeWidth = ScrollChoiceTitle.dipToPx(getContext(), lineWidthDp);
            lineLength = ScrollChoiceTitle.dipToPx(getContext(), lineLengthDp);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(-5896441);
        }
    }

    private View indicatedView;
    private int strokeWidth;
    private int lineLength;
    private static final int lineLengthDp = 75;
    private static final int lineWidthDp = 2;
    private Paint paint;

    public void setIndicatedView(View v) {
        indicatedView = v;
        // Invalidating triggers dispatchDraw, which moves the line under the new view.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indicatedView != null) {
            // Lifts the line by strokeWidth - 1 px above the child's bottom edge.
            int y = indicatedView.getBottom() - strokeWidth + 1;
            // The line is centred on the child: left 100 and width 200 give a centre of 200, so a
            // 150 px line runs from 125 to 275.
            int startX = indicatedView.getLeft() + indicatedView.getWidth() / 2 - lineLength / 2;
            canvas.drawLine(startX, y, startX + lineLength, y, paint);
        }
    }


}
