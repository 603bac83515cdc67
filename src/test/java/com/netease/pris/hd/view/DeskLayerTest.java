/*
 * Builds a 3-column, 2-row desk page with 10 px side margins and 4 px gaps, then checks cell
 * geometry and the shift after a removal. page() places unit i at column i % 3 and row i / 3, so
 * units fill row 0 before row 1, and lays the page out at 340 x 200 before returning it. The
 * removal test checks the new cells at once, then waits on the layer's first animation thread and
 * idles the main looper before checking that the moved units are shown again.
 */
package com.netease.pris.hd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home desk page: cells are placed by their column and row, and removing a unit moves each
 * later unit into the cell before it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeskLayerTest {

    private static CellLayout1 page(Context context, int units) {
        CellLayout1 page = new CellLayout1(context, 3, 2);
        page.setMargins(10, 10, 0, 0, 4);
        for (int i = 0; i < units; i++) {
            View unit = new View(context);
            // Unit 3 lands at column 0 of row 1 and unit 5 at column 2 of row 1; the fourth
            // argument carries i and the third is always 0.
            unit.setLayoutParams(new CellLayoutParams(i % 3, i / 3, 0, i));
            page.addView(unit);
        }
        page.measure(MeasureSpec.makeMeasureSpec(340, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        page.layout(0, 0, 340, 200);
        return page;
    }

    @Test
    public void cellsArePlacedByColumnAndRow() {
        CellLayout1 page = page(RuntimeEnvironment.getApplication(), 6);
        assertEquals(6, page.getCellCount());
        // (340 - 2 * 10 - 2 * 4) / 3 = 104 wide, (200 - 4) / 2 = 98 high.
        View last = page.getChildAt(5);
        // Column 2 starts after the left margin and two cell-plus-gap steps, 10 + 2 * 108 = 226;
        // row 1 starts one 98 px row and a 4 px gap down, at 102.
        assertEquals(10 + 2 * (4 + 104), last.getLeft());
        assertEquals(4 + 98, last.getTop());
        assertEquals(104, last.getWidth());
        assertEquals(98, last.getHeight());
    }

    @Test
    public void removingAUnitSlidesTheLaterOnesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CellLayout1 page = page(context, 4);
        View first = page.getChildAt(0);
        View second = page.getChildAt(1);
        View fourth = page.getChildAt(3);
        DeskLayer layer = new DeskLayer(context);
        layer.setCurrentLayout(page);

        // Removing unit 0 leaves units 1 to 3, each of which should move back one cell.
        layer.removeUnitView(first);

        assertEquals(3, page.getChildCount());
        assertSame(second, page.getChildAt(0));
        // The moving units are hidden while the layer draws them.
        assertEquals(View.INVISIBLE, second.getVisibility());
        // Unit 1 moves from column 1 to column 0 of row 0.
        assertEquals(0, ((CellLayoutParams) second.getLayoutParams()).column);
        // The unit of row 1 takes the last cell of row 0.
        assertEquals(2, ((CellLayoutParams) fourth.getLayoutParams()).column);
        assertEquals(0, ((CellLayoutParams) fourth.getLayoutParams()).row);

        ((AnimationThread) layer.animationThreads.get(0)).join(5000);
        // The join waits at most five seconds; idling the main looper afterwards runs the work
        // queued there before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.VISIBLE, fourth.getVisibility());
    }
}
