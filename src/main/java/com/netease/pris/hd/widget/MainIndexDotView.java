/*
 * Draws a page indicator straight onto the canvas: a row of up to 15 normal dots spaced dotMargin
 * apart, plus one pressed dot carrying the 1-based page number. When the view is not touched, the
 * marker sits on the selected dot, or it is spread across the full width when there are more than
 * 15 pages. While touched, the marker follows the finger and selectedIndex snaps to the nearest
 * page. Moves are reported through onPageScrolled and the release through onPageSelected. count is
 * the page total and visibleCount is the number of dots drawn.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.pris.hd.R;

public class MainIndexDotView extends View {

	Bitmap normalBitmap;

	Bitmap pressBitmap;

	int normalWidth;

	int normalHeight;

	int pressWidth;

	int pressHeight;

	int dotMargin;

	int leftGap;

	int rightGap;
	
	int topGap;
	
	int bottomGap;

	int count = 0;

	/**
	 * setCount sets this to min(count, 15), and addPage and addPages stop raising it at 15, while
	 * count itself keeps growing.
	 */
	int visibleCount = 0;

	int selectedIndex = 0;

	float touchX;

	boolean touching;

	OnPageScrollListener listener;
	
	private static final int MAX_VISIBLE_DOTS=15;

	public MainIndexDotView(Context context) {
		this(context, null);
	}

	public MainIndexDotView(Context context, AttributeSet attrs) {
		super(context, attrs);

		dotMargin = (int) getResources().getDimension(R.dimen.feeds_dot_margin);
		leftGap = (int) getResources().getDimension(R.dimen.feeds_dot_left_gap);
		rightGap = (int) getResources().getDimension(
				R.dimen.feeds_dot_right_gap);
		topGap = (int) getResources().getDimension(R.dimen.feeds_dot_top_gap);
		bottomGap = (int) getResources().getDimension(R.dimen.feeds_dot_bottom_gap);

		normalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.but_dot_normal);

		pressBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.but_dot_press);

		normalWidth = normalBitmap.getWidth();
		normalHeight = normalBitmap.getHeight();

		pressWidth = pressBitmap.getWidth();
		pressHeight = pressBitmap.getHeight();
	}

	private Bitmap createNumberBitmap(int number) {
		// The number is drawn in white at two thirds of pressWidth, with the baseline a third of
		// the text size below the centre. For pressWidth 30 that gives text size 20 and a baseline
		// at 15 + 6 = 21. A new bitmap is created on every draw.
		final int numberSize = pressWidth * 2 / 3;
		final Bitmap result = Bitmap.createBitmap(pressWidth, pressWidth,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		canvas.drawBitmap(pressBitmap, 0, 0, null);

		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(numberSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("" + (number + 1), result.getWidth() / 2,
				result.getHeight() / 2 + numberSize / 3, paint);

		return result;
	}

	public void addPage() {
		count++;
		if(visibleCount<MAX_VISIBLE_DOTS){
			visibleCount++;
		}
		requestLayout();
	}
	
	public void addPages(int more){
		// This has the same effect as calling addPage "more" times, but with a single
		// requestLayout.
		for(int i=0;i<more;i++){
			count++;
			if(visibleCount<MAX_VISIBLE_DOTS){
				visibleCount++;
			}
		}
		requestLayout();
	}
	
	public void setListener(OnPageScrollListener listener){
		this.listener = listener;
	}
	
	

	public void reset(){
		// No relayout or redraw is requested, and selectedIndex keeps its value.
		count = 0;
		visibleCount = 0;
	}
	
	public void setCount(int count) {
		this.count = count;
		// setCount(20) gives visibleCount 15; setCount(4) gives 4.
		if (count < MAX_VISIBLE_DOTS) {
			visibleCount = count;
		} else {
			visibleCount = MAX_VISIBLE_DOTS;
		}
		requestLayout();
	}

	public int getCount() {
		return count;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		// postInvalidate lets this be called from a thread other than the UI thread.
		postInvalidate();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dot i is centred at leftGap + i * dotMargin, so with leftGap 20 and margin 30 the
		// centres fall at 20, 50, 80 and so on.
		float startX = leftGap - normalWidth / 2;
		float startY = getHeight() / 2 - normalHeight / 2;
		for (int i = 0; i < visibleCount; i++) {
			canvas.drawBitmap(normalBitmap, startX, startY, null);
			startX += dotMargin;
		}
		if (touching) {
			// While touched, the marker is centred on the clamped finger position instead of on a
			// dot.
			float x = touchX - pressWidth / 2;
			float y = getHeight() / 2 - pressHeight / 2;
			canvas.drawBitmap(createNumberBitmap(selectedIndex), x, y, null);
		} else {
			// With up to 15 pages the marker sits on its own dot. Beyond that, its position is
			// interpolated over the width between the gaps using integer division. For width 500,
			// gaps 20, count 31 and index 15, the centre is 20 + 6900 / 30 = 250.
			if (count <= MAX_VISIBLE_DOTS) {
				float x = leftGap + selectedIndex * dotMargin - pressWidth / 2;
				float y = getHeight() / 2 - pressHeight / 2;
				canvas.drawBitmap(createNumberBitmap(selectedIndex), x, y, null);
			} else {
				float x = leftGap + selectedIndex
						* (getWidth() - leftGap - rightGap) / (count - 1)
						- pressWidth / 2;
				float y = getHeight() / 2 - pressHeight / 2;
				canvas.drawBitmap(createNumberBitmap(selectedIndex), x, y, null);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// The natural height is the pressed dot plus the top and bottom gaps. AT_MOST caps it, and
		// EXACTLY keeps the given size.
		switch (heightMode){
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.UNSPECIFIED:
			heightSize = topGap+bottomGap+pressHeight;
			break;
		case MeasureSpec.AT_MOST:
			heightSize = Math.min(topGap+bottomGap+pressHeight, heightSize);
			break;
		default:
			heightSize = 0;
			break;
		}
		
		// The natural width spans visibleCount - 1 margins plus both gaps, so 15 dots with margin
		// 30 and gaps of 20 need 14 * 30 + 40 = 460.
		int dots = (visibleCount-1);
		switch (widthMode) {
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.AT_MOST:
			widthSize = Math.min((dotMargin * dots) + leftGap + rightGap,
					widthSize);
			break;
		case MeasureSpec.UNSPECIFIED:
			widthSize = (dotMargin * dots) + leftGap + rightGap;
			break;
		default:
			widthSize = 0;
			break;
		}
		
		
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			touching = true;

			touchX = event.getX();
			// Clamping keeps the finger inside the dotted span, so the index below stays between 0
			// and count - 1.
			if (touchX < leftGap) {
				touchX = leftGap;
			}
			if (touchX > getWidth() - rightGap) {
				touchX = getWidth() - rightGap;
			}

			// The step is the page spacing across the width, not dotMargin. For width 500, gaps 20
			// and count 11, the step is 46. A touch at 120 gives floor 2 and remain 8 against 38
			// to the next dot, so index 2.
			final float gap = ((float) getWidth() - leftGap - rightGap)
					/ (count - 1);
			int floor = (int) ((touchX - leftGap) / gap);

			// snap to whichever neighbouring dot is closer
			float remain = touchX - leftGap - floor * gap;
			if (remain <= (floor + 1) * gap + leftGap - touchX) {
				selectedIndex = floor;
			} else {
				selectedIndex = floor + 1;
			}
			
			// With one page the step divides by zero and the comparison would yield index 1, and
			// with no pages the step is negative, so the index is forced to 0.
			if(count<=1){
				selectedIndex = 0;
			}
			
			
			
			
			// ACTION_DOWN only updates the selection; listener calls and redraws happen on
			// ACTION_MOVE.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				
				if(listener!=null){
					listener.onPageScrolled(selectedIndex, touchX);
				}
				
				postInvalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Release ends touch mode and reports the final index. Any action other than down,
			// move and up returns false and changes nothing.
			touching = false;
			if(listener!=null){
				listener.onPageSelected(selectedIndex);
			}
			
			postInvalidate();
		} else {
			return false;
		}
		return true;
	}
}
