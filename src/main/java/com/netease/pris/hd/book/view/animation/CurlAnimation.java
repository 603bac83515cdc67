/*
 * Renders a corner page-curl turn and runs its touch and fling logic. Touch events pick the corner
 * and direction and move curPoint. Each drawPage call rebuilds the fold geometry from curPoint and
 * the corner in calcCurlPoints. It then paints, in this order, the turning page outside the curl,
 * the uncovered page with its shadow, the edge shadows, and the mirrored back of the flap. The
 * draw helpers share pagePath, which drawBackPage builds and the later steps clip against, and a
 * scratch foldPath that each helper resets. On release a Scroller carries curPoint to its end
 * point, stepped by CurlScrollHandler posting to itself, and the turn ends with
 * listener.onAnimationEnd.
 */
package com.netease.pris.hd.book.view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Scroller;

public class CurlAnimation extends PageAnimation {
    public final static String TAG = "CurlPageAnimation";
    
    private static final int DEFAULT_STATE = 0;
    
    /**
     * Page corner being curled; updateCorner always sets x to width and y to 0 or height, and both
     * stay 0 until then.
     */
    private int cornerX = DEFAULT_STATE;
    private int cornerY = DEFAULT_STATE;

    /**
     * Midpoint of curPoint and the corner; the fold line is the perpendicular bisector through it.
     */
    float midX;
    float midY;

    /**
     * Fold geometry: B and C are where the fold line meets the corner's horizontal and vertical
     * edges, and A and D lie half as far again from the corner on those edges. crossA and crossB
     * are where lines from curPoint through B and C meet line A-D, and ctrlA and ctrlB are the
     * midpoints of the curves A-B-crossA and D-C-crossB.
     */
    PointF edgeA = new PointF();
    PointF edgeB = new PointF();
    PointF ctrlA = new PointF();
    PointF crossA = new PointF();
    PointF edgeD = new PointF();
    PointF edgeC = new PointF();
    PointF ctrlB = new PointF();
    PointF crossB = new PointF();
    
    // Distance from drag point to corner
    float dragDistance;
    
    // Rotation angle of the fold shadows
    float foldAngle;
    
    Paint paint;
    ColorMatrixColorFilter colorFilter;
    Matrix matrix;
    /**
     * Reflection matrix filled in drawFoldShading; only slots 0, 1, 3 and 4 change, so the
     * translation slots stay 0 and the last stays 1.
     */
    float[] shadowMatrixValues = {0, 0, 0, 0, 0, 0, 0, 0, 1.0f};
    
    GradientDrawable frontShadowRight;
    GradientDrawable frontShadowLeft;
    
    GradientDrawable backShadowRight;
    GradientDrawable backShadowLeft;
    GradientDrawable foldShadowRight;
    GradientDrawable foldShadowLeft;
    GradientDrawable edgeShadowTop;
    GradientDrawable edgeShadowBottom;
    
    int[] foldColors;
    int[] backColors;
    
    /**
     * Page diagonal, used as the length of each shadow strip so a rotated strip still spans the
     * whole page; recomputed in setSize.
     */
    float diagonal;

    Scroller scroller;
    /**
     * Created with this at field init, so the handler reads scroller, curPoint and listener from
     * this instance when each message runs.
     */
    Handler scrollHandler = new CurlScrollHandler(this);
    
    /**
     * Horizontal travel of the finger since ACTION_DOWN; in shouldAnimate its sign, compared with
     * direction, decides whether the turn completes.
     */
    float touchOffsetX;
    
    /**
     * Set by updateCorner; selects which of each mirrored shadow pair is drawn and which side of
     * each edge the strips lie on.
     */
    boolean cornerFlipped;
    
    /**
     * Outline of the curled region, rebuilt by drawBackPage every frame and used as a clip by the
     * later draw steps; foldPath is scratch space each helper resets before use.
     */
    private Path pagePath = new Path();
    private Path foldPath = new Path();
    
    public CurlAnimation(Context context, int width, int height) {
        super(context, width, height);
        diagonal = (float) Math.hypot(width, height);
        initGradients();
        
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        
        ColorMatrix colorMatrix = new ColorMatrix();
        float lum = 0.55f;
        float translation = 80f;
        // Scales each color channel by 0.55 and adds 80, and scales alpha by 0.2. White 255
        // becomes about 220, black becomes 80, and an opaque pixel gets alpha 51, so the mirrored
        // back of the flap is drawn pale and faint.
        float[] mat = new float[]{
                lum, 0, 0, 0, translation, 
                0, lum, 0, 0, translation, 
                0, 0, lum, 0, translation, 
                0, 0, 0, 0.2f, 0};
        colorMatrix.set(mat);
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        
        matrix = new Matrix();
        scroller = new Scroller(context);
        
        // Starts just off the origin so that, before updateCorner moves the corner from (0,0), the
        // divisors cornerX - midX and cornerY - midY in calcCurlPoints are not zero.
        curPoint.x = 0.01f;
        curPoint.y = 0.01f;
    }
    
    /**
     * Builds the shadow drawables in left/right and top/bottom pairs so the draw helpers can
     * choose one by cornerFlipped.
     */
    private void initGradients() {
        // Shadow along the fold on the back side of the curled page
        int[] frontColors = new int[] {0x00333333, 0xB0333333};
        frontShadowRight = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, frontColors);
        frontShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        frontShadowLeft = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, frontColors);
        frontShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Shadow on the page lying under the curl
        backColors = new int[] { 0xFF111111, 0x00111111 };
        backShadowLeft = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, backColors);
        backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backShadowRight = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, backColors);
        backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Shadows along the edges of the curled page
        foldColors = new int[] { 0x80111111, 0x00111111 };
        foldShadowRight = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, foldColors);
        foldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        foldShadowLeft = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, foldColors);
        foldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        edgeShadowTop = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, foldColors);
        edgeShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        edgeShadowBottom = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, foldColors);
        edgeShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }
 
    
    /**
     * Derives every fold point from curPoint and the corner, and may move curPoint. Example with
     * corner (800,0) and curPoint (600,100): mid is (700,50), B.x = 700 - 2500/100 = 675, C.y = 50
     * - 10000/(-50) = 250, A.x = 675 - 62.5 = 612.5, and D.y = 250 + 125 = 375. B sits 125 from
     * both curPoint and the corner, as a point on the bisector must.
     */
    private void calcCurlPoints() {
        // Midpoint between current point and corner
        midX = (curPoint.x + cornerX) / 2;
        midY = (curPoint.y + cornerY) / 2;

        // A and B lie on the horizontal corner edge, C and D on the vertical one
        edgeB.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        edgeB.y = cornerY;
        edgeC.x = cornerX;
        edgeC.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
        // A lies half the B-to-corner distance beyond B, so line A-D is parallel to B-C at 1.5
        // times its distance from the corner.
        edgeA.x = edgeB.x - (cornerX - edgeB.x) / 2;
        edgeA.y = cornerY;
                                
        // Edge A outside the page: pull the current point back so the curl stays inside
        if (curPoint.x > 0 && curPoint.x < width && (edgeA.x < 0 || edgeA.x > width)) {
            if (edgeA.x < 0) {
                edgeA.x = width - edgeA.x;
            }

            float f1 = Math.abs(cornerX - curPoint.x);
            float f2 = width * f1 / edgeA.x;

            curPoint.x = Math.abs(cornerX - f2);

            float f3 = Math.abs(cornerX - curPoint.x) * Math.abs(cornerY - curPoint.y) / f1;

            curPoint.y = Math.abs(cornerY - f3);

            midX = (curPoint.x + cornerX) / 2;
            midY = (curPoint.y + cornerY) / 2;

            edgeB.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
            edgeB.y = cornerY;
            edgeC.x = cornerX;
            edgeC.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
            edgeA.x = edgeB.x - (cornerX - edgeB.x) / 2;
        }
        
        // D is placed from C the way A is placed from B, half the C-to-corner distance further
        // along the vertical edge.
        edgeD.x = cornerX;
        edgeD.y = edgeC.y - (cornerY - edgeC.y) / 2;
        
        dragDistance = (float) Math.hypot(curPoint.x - cornerX, curPoint.y - cornerY);

        // Where the lines from the current point through B and C cross the line A-D
        crossA = computeIntersection(curPoint, edgeB, edgeA, edgeD);
        crossB = computeIntersection(curPoint, edgeC, edgeA, edgeD);
        
        // (P0 + 2·P1 + P2) / 4 is a quadratic Bezier at t = 0.5, so ctrlA is the midpoint of the
        // curve from A through B to crossA that drawBackPage draws, and ctrlB is the midpoint of
        // D-C-crossB.
        ctrlA.x = (edgeA.x + edgeB.x * 2 + crossA.x) / 4;
        ctrlA.y = (edgeB.y * 2 + edgeA.y + crossA.y) / 4;

        ctrlB.x = (edgeD.x + edgeC.x * 2 + crossB.x) /4 ;
        ctrlB.y = (edgeC.y * 2 + edgeD.y + crossB.y) /4 ;
    }
    
    // Intersection of line a-b with line c-d
    private PointF computeIntersection(PointF a, PointF b, PointF c, PointF d) {
        PointF ret = new PointF();

        // Uses slope-intercept form. When a-b is vertical, its x is taken directly and only line
        // c-d is evaluated there; the intercept (c.x·d.y - d.x·c.y)/(c.x - d.x) equals c.y -
        // slope·c.x.
        if (b.x == a.x) {
            float slope2 = (d.y - c.y) / (d.x - c.x);
            float intercept2 = (c.x * d.y - d.x * c.y) / (c.x - d.x);
            ret.x = a.x;
            ret.y = slope2 * ret.x + intercept2;
        }
        else {
            float slope1 = (b.y - a.y) / (b.x - a.x);
            float intercept1 = (a.x * b.y - b.x * a.y) / (a.x - b.x);
            float slope2 = (d.y - c.y) / (d.x - c.x);
            // x is where the two lines' y values agree: (intercept2 - intercept1)/(slope1 -
            // slope2), with intercept2 written out inline.
            ret.x = ((c.x * d.y - d.x * c.y) / (c.x - d.x) - intercept1) / (slope1 - slope2);
            ret.y = slope1 * ret.x + intercept1;
        }
        
        return ret;
    }
    
    /**
     * Paints the page under the curl and a shadow on it along line A-D; needs the pagePath built
     * by drawBackPage in the same frame.
     */
    private void drawFoldShadow(Canvas canvas, Bitmap nextBitmap) {
        int left, right;
        GradientDrawable shadow;

        // Region from line A-D, running through the curve midpoints, to the corner; clipped with
        // pagePath it is the uncovered part of the page beneath.
        foldPath.reset();
        foldPath.moveTo(edgeA.x, edgeA.y);
        foldPath.lineTo(ctrlA.x, ctrlA.y);
        foldPath.lineTo(ctrlB.x, ctrlB.y);
        foldPath.lineTo(edgeD.x, edgeD.y);
        foldPath.lineTo(cornerX, cornerY);
        foldPath.close();

        // Angle that turns a vertical strip to run parallel to B-C. With B.x - cornerX = -125 and
        // C.y - cornerY = 250 it is about -26.6 degrees, and rotating the downward axis by it
        // gives (0.447, 0.894), the direction of B to C (125, 250).
        foldAngle = (float) Math.toDegrees(Math.atan2(edgeB.x - cornerX, edgeC.y - cornerY));

        // The strip is dragDistance / 4 wide and starts at A, extending right when cornerFlipped
        // and left otherwise; its length is diagonal.
        if (cornerFlipped) {
            left = (int) edgeA.x;
            right = (int) (edgeA.x + dragDistance / 4);
            shadow = backShadowRight;
        } else {
            left = (int) (edgeA.x - dragDistance / 4);
            right = (int) edgeA.x;
            shadow = backShadowLeft;
        }

        canvas.save();
        canvas.clipPath(pagePath);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);
        // Drawn unscaled at the origin; the clip limits it to the uncovered area, and the rotated
        // strip is then drawn under the same clip.
        canvas.drawBitmap(nextBitmap, 0, 0, null);
        canvas.rotate(foldAngle, edgeA.x, edgeA.y);
        shadow.setBounds(left, (int) edgeA.y, right, (int) (edgeA.y + diagonal));
        shadow.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Builds pagePath, the curled region bounded by the A-B-crossA curve, curPoint, and the
     * crossB-C-D curve back to the corner, then draws currentBitmap everywhere outside it. Each
     * call in drawPage passes pagePath itself as currentPage, so the path is read after being
     * rebuilt.
     */
    private void drawBackPage(Canvas canvas, Bitmap currentBitmap, Path currentPage) {
        pagePath.reset();
        pagePath.moveTo(edgeA.x, edgeA.y);
        pagePath.quadTo(edgeB.x, edgeB.y, crossA.x, crossA.y);
        pagePath.lineTo(curPoint.x, curPoint.y);
        pagePath.lineTo(crossB.x, crossB.y);
        pagePath.quadTo(edgeC.x, edgeC.y, edgeD.x, edgeD.y);
        pagePath.lineTo(cornerX, cornerY);
        pagePath.close();
            
        canvas.save();
        // XOR of the full canvas clip with the path leaves only the area outside the curl.
        canvas.clipPath(currentPage, Region.Op.XOR);
        canvas.drawBitmap(currentBitmap, 0, 0, null);
        canvas.restore();
    }
    
    /**
     * Draws thin shadows along the flap's two folded edges, curPoint-B and curPoint-C. Each is
     * clipped to outside pagePath and inside a quad running from an offset point E through
     * curPoint to the edge point and on to A or D.
     */
    private void drawFoldEdges(Canvas canvas) {
        double edgeAngle;
        
        final double Ca = 35.35; // Offset of the shadow corner from the current point
        
        // edgeAngle is 45 degrees minus the slope angle of edge B-curPoint, with the sign of the y
        // difference set by cornerFlipped; E = curPoint + Ca·(cos, ±sin) is the shared first
        // corner of both clip quads.
        if (cornerFlipped)
            edgeAngle = Math.PI/4 - Math.atan2(edgeB.y-curPoint.y, curPoint.x-edgeB.x);
        else
            edgeAngle = Math.PI/4 - Math.atan2(curPoint.y-edgeB.y, curPoint.x-edgeB.x);

        double edgeOffsetX = Math.cos(edgeAngle) * Ca;
        double edgeOffsetY = Math.sin(edgeAngle) * Ca;
        
        float finalEdgeC = (float) (edgeOffsetX + curPoint.x);
        float finalEdgeB;
        if (cornerFlipped)
            finalEdgeB = (float) (edgeOffsetY + curPoint.y);
        else 
            finalEdgeB = (float) (curPoint.y - edgeOffsetY);
        
        int left, right, top, bottom;
        foldPath.reset();
        foldPath.moveTo(finalEdgeC, finalEdgeB);
        foldPath.lineTo(curPoint.x, curPoint.y);
        foldPath.lineTo(edgeB.x, edgeB.y);
        foldPath.lineTo(edgeA.x, edgeA.y);
        foldPath.close();
 
        canvas.save();
        // Clip to outside the curl and inside the quad E, curPoint, B, A.
        canvas.clipPath(pagePath, Region.Op.XOR);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);
        // Strip width in pixels beside B and later beside C; the +1 on the far side lets the strip
        // overlap the edge by a pixel.
        int extraOffset = 25;
        GradientDrawable shadow;
        if (cornerFlipped) {
            left = (int) edgeB.x;
            right = (int) edgeB.x + extraOffset;
            shadow = foldShadowRight;
        } else {
            left = (int) (edgeB.x - extraOffset);
            right = (int) edgeB.x + 1;
            shadow = foldShadowLeft;
        }
        // Turns the upward strip, which runs from B.y - diagonal to B.y, so it runs from B toward
        // curPoint: rotating (0, -1) by this angle gives the direction of (curPoint.x - B.x,
        // curPoint.y - B.y).
        float rotateAngle = (float) Math.toDegrees(Math.atan2(curPoint.x-edgeB.x, edgeB.y-curPoint.y));
        canvas.rotate(rotateAngle, edgeB.x, edgeB.y);
        shadow.setBounds(left, (int) (edgeB.y - diagonal), right, (int) edgeB.y);
        shadow.draw(canvas);
        canvas.restore();

        foldPath.reset();
        foldPath.moveTo(finalEdgeC, finalEdgeB);
        foldPath.lineTo(curPoint.x, curPoint.y);
        foldPath.lineTo(edgeC.x, edgeC.y);
        foldPath.lineTo(edgeD.x, edgeD.y);
        foldPath.close();
        canvas.save();
        canvas.clipPath(pagePath, Region.Op.XOR);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);
        if (cornerFlipped) {
            top = (int) edgeC.y;
            bottom = (int) (edgeC.y + extraOffset);
            shadow = edgeShadowTop;
        } else {
            top = (int) (edgeC.y - extraOffset);
            bottom = (int) (edgeC.y+1);
            shadow = edgeShadowBottom;
        }
        // Turns the leftward strip that ends at C.x so it runs from C toward curPoint.
        rotateAngle = (float) Math.toDegrees(Math.atan2(edgeC.y - curPoint.y, edgeC.x - curPoint.x));
        canvas.rotate(rotateAngle, edgeC.x, edgeC.y);
        // extraW is C's distance from the origin, with a negative C.y pushed a further height
        // away. When it exceeds diagonal, the strip is shifted left by extraW and lengthened by
        // extraOffset.
        float finalEdgeC1 = edgeC.y < 0 ? edgeC.y - height : edgeC.y;
        int extraW = (int) Math.hypot(edgeC.x, finalEdgeC1);
        if (extraW > diagonal)
        {
            shadow.setBounds((int) (edgeC.x - extraOffset) - extraW, top, (int) (edgeC.x + diagonal) - extraW, bottom);
        }
        else
        {
            shadow.setBounds((int) (edgeC.x - diagonal), top, (int) (edgeC.x), bottom);
        }
        shadow.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Draws the back of the flap: nextBitmap mirrored across the fold and faded by colorFilter,
     * then a shadow strip along A-D whose width comes from the fold size. Needs pagePath from
     * drawBackPage.
     */
    private void drawFoldShading(Canvas canvas, Bitmap nextBitmap) {
        int left, right;
        GradientDrawable shadow;

        // Takes the smaller of half of B-A and half of C-D; the int cast truncates the sum before
        // the integer halving. With A.x 612.5, B.x 675, D.y 375 and C.y 250, the values are |643 -
        // 675| = 32 and |312 - 250| = 62, so xAdjust is 32.
        float xAdjust = Math.min(Math.abs((int) (edgeA.x + edgeB.x) / 2 - edgeB.x), Math.abs((int) (edgeD.y + edgeC.y) / 2 - edgeC.y));

        foldPath.reset();
        // Pentagon ctrlB, ctrlA, crossA, curPoint, crossB; within pagePath this is the flap
        // itself.
        foldPath.moveTo(ctrlB.x, ctrlB.y);
        foldPath.lineTo(ctrlA.x, ctrlA.y);
        foldPath.lineTo(crossA.x, crossA.y);
        foldPath.lineTo(curPoint.x, curPoint.y);
        foldPath.lineTo(crossB.x, crossB.y);
        foldPath.close();

        if (cornerFlipped) {
            left = (int) (edgeA.x - 1);
            right = (int) (edgeA.x + xAdjust + 1);
            shadow = frontShadowLeft;
        } else {
            left = (int) (edgeA.x - xAdjust - 1);
            right = (int) (edgeA.x + 1);
            shadow = frontShadowRight;
        }

        canvas.save();
        canvas.clipPath(pagePath);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);
        
        paint.setColorFilter(colorFilter);
        
        // Mirror the bitmap across the fold line
        float rPointDistance = (float) Math.hypot(cornerX - edgeB.x, edgeC.y - cornerY);
        // (cos, sin) is the unit direction from B to C, since C.x is cornerX and B.y is cornerY.
        // The 2x2 part [1-2s², 2sc; 2sc, 1-2c²] reflects across a line with that direction.
        float cosAngle = (cornerX - edgeB.x) / rPointDistance;
        float sinAngle = (edgeC.y - cornerY) / rPointDistance;
        shadowMatrixValues[0] = 1.0f - 2 * sinAngle * sinAngle;
        shadowMatrixValues[1] = 2 * sinAngle * cosAngle;
        shadowMatrixValues[3] = shadowMatrixValues[1];
        shadowMatrixValues[4] = 1.0f - 2 * cosAngle * cosAngle;
        matrix.reset();
        matrix.setValues(shadowMatrixValues);
        // The pre- and post-translations by B make the reflection act about the line through B,
        // which is the fold line.
        matrix.preTranslate(-edgeB.x, -edgeB.y);
        matrix.postTranslate(edgeB.x, edgeB.y);
        canvas.drawBitmap(nextBitmap, matrix, paint);
        // Cleared so the shared paint carries no filter into later draws.
        paint.setColorFilter(null);

        canvas.rotate(foldAngle, edgeA.x, edgeA.y);
        shadow.setBounds(left, (int) edgeA.y, right, (int) (edgeA.y + diagonal));
        shadow.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Sets direction from the finger's horizontal move and picks the corner from its vertical
     * position. A move right means DIRECTION_NEXT and a move left means DIRECTION_PREV; with no
     * move, a press in the left half means NEXT.
     */
    private void updateCorner(float x, float y) {
        // Direction of page turning
        if (x > downPoint.x) {
            this.direction = DIRECTION_NEXT;
        } else if (x < downPoint.x) {
            this.direction = DIRECTION_PREV;
        } else {
            if (downPoint.x < this.width/2)
                this.direction = DIRECTION_NEXT;
            else
                this.direction = DIRECTION_PREV;
        }
        
        // Set corner points
        cornerX = width;
        // Uses integer halving: with height 1201, any y up to 600 picks the top corner.
        if (y <= height / 2) cornerY = 0;
        else cornerY = height;
        
        // Flipped when the corner is bottom-left or top-right
        if ((cornerX == 0 && cornerY == height) || (cornerX == width && cornerY == 0))
            cornerFlipped = true;
        else
            cornerFlipped = false;
    }

    @Override
    public void stopAnimation() {
        // Only a running scroll is cut short. Its queued frame message is dropped so
        // CurlScrollHandler cannot report the end a second time after this call reports it with
        // the current completed flag.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            
            scrollHandler.removeMessages(0);
            listener.onAnimationEnd(direction, completed);
        }
    }
    
    @Override
    public void setDownPoint(float x, float y) {
        super.setDownPoint(x,y);
    }
 
    @Override
    public void startAnimation(final int animationSpeed) {
        // A missing page on the turning side ends the turn at once as not completed, with no
        // scroll.
        if (direction == DIRECTION_NEXT) {
            if (currentBitmap == null){
                listener.onAnimationEnd(direction, false);
                return;
            }
        } else if (prevBitmap == null) {
            listener.onAnimationEnd(direction, false);
            return;
        }
        int dx, dy;

        // A completing NEXT turn takes x to width + 100 and a completing PREV turn takes it to
        // -width; a cancel uses the other target. y goes to height for a bottom corner or 1 for
        // the top. With width 800 and curPoint.x 550, a completing NEXT turn gives dx 350.
        if (shouldAnimate()) {
            completed = true;
            if (direction == DIRECTION_NEXT)
                dx = (int) ((width + 100) - curPoint.x);
            else
                dx = -(int) (width + curPoint.x);
            
            if (cornerY > 0)
                dy = (int) (height - curPoint.y);
            else
                dy = (int) (1 - curPoint.y);
        } else {
            completed = false;
            if (direction == DIRECTION_NEXT)
                dx = -(int) (width + curPoint.x);
            else
                dx = (int) ((width+100) - curPoint.x);
            if (cornerY > 0)
                dy = (int) (height - curPoint.y);
            else
                dy = (int) (1 - curPoint.y);
        }

        // The start point is truncated to ints; animationSpeed is the duration in milliseconds.
        scroller.startScroll((int) curPoint.x, (int) curPoint.y, dx, dy, animationSpeed);

        // Start scrolling
        scrollHandler.sendMessage(scrollHandler.obtainMessage(0));
    }
    
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // this.width and this.height hold the values super just stored.
        diagonal = (float) Math.hypot(this.width, this.height);
    }

    @Override
    public void drawPage(Canvas canvas) {
        // Fills the background according to nightMode, rebuilds the geometry, then paints in a
        // fixed order. drawBackPage must come first because it rebuilds pagePath, which the other
        // three clip against. A turn with no page on its side draws nextBitmap flat instead.
        if (direction == DIRECTION_NEXT) {
            if (currentBitmap == null){
                canvas.drawBitmap(nextBitmap, 0, 0, null);
            } else {
                if (nightMode)
                    canvas.drawColor(0xFF404040);
                else
                    canvas.drawColor(0xFFE6D1B0);
                calcCurlPoints();
                drawBackPage(canvas, currentBitmap, pagePath);
                drawFoldShadow(canvas, nextBitmap);
                drawFoldEdges(canvas);
                drawFoldShading(canvas, currentBitmap);
            }
        } else {
            if (prevBitmap == null){
                canvas.drawBitmap(nextBitmap, 0, 0, null);
            } else {
                if (nightMode)
                    canvas.drawColor(0xFF404040);
                else
                    canvas.drawColor(0xFFE6D1B0);
                calcCurlPoints();
                // For PREV, nextBitmap is the turning page and prevBitmap shows underneath.
                drawBackPage(canvas, nextBitmap, pagePath);
                drawFoldShadow(canvas, prevBitmap);
                drawFoldEdges(canvas);
                drawFoldShading(canvas, nextBitmap);
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, consuming the whole gesture. DOWN cancels any running turn and
        // resets the flags, including locked.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetFlags();
            stopAnimation();
            setDownPoint(event.getX(), event.getY());
            setCurPoint(event.getX(), event.getY());
            touchOffsetX = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!locked) {
                // Until canFlip returns true, each move re-picks the corner and asks again.
                if (!startedDrag) {
                    updateCorner(event.getX(), event.getY());
                    startedDrag = listener.canFlip();
                }
                if (startedDrag) {
                    touchOffsetX = event.getX() - downPoint.x;
                    curPoint.x = event.getX();
                    // A NEXT drag keeps curPoint 50 px left of the finger and y 0.09 inside the
                    // chosen corner's edge, so y never equals cornerY.
                    if (direction == DIRECTION_NEXT) {
                        curPoint.x -= 50 ;
                        if(cornerY == 0)
                            curPoint.y = 0.09f;
                        else
                            curPoint.y = height - 0.09f;
                    } else {
                        curPoint.y = event.getY();
                        // For PREV, a press in the middle half of the height pins y to the corner
                        // edge; otherwise y follows the finger, clamped 0.09 inside the page.
                        if( downPoint.y > height/4 && downPoint.y < height*3/4 ) {
                            if(cornerY == 0) //top
                                curPoint.y = 0.09f;
                            else //bottom 
                                curPoint.y = height - 0.09f;
                        }
                        else {
                            if (curPoint.y < 0.09f)
                                curPoint.y = 0.09f;
                            if (curPoint.y > height-0.09f)
                                curPoint.y = height-0.09f;
                        }
                    }
                    listener.onPageUpdate();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!locked) {
                // No drag happened, so the gesture is treated as a tap: corner and direction come
                // from the press point, and shouldAnimate is forced to true.
                if (!startedDrag) {
                    updateCorner(downPoint.x, downPoint.y);
                    startedDrag = listener.canFlip();
                    forceTurn = true;
                }
                if (startedDrag) {
                    touchOffsetX = event.getX() - downPoint.x;
                    curPoint.x = event.getX();
                    if (direction == DIRECTION_NEXT) {
                        curPoint.x -= 50;
                        if(cornerY == 0)
                            curPoint.y = 0.09f;
                        else
                            curPoint.y = height - 0.09f;
                    } else {
                        curPoint.y = event.getY();
                        if( downPoint.y > height/4 && downPoint.y < height*3/4 ) {
                            if(cornerY == 0) //top
                                curPoint.y = 0.09f;
                            else //bottom 
                                curPoint.y = height - 0.09f;
                        }
                        else {
                            if (curPoint.y < 0.09f)
                                curPoint.y = 0.09f;
                            if (curPoint.y > height-0.09f)
                                curPoint.y = height-0.09f;
                        }
                    }
                    // Fixed 800 ms; startAnimation reads shouldAnimate and sets completed before
                    // resetFlags clears forceTurn below.
                    startAnimation(800);
                }
            }
            resetFlags();
        }
        return true;
    }

    @Override
    public boolean shouldAnimate() {
        // True for a forced tap, or when the finger moved right on a NEXT turn or left on a PREV
        // turn; zero travel without a tap counts as a cancel.
        return forceTurn || ((touchOffsetX > 0) && (direction == DIRECTION_NEXT)) ||
                ((touchOffsetX < 0) && (direction == DIRECTION_PREV));
    }

    @Override
    public int getDirection() {
        return direction;
    }

}
