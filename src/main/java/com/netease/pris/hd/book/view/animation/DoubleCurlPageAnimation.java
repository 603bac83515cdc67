/*
 * Draws a page turn as a curl lifted from a corner of the view, driven first by touch and then by
 * a Scroller. onTouchEvent picks the corner through calcCornerPosition and moves curPoint in
 * coordinates whose x = 0 is the horizontal centre of the view. On release, startAnimation scrolls
 * curPoint to the far side or back to the corner, and CurlHandler feeds each step back into
 * curPoint. drawPage recomputes the fold geometry in calcPoints and then paints four things in a
 * fixed order: the flat page, the fold, its shadows and the back of the flap. The geometry fields,
 * foldAngle and the two Path fields are shared state that calcPoints and these draw steps write
 * and read in turn.
 */
package com.netease.pris.hd.book.view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * DoubleCurlPageAnimation is an implementation of {@link PageAnimation} , with
 * the effect just like curling the paper.<br>
 * <br>
 * 
 * DoubleCurlPageAnimation是{@link PageAnimation} 的一个实现，带有卷纸的效果。
 * 
 * 
 */
public class DoubleCurlPageAnimation extends PageAnimation
{

    public static final String TAG = "DoubleCurlPageAnimation";

    /**
     * paint is used only by the matrix-based drawBitmap in drawBackShadow. matrix is reset and
     * rebuilt there for every frame.
     */
    Paint paint;
    /**
     * CurlHandler polls this Scroller for positions, and stopAnimation aborts it.
     */
    Scroller scroller;
    Matrix matrix;

    /**
     * Computed from width as the base constructor leaves it, and recomputed by setSize. Curl x
     * coordinates run from -halfWidth to halfWidth because drawPage translates the canvas by
     * halfWidth.
     */
    private int halfWidth = width / 2;

    /* Represents the first bezier's start point */
    PointF curveStart = new PointF();
    /*
     * Represents the first bezier's control point;this point controls the slope
     * of the bezier`s two end points.
     */
    PointF curveControl = new PointF();
    /* The middle point of the first bezier curve. */
    PointF foldVertexTop = new PointF();
    /*
     * The end point of the first bezier; the intersection of line
     * curPoint-curveControl with line curveStart-foldVertexBottom.
     */
    PointF intersectTop = new PointF();
    /* The end point of the second bezier. */
    PointF foldVertexBottom = new PointF();
    /* Represents the second bezier's control point */
    PointF curveEnd = new PointF();
    /* The middle point of the second bezier curve. */
    PointF foldVertexRight = new PointF();
    /*
     * The start point of the second bezier; the intersection of line
     * curPoint-curveEnd with line curveStart-foldVertexBottom.
     */
    PointF intersectBottom = new PointF();

    float[] matrixValues = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 1f };
    ColorMatrixColorFilter colorFilter;

    int[] frontColors;
    int[] backColors;

    /**
     * Must match the what value that CurlHandler reacts to, which is 0. stopAnimation removes
     * pending messages by this code.
     */
    private static final int MSG_SCROLL = 0;
    Handler scrollHandler = new CurlHandler(this);

    /**
     * Horizontal drag from downPoint in view pixels. In shouldAnimate, its sign set against
     * direction decides whether a release completes the turn.
     */
    float dragDeltaX;
    /**
     * Midpoint of the segment from curPoint to the corner, set by calcPoints.
     */
    float midX;
    float midY;
    /**
     * Fold rotation in degrees. drawFoldSide writes it, and drawBackShadow reuses it on the same
     * frame.
     */
    float foldAngle;
    /**
     * Distance from curPoint to the corner. drawFoldSide makes its shadow strip a quarter of this
     * wide.
     */
    float touchToCornerDist;
    /**
     * Diagonal of a halfWidth by height box, used as the length of the rotated shadow strips. Like
     * halfWidth, setSize recomputes it.
     */
    float diagonal = (float) Math.hypot(halfWidth, height);

    /**
     * True for the bottom-left and top-right corners. It picks which side of a fold line each
     * shadow falls on, and which drawable of each pair is used.
     */
    boolean flipBottom;

    /** The position of the corner when folding */
    private int cornerX = 0;
    private int cornerY = 0;

    /**
     * Outline of the curled-away corner region. drawPageUnderFold rebuilds it each frame, and
     * every later draw step of that frame clips against it.
     */
    private Path pageClipPath = new Path();
    /**
     * Scratch path: each draw step resets it and fills in its own region before clipping.
     */
    private Path foldClipPath = new Path();

    /**
     * Gradient strips drawn rotated along the fold. Each Left/Right or Up/Down pair shares its
     * colours and differs only in gradient direction; flipBottom chooses between them.
     */
    GradientDrawable shadowRight;
    GradientDrawable shadowLeft;
    GradientDrawable cornerShadowDown;
    GradientDrawable frontShadowRight;
    GradientDrawable frontShadowLeft;
    GradientDrawable backShadowRight;
    GradientDrawable backShadowLeft;
    GradientDrawable cornerShadowUp;

    /**
     * Ctor
     * 
     * @param ctx
     *            The context for the animation.
     * @param width
     * @param height
     */
    public DoubleCurlPageAnimation(Context ctx, int width, int height)
    {
        // Field initialisers such as halfWidth and diagonal run after this call returns, so they
        // see the width and height it stores.
        super(ctx, width, height);

        initDrawables();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        matrix = new Matrix();
        scroller = new Scroller(ctx);
        curPoint.x = 0.01f;
        curPoint.y = 0.01f;
    }

    /**
     * Builds the gradient drawables once. Colours are ARGB ints, so stops whose top byte is zero
     * have zero alpha. The back and side shadows therefore fade to transparent, and the front
     * shadows peak in the middle stop.
     */
    private void initDrawables()
    {
        int[] shadowColors = new int[] { 0x333333, 0xb0333333 };
        backShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
        backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backShadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int color1 = 0x111111;
        int color2 = 0x40111111;
        int color3 = 0x111111;
        frontColors = new int[] { color1, color2, color3 };
        frontShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, frontColors);
        frontShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        frontShadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, frontColors);
        frontShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        backColors = new int[] { 0x80111111, 0x111111 };
        shadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backColors);
        shadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backColors);
        shadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        cornerShadowDown = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backColors);
        cornerShadowDown.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        cornerShadowUp = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, backColors);
        cornerShadowUp.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /** Intersection of line P1-P2 with line P3-P4. */
    private PointF intersect(PointF P1, PointF P2, PointF P3, PointF P4)
    {
        // Solves both lines in slope-intercept form, y = A·x + B, with B = (x1·y2 - x2·y1)/(x1 -
        // x2). A new PointF is returned on each call.
        PointF p = new PointF();
        float x1, y1, A1, B1, A2, B2;

        // A vertical first line has no slope, so x is taken from P1 and y from the second line.
        // Both branches use the second line in slope form.
        if (P2.x == P1.x)
        {
            A2 = (P4.y - P3.y) / (P4.x - P3.x);
            B2 = (P3.x * P4.y - P4.x * P3.y) / (P3.x - P4.x);
            x1 = P1.x;
            y1 = A2 * x1 + B2;
        }
        else
        {
            A1 = (P2.y - P1.y) / (P2.x - P1.x);
            B1 = (P1.x * P2.y - P2.x * P1.y) / (P1.x - P2.x);
            A2 = (P4.y - P3.y) / (P4.x - P3.x);
            B2 = (P3.x * P4.y - P4.x * P3.y) / (P3.x - P4.x);
            // Example: (0,0)-(2,2) gives A1 = 1, B1 = 0. (0,2)-(2,0) gives A2 = -1, B2 = 2. Then x
            // = (2 - 0)/(1 + 1) = 1 and y = 1.
            x1 = (B2 - B1) / (A1 - A2);
            y1 = A1 * x1 + B1;
        }
        p.x = x1;
        p.y = y1;
        return p;
    }

    /**
     * Paints the folded page's bitmap inside the polygon from curveStart through both curve
     * midpoints to the corner, plus a shadow strip along the fold. It needs pageClipPath from
     * drawPageUnderFold and leaves foldAngle for drawBackShadow.
     */
    private void drawFoldSide(Canvas canvas, Bitmap currentBitmap)
    {

        foldClipPath.reset();
        foldClipPath.moveTo(curveStart.x, curveStart.y);
        foldClipPath.lineTo(foldVertexTop.x, foldVertexTop.y);
        foldClipPath.lineTo(foldVertexRight.x, foldVertexRight.y);
        foldClipPath.lineTo(foldVertexBottom.x, foldVertexBottom.y);
        foldClipPath.lineTo(cornerX, cornerY);
        foldClipPath.close();
        // dx1 is a horizontal distance and dx2 a vertical one, passed to atan2 in that order.
        // Example: corner (400,1000), curveControl.x 150 and curveEnd.y 500 give atan2(-250,
        // -500), about -153.4 degrees.
        float dx1 = curveControl.x - cornerX;
        float dx2 = curveEnd.y - cornerY;

        foldAngle = (float) Math.toDegrees(Math.atan2(dx1, dx2));
        int left, right;
        GradientDrawable drawable;
        // The strip lies right of curveStart when flipBottom and left of it otherwise. Its width
        // is touchToCornerDist/4, e.g. 100 px for a 400 px distance.
        if (flipBottom)
        {
            left = (int) (curveStart.x);
            right = (int) (curveStart.x + (touchToCornerDist / 4));
            drawable = frontShadowRight;
        }
        else
        {
            left = (int) (curveStart.x - (touchToCornerDist / 4));
            right = (int) (curveStart.x);
            drawable = frontShadowLeft;
        }

        canvas.save();
        // Intersecting the two paths limits drawing to the part of the polygon inside the curled
        // region.
        canvas.clipPath(pageClipPath);
        canvas.clipPath(foldClipPath, Region.Op.INTERSECT);
        // The canvas is translated by halfWidth, so drawing at -halfWidth puts the bitmap's left
        // edge on the view's left edge.
        canvas.drawBitmap(currentBitmap, -halfWidth, 0, null);

        // When curveStart.x sits at the ±0.09 clamp from calcPoints, the strip is instead centred
        // on it, halfWidth/8 each side: 50 px each side for halfWidth 400.
        if (curveStart.x <= 0.09f && curveStart.x >= -0.09f)
        {
            left = (int) (curveStart.x - (halfWidth / 8));
            right = (int) (curveStart.x + (halfWidth / 8));
        }

        // Rotating about curveStart turns the axis-aligned bounds into a strip along the fold. The
        // strip runs diagonal px from curveStart.y.
        canvas.rotate(foldAngle, curveStart.x, curveStart.y);
        drawable.setBounds(left, (int) curveStart.y, right, (int) (curveStart.y + this.diagonal));
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Rebuilds pageClipPath as the closed outline curveStart, first curve to intersectTop,
     * curPoint, intersectBottom, second curve to foldVertexBottom, then the corner. It paints
     * nextBitmap outside that outline. drawPage calls it first because every later step clips to
     * this path.
     */
    private void drawPageUnderFold(Canvas canvas, Bitmap nextBitmap, Path clipPath)
    {

        pageClipPath.reset();
        pageClipPath.moveTo(curveStart.x, curveStart.y);
        pageClipPath.quadTo(curveControl.x, curveControl.y, intersectTop.x, intersectTop.y);
        pageClipPath.lineTo(curPoint.x, curPoint.y);
        pageClipPath.lineTo(intersectBottom.x, intersectBottom.y);
        pageClipPath.quadTo(curveEnd.x, curveEnd.y, foldVertexBottom.x, foldVertexBottom.y);
        pageClipPath.lineTo(cornerX, cornerY);
        pageClipPath.close();

        canvas.save();
        // XOR with the existing clip removes the curled region wherever it overlaps that clip.
        canvas.clipPath(pageClipPath, Region.Op.XOR);
        canvas.drawBitmap(nextBitmap, -halfWidth, 0, null);
        canvas.restore();
    }

    /**
     * Paints two thin shadows on the flat page just outside the curl. One runs along the
     * curPoint-curveControl edge, the other along the curPoint-curveEnd edge. Each is clipped to
     * lie outside pageClipPath and inside a quad made of a shadow vertex near curPoint, curPoint
     * and that edge's far points.
     */
    private void drawFoldShadows(Canvas canvas)
    {

        double rad;
        double baseShadowOffset = 35.35;
        // rad is 45 degrees minus the angle of the curveControl-to-curPoint edge. The y difference
        // is negated for the flipBottom case, and the y offset of the shadow vertex below is
        // negated to match.
        if (flipBottom)
        {
            rad = Math.PI / 4 - Math.atan2(curveControl.y - curPoint.y, curPoint.x - curveControl.x);
        }
        else
        {
            rad = Math.PI / 4 - Math.atan2(curPoint.y - curveControl.y, curPoint.x - curveControl.x);
        }

        // The shadow vertex lies baseShadowOffset away from curPoint in the direction given by
        // rad.
        double shadowOffsetX = baseShadowOffset * Math.cos(rad);
        double shadowOffsetY = baseShadowOffset * Math.sin(rad);

        float shadowVertexX = (float) (curPoint.x + shadowOffsetX);
        float shadowVertexY;
        if (flipBottom)
        {
            shadowVertexY = (float) (curPoint.y + shadowOffsetY);
        }
        else
        {
            shadowVertexY = (float) (curPoint.y - shadowOffsetY);
        }

        foldClipPath.reset();
        foldClipPath.moveTo(shadowVertexX, shadowVertexY);
        foldClipPath.lineTo(curPoint.x, curPoint.y);
        foldClipPath.lineTo(curveControl.x, curveControl.y);
        foldClipPath.lineTo(curveStart.x, curveStart.y);
        foldClipPath.close();
        canvas.save();
        canvas.clipPath(pageClipPath, Region.Op.XOR);
        canvas.clipPath(foldClipPath, Region.Op.INTERSECT);

        // A 25 px strip beside curveControl, right of it when flipBottom and left otherwise,
        // extending diagonal px upward. backdegree is atan2(dx, dy) of the
        // curveControl-to-curPoint vector, so the rotation lays the strip's long side along that
        // edge.
        int left, right;
        GradientDrawable drawable;
        if (flipBottom)
        {
            left = (int) (curveControl.x);
            right = (int) (curveControl.x) + 25;
            drawable = shadowRight;
        }
        else
        {
            left = (int) (curveControl.x - 25);
            right = (int) (curveControl.x) + 1;
            drawable = shadowLeft;
        }
        float backdx = curPoint.x - curveControl.x;
        float backdy = curveControl.y - curPoint.y;
        float backdegree = (float) Math.toDegrees(Math.atan2(backdx, backdy));
        canvas.rotate(backdegree, curveControl.x, curveControl.y);
        drawable.setBounds(left, (int) (curveControl.y - diagonal), right, (int) (curveControl.y));
        drawable.draw(canvas);
        canvas.restore();

        foldClipPath.reset();
        foldClipPath.moveTo(shadowVertexX, shadowVertexY);
        foldClipPath.lineTo(curPoint.x, curPoint.y);
        foldClipPath.lineTo(curveEnd.x, curveEnd.y);
        foldClipPath.lineTo(foldVertexBottom.x, foldVertexBottom.y);
        foldClipPath.close();
        canvas.save();
        canvas.clipPath(pageClipPath, Region.Op.XOR);
        canvas.clipPath(foldClipPath, Region.Op.INTERSECT);

        int top, bottom;
        // Define the shadow gradient come from and the shadow region.
        if (flipBottom)
        {
            top = (int) (curveEnd.y);
            bottom = (int) (curveEnd.y + 25);
            drawable = cornerShadowDown;
        }
        else
        {
            top = (int) (curveEnd.y - 25);
            bottom = (int) (curveEnd.y + 1);
            drawable = cornerShadowUp;
        }

        // degree2 is the angle of the curPoint-to-curveEnd vector. Rotating by it turns the
        // horizontal 25 px strip, which ends at curveEnd.x, so that it runs from curveEnd back
        // toward curPoint.
        float backdy1 = curveEnd.y - curPoint.y;
        float backdx1 = curveEnd.x - curPoint.x;
        float degree2 = (float) Math.toDegrees(Math.atan2(backdy1, backdx1));
        canvas.rotate(degree2, curveEnd.x, curveEnd.y);

        // When curveEnd is above the page, height is subtracted from its y before measuring its
        // distance from the translated origin. If that distance exceeds diagonal, the strip is
        // shifted left by it; otherwise the strip spans diagonal px ending at curveEnd.x.
        float tempCurveEndY = curveEnd.y;
        if (curveEnd.y < 0)
        {
            tempCurveEndY = curveEnd.y - height;
        }

        int temp = (int) Math.hypot(curveEnd.x, tempCurveEndY);
        if (temp > diagonal)
        {
            drawable.setBounds((int) (curveEnd.x - 25) - temp, top, (int) (curveEnd.x + diagonal) - temp, bottom);
        }
        else
        {
            drawable.setBounds((int) (curveEnd.x - diagonal), top, (int) (curveEnd.x), bottom);
        }

        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Paints the back of the curled flap. The folded bitmap, rotated about curveControl, is
     * clipped to the flap polygon inside pageClipPath, and then a gradient strip is drawn along
     * the fold using foldAngle from drawFoldSide.
     */
    private void drawBackShadow(Canvas canvas, Bitmap currentBitmap)
    {
        int left, right;
        GradientDrawable drawable;

        // Strip width is the smaller of two distances. The first is horizontal, from curveControl
        // to the truncated midpoint of curveStart and curveControl; the second is vertical, from
        // curveEnd to the truncated midpoint of foldVertexBottom and curveEnd. With the calcPoints
        // example: (int)175/2 = 87 and |87 - 150| = 63, while |375 - 500| = 125, giving 63.
        float diagonalWidth = Math.min(Math.abs((int) (curveStart.x + curveControl.x) / 2 - curveControl.x),
                Math.abs((int) (foldVertexBottom.y + curveEnd.y) / 2 - curveEnd.y));

        // Flap polygon: both curve midpoints, both intersection points and curPoint.
        foldClipPath.reset();
        foldClipPath.moveTo(foldVertexRight.x, foldVertexRight.y);
        foldClipPath.lineTo(foldVertexTop.x, foldVertexTop.y);
        foldClipPath.lineTo(intersectTop.x, intersectTop.y);
        foldClipPath.lineTo(curPoint.x, curPoint.y);
        foldClipPath.lineTo(intersectBottom.x, intersectBottom.y);
        foldClipPath.close();
        if (flipBottom)
        {
            left = (int) (curveStart.x - 1);
            right = (int) (diagonalWidth + curveStart.x + 1);
            drawable = backShadowRight;
        }
        else
        {
            left = (int) (curveStart.x - diagonalWidth - 1);
            right = (int) (curveStart.x + 1);
            drawable = backShadowLeft;
        }

        canvas.save();
        canvas.clipPath(pageClipPath);
        canvas.clipPath(foldClipPath, Region.Op.INTERSECT);

        // Dividing by dis does not change atan2, so rotateDegree depends only on the direction
        // from curveControl to the corner and curveEnd. Example: corner (400,1000), curveControl.x
        // 150, curveEnd.y 500 give atan2(250, -500) about 153.4. That makes 180 - (90 + 153.4)·2
        // about -306.9 degrees.
        float dis = (float) Math.hypot(cornerX - curveControl.x, curveEnd.y - cornerY);
        float normX = (cornerX - curveControl.x) / dis;
        float normY = (curveEnd.y - cornerY) / dis;
        matrix.reset();
        float rotateDegree = 180 - (90 - (float) Math.toDegrees(Math.atan2(-normX, normY))) * 2;
        // Together, these four calls map a bitmap point p to R(p - (curveControl.x + halfWidth,
        // curveControl.y)) + curveControl. That is the bitmap as drawn at -halfWidth, rotated by
        // rotateDegree about curveControl.
        matrix.setTranslate(-halfWidth, 0);
        matrix.preRotate(rotateDegree);
        matrix.preTranslate(-curveControl.x - halfWidth, -curveControl.y);
        matrix.postTranslate(curveControl.x + halfWidth, curveControl.y);
        canvas.drawBitmap(currentBitmap, matrix, paint);
        // Reusing foldAngle lays this strip along the same fold line as the one in drawFoldSide.
        canvas.rotate(foldAngle, curveStart.x, curveStart.y);
        drawable.setBounds(left, (int) curveStart.y, right, (int) (curveStart.y + diagonal));
        drawable.draw(canvas);

        canvas.restore();
    }

    /**
     * Derives every fold point from curPoint and the corner. curveControl and curveEnd sit where
     * the perpendicular bisector of curPoint-corner meets the corner's horizontal and vertical
     * edges. curveStart and foldVertexBottom lie half as far again from the corner. The
     * intersections and curve midpoints follow from those points.
     */
    private void calcPoints()
    {

        midX = (curPoint.x + cornerX) / 2;
        midY = (curPoint.y + cornerY) / 2;

        // Example: corner (400,1000), curPoint (0,800): the midpoint is (200,900), so
        // curveControl.x = 200 - 100²/200 = 150 and curveEnd.y = 900 - 200²/100 = 500.
        curveControl.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        curveControl.y = cornerY;

        curveEnd.x = cornerX;
        curveEnd.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

        // With the example, curveStart.x = 150 - 250/2 = 25.
        curveStart.x = curveControl.x - (cornerX - curveControl.x) / 2;
        curveStart.y = cornerY;

        // Keeps curveControl and curveStart on the corner's side of x = 0, and curveStart within
        // halfWidth, using a 0.09 margin. For cornerX = -halfWidth the signs mirror.
        if (cornerX > 0)
        {
            if (curveControl.x <= 0)
                curveControl.x = 0.09f;
            if (curveStart.x <= 0)
                curveStart.x = 0.09f;
            if (curveStart.x >= halfWidth)
                curveStart.x = halfWidth - 0.09f;
        }
        else
        {
            if (curveControl.x >= 0)
                curveControl.x = -0.09f;
            if (curveStart.x >= 0)
                curveStart.x = -0.09f;
            if (curveStart.x <= -halfWidth)
                curveStart.x = -halfWidth + 0.09f;
        }

        // With the example, foldVertexBottom.y = 500 - (1000 - 500)/2 = 250.
        foldVertexBottom.x = cornerX;
        foldVertexBottom.y = curveEnd.y - (cornerY - curveEnd.y) / 2;

        touchToCornerDist = (float) Math.hypot(curPoint.x - cornerX, curPoint.y - cornerY);
        // intersect returns new objects, so these fields are replaced each frame rather than
        // updated in place.
        intersectTop = intersect(curPoint, curveControl, curveStart, foldVertexBottom);
        intersectBottom = intersect(curPoint, curveEnd, curveStart, foldVertexBottom);

        // The midpoint of the quadratic Bezier curveStart-curveControl-intersectTop, since B(0.5)
        // = (P0 + 2·P1 + P2)/4. foldVertexRight is the same for
        // foldVertexBottom-curveEnd-intersectBottom.
        foldVertexTop.x = (curveStart.x + 2 * curveControl.x + intersectTop.x) / 4;
        foldVertexTop.y = (2 * curveControl.y + curveStart.y + intersectTop.y) / 4;

        foldVertexRight.x = (foldVertexBottom.x + 2 * curveEnd.x + intersectBottom.x) / 4;
        foldVertexRight.y = (2 * curveEnd.y + foldVertexBottom.y + intersectBottom.y) / 4;

    }

    /**
     * Keeps curPoint inside an ellipse with semi-axes halfWidth and height/2, centred at (0,0) for
     * top corners and at (0,height) for bottom ones. It needs |curPoint.x| <= halfWidth, which
     * onTouchEvent clamps first, or the square root gets a negative argument. Example: halfWidth
     * 400, height 1000 allow a reach of 500 at x = 0, about 433 at x = 200 and 0 at x = ±400.
     */
    private void limitTouchY()
    {
        // Limit touch point y, circumference
        float touchx = curPoint.x;
        float aBelow = (height / 2) * (height / 2);
        float aUp = (float) Math.sqrt(aBelow * (1 - touchx * touchx / halfWidth / halfWidth));
        if (cornerY == 0)
        {
            if (curPoint.y > aUp)
            {
                curPoint.y = aUp;
            }
        }
        else
        {
            if (curPoint.y < height - aUp)
            {
                curPoint.y = height - aUp;
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#stopAnimation()
     */
    @Override
    public void stopAnimation()
    {
        // Acts only while the scroller runs. Dropping pending MSG_SCROLL messages stops
        // CurlHandler, which would otherwise report the end itself, so the end is reported here
        // with the current direction and completed flag.
        if (!scroller.isFinished())
        {
            scroller.abortAnimation();
            scrollHandler.removeMessages(MSG_SCROLL);
            listener.onAnimationEnd(direction, completed);
        }
    }

    /*
     * (non-javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#setDownPoint(float,
     * float)
     */
    @Override
    public void setDownPoint(float x, float y)
    {
        super.setDownPoint(x, y);
        // Sets cornerX, cornerY, direction and flipBottom as soon as the finger goes down, before
        // any move.
        calcCornerPosition(x, y);

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#startAnimation(int)
     */
    @Override
    public void startAnimation(int duration)
    {

        // Direction 1 folds currentBitmap and direction 2 folds prevBitmap, as in drawPage.
        // Without that bitmap the turn ends at once as not completed.
        if (direction == 1)
        {

            if (currentBitmap == null)
            {
                listener.onAnimationEnd(direction, false);
                return;
            }
        }
        else if (prevBitmap == null)
        {
            listener.onAnimationEnd(direction, false);
            return;
        }

        int dx, dy;
        // Completing sends curPoint to the opposite side (x = -cornerX). Cancelling sends it back
        // to the corner's own side (x = cornerX). In both cases y ends on the corner's row.
        // Example: halfWidth 400, cornerX 400, cornerY 1000, curPoint (100,700): completing gives
        // dx = -500 and dy = 300, ending at (-400,1000).
        if (shouldAnimate())
        {
            completed = true;
            if (cornerX > 0)
            {
                dx = -(int) (halfWidth + curPoint.x);
            }
            else
            {
                dx = (int) (halfWidth - curPoint.x);
            }
            if (cornerY > 0)
            {
                dy = (int) (height - curPoint.y);
            }
            else
            {
                dy = (int) (0 - curPoint.y);
            }
        }
        else
        {
            completed = false;
            if (cornerX > 0)
            {
                dx = (int) (halfWidth - curPoint.x);
            }
            else
            {
                dx = -(int) (halfWidth + curPoint.x);
            }
            if (cornerY > 0)
            {
                dy = (int) (height - curPoint.y);
            }
            else
            {
                dy = (int) (0 - curPoint.y);
            }
        }

        Log.i("devlog", "dx = " + dx + " dy = " + dy);
        // The Scroller gets truncated int positions. The first message starts the CurlHandler
        // loop.
        scroller.startScroll((int) (curPoint.x), (int) (curPoint.y), dx, dy, duration);
        scrollHandler.obtainMessage(MSG_SCROLL).sendToTarget();
    }

    /*
     * (non-javadoc)
     * 
     * @see com.netease.pris.hd.book.view.animation.PageAnimation#setSize(int,
     * int)
     */
    @Override
    public void setSize(int width, int height)
    {
        // halfWidth and diagonal derive from the size and must follow every change to it.
        super.setSize(width, height);
        this.halfWidth = this.width / 2;
        this.diagonal = (float) Math.hypot(halfWidth, this.height);
    }

    /**
     * Sets direction, cornerX, cornerY and flipBottom from a point compared with downPoint.
     * cornerX is ±halfWidth in the centred coordinates; cornerY is 0 or height.
     */
    private void calcCornerPosition(float inX, float inY)
    {
        // Moving right folds from the left corner (direction 1). Moving left folds from the right
        // corner (direction 2).
        if (inX > this.downPoint.x)
        {
            direction = 1;
            cornerX = -halfWidth;
        }
        else if (inX < this.downPoint.x)
        {
            direction = 2;
            cornerX = halfWidth;
        }
        else
        {
            // With no horizontal movement, as on a release without a drag (which passes downPoint
            // itself), the half of the width holding downPoint decides.
            if (downPoint.x < this.width / 2)
            {
                direction = 1;
                cornerX = -halfWidth;
            }
            else
            {
                direction = 2;
                cornerX = halfWidth;
            }
        }

        // The upper half, including exactly height/2, selects the top corner.
        if (inY <= this.height / 2)
        {
            cornerY = 0;
        }
        else
        {
            cornerY = this.height;
        }

        if ((cornerX == -halfWidth && cornerY == height) || (cornerX == halfWidth && cornerY == 0))
        {
            flipBottom = true;
        }
        else
        {
            flipBottom = false;
        }

    }

    /*
     * (non-javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#drawPage(android
     * .graphics .Canvas)
     */
    @Override
    public void drawPage(Canvas canvas)
    {
        // If the folded bitmap for the direction is missing, only nextBitmap is drawn, flat at the
        // origin.
        if (direction == 1)
        {

            if (currentBitmap == null)
            {
                canvas.drawBitmap(nextBitmap, 0, 0, null);
            }
            else
            {

                if (nightMode)
                {
                    canvas.drawColor(0xff404040);
                }
                else
                {
                    canvas.drawColor(0xfff5f5f5);
                }
                // Those functions order can not change.
                calcPoints();

                // calcPoints must run before the draw steps. The translation puts x = 0 at the
                // centre of the view, matching curPoint's coordinates.
                canvas.save();
                canvas.translate(halfWidth, 0);
                // Paint under fold page first.
                drawPageUnderFold(canvas, nextBitmap, pageClipPath);
                // Then fold side.
                drawFoldSide(canvas, currentBitmap);
                // Then draw shadows.
                drawFoldShadows(canvas);
                drawBackShadow(canvas, currentBitmap);
                canvas.restore();

            }
        }
        else
        {
            // Same sequence as above, with prevBitmap as the folded page.
            if (prevBitmap == null)
            {
                canvas.drawBitmap(nextBitmap, 0, 0, null);
            }
            else
            {
                if (nightMode)
                {
                    canvas.drawColor(0xff404040);
                }
                else
                {
                    canvas.drawColor(0xfff5f5f5);
                }
                // Those functions order can not change.
                calcPoints();
                canvas.save();
                canvas.translate(halfWidth, 0);
                drawPageUnderFold(canvas, nextBitmap, pageClipPath);
                drawFoldSide(canvas, prevBitmap);
                drawFoldShadows(canvas);
                drawBackShadow(canvas, prevBitmap);
                canvas.restore();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#onTouchEvent(android
     * .view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A new touch cancels any running animation, which reports its end before the new gesture
        // starts.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            resetFlags();
            stopAnimation();

            setDownPoint(event.getX(), event.getY());
            setCurPoint(event.getX(), event.getY());
            dragDeltaX = 0.0f;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {

            if (!locked)
            {

                // The corner and the listener's permission are settled on the first move. If
                // canFlip refuses, startedDrag stays false and the next move asks again.
                if (!startedDrag)
                {

                    calcCornerPosition(event.getX(), event.getY());
                    startedDrag = listener.canFlip();
                }

                if (startedDrag)
                {

                    dragDeltaX = event.getX() - downPoint.x;
                    // Converts to centred x and clamps it to the view, which limitTouchY relies
                    // on. Then y is held inside the ellipse and 0.09 away from the top and bottom
                    // edges.
                    curPoint.x = event.getX() - halfWidth;
                    if (curPoint.x < -halfWidth)
                    {
                        curPoint.x = -halfWidth;
                    }
                    else if (curPoint.x > halfWidth)
                    {
                        curPoint.x = halfWidth;
                    }
                    curPoint.y = event.getY();
                    limitTouchY();
                    if (curPoint.y < 0.09f)
                    {
                        curPoint.y = 0.09f;
                    }
                    else if (curPoint.y > height - 0.09f)
                    {
                        curPoint.y = height - 0.09f;
                    }
                    listener.onPageUpdate();
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {

            if (!locked)
            {
                // A tap without a drag chooses the corner from the down point, and forceTurn makes
                // shouldAnimate complete the turn.
                if (!startedDrag)
                {

                    calcCornerPosition(downPoint.x, downPoint.y);
                    startedDrag = listener.canFlip();
                    forceTurn = true;
                }

                if (startedDrag)
                {

                    dragDeltaX = event.getX() - downPoint.x;
                    curPoint.x = event.getX() - halfWidth;
                    if (curPoint.x < -halfWidth)
                    {
                        curPoint.x = -halfWidth;
                    }
                    else if (curPoint.x > halfWidth)
                    {
                        curPoint.x = halfWidth;
                    }
                    curPoint.y = event.getY();
                    limitTouchY();
                    if (curPoint.y < 0.09f)
                    {
                        curPoint.y = 0.09f;
                    }
                    else if (curPoint.y > height - 0.09f)
                    {
                        curPoint.y = height - 0.09f;
                    }
                    // curPoint is first set to the release point, so the scroll starts where the
                    // finger left.
                    startAnimation(600);
                }
            }
            // Runs after startAnimation has already read forceTurn through shouldAnimate.
            resetFlags();
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#shouldAnimate()
     */
    @Override
    public boolean shouldAnimate()
    {
        // Example: dragging 30 px right completes with direction 1 and cancels with direction 2. A
        // zero drag cancels unless forceTurn is set.
        return forceTurn || (dragDeltaX > 0 && direction == 1) || (dragDeltaX < 0 && direction == 2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#getDirection()
     */
    @Override
    public int getDirection()
    {
        return direction;
    }

}
