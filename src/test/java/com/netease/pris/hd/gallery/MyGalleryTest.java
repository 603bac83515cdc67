/*
 * Drives the gallery widgets in Robolectric with an adapter of ten fixed 100 x 50 views laid into
 * a 500 x 50 frame, so the frame's middle is x = 250 and a centred view spans 200 to 300. The
 * strip tests put the gallery in an activity's content before moving it, then give the main looper
 * two simulated seconds before reading positions. The page-gallery test uses the application
 * context with no window and idles the looper only to deliver its selection callback.
 */
package com.netease.pris.hd.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The galleries' selection: the strip keeps the selected item in its middle, a drag selects the
 * item nearest the middle and the strip then comes to rest with it centred; the page gallery
 * steps its selection one page at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGalleryTest {

	/** Ten items of 100 x 50. */
	static class Cells extends BaseAdapter {
		final Context context;

		Cells(Context context) {
			this.context = context;
		}

		public int getCount() {
			return 10;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = new View(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
			return view;
		}
	}

	/**
	 * Each test calls this after setSelection, so the asserts that follow read the layout made for
	 * that selection.
	 */
	private static void layout(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
		view.layout(0, 0, 500, 50);
	}

	/**
	 * Horizontal centre in the parent's coordinates; a 100 px child laid from 200 to 300 gives
	 * 250.
	 */
	private static int center(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Test
	public void stripCentresTheSelectionAndSettlesOnTheItemNearestTheMiddle() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		MyGallery gallery = new MyGallery(context);
		// attached to a window, so that its scroll animation runs
		context.setContentView(gallery, new ViewGroup.LayoutParams(500, 50));
		// A one-element array lets the anonymous listener count; exactly one call is expected once
		// the strip has come to rest.
		final int[] rests = new int[1];
		gallery.setOnDataChangeListener(new OnDataChangeListener() {
			public void onDataChanged() {
				rests[0]++;
			}
		});
		gallery.setAdapter(new Cells(context));
		gallery.setSelection(4);
		layout(gallery);
		assertEquals(4, gallery.getSelectedPosition());
		// With item 4 centred at 200 to 300, items 2 to 6 fill the frame from 0 to 500.
		assertEquals(250, center(gallery.getSelectedView()));

		// a drag of 130 px to the left brings item 5 nearest the middle
		gallery.scrollBy(-130);
		// After the 130 px shift, item 4's centre is at 120 and item 5's at 220, 30 px from the
		// middle, against 70 px for item 6 at 320, so the selection follows during the drag,
		// before any settle.
		assertEquals(5, gallery.getSelectedPosition());
		gallery.setAutoLoad(true);
		// The rest count is read only after auto-load is switched on and this slot scroll has
		// settled.
		gallery.scrollIntoSlots((byte) 1);
		// Two simulated seconds of main-looper time let the settle animation finish before centres
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(250, center(gallery.getSelectedView()));
		assertEquals(5, gallery.getSelectedPosition());
		assertEquals(1, rests[0]);

		// the first item never moves right of the middle
		gallery.setSelection(0);
		layout(gallery);
		// A 300 px shift to the right would put item 0's centre at 550; the asserts require it to
		// stay at 250 and to remain the first child.
		gallery.scrollBy(300);
		assertEquals(250, center(gallery.getChildAt(0)));
		assertEquals(0, gallery.getFirstPosition());
	}

	@Test
	public void tapOnAnItemSelectsItReportsItAndCentresIt() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		MyGallery gallery = new MyGallery(context);
		context.setContentView(gallery, new ViewGroup.LayoutParams(500, 50));
		// Slot 0 gets the position passed to the listener, slot 1 the gallery's selection at that
		// moment; both being 6 shows the selection is set before the listener runs.
		final int[] clicked = { -1, -1 };
		gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(MyAdapterView parent, View view, int position, long id) {
				clicked[0] = position;
				clicked[1] = parent.getSelectedPosition();
			}
		});
		gallery.setAdapter(new Cells(context));
		gallery.setSelection(4);
		layout(gallery);

		// item 6 spans 400 to 500
		long now = android.os.SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, with no move between them, make a tap at x =
		// 450, inside item 6.
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 450, 25, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 450, 25, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

		assertEquals(6, clicked[0]);
		assertEquals(6, clicked[1]);
		// Once the looper has idled, item 6 has moved from a centre of 450 to the middle at 250.
		assertEquals(250, center(gallery.getSelectedView()));
	}

	@Test
	public void pageGalleryStepsItsSelectionAndReportsIt() {
		Context context = RuntimeEnvironment.getApplication();
		ScanGallery gallery = new ScanGallery(context);
		final int[] selected = { -1 };
		gallery.setOnItemSelectedListener(new OnGallerySelectionListener() {
			public void onItemSelected(MyAdapterView parent, View view, int position, long id) {
				selected[0] = position;
			}

			public void onNothingSelected(MyAdapterView parent) {
			}
		});
		gallery.setAdapter(new Cells(context));
		gallery.setSelection(2);
		layout(gallery);
		assertEquals(2, gallery.getSelectedPosition());
		// The selected child also carries the view's own selected state.
		assertTrue(gallery.getSelectedView().isSelected());

		// scrollToNext returns true when it moves, and the position goes from 2 to 3 at once.
		assertTrue(gallery.scrollToNext());
		assertEquals(3, gallery.getSelectedPosition());
		shadowOf(Looper.getMainLooper()).idle();
		// The listener's value is checked only after the main looper has idled.
		assertEquals(3, selected[0]);
	}
}
