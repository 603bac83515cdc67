/*
 * Builds a FlingGallery over a five-page text adapter laid out at 800 x 600 and makes a single
 * forward step. One test idles the main looper for two seconds and checks that the gallery reached
 * position 1 and that the current page's scroll offset is back to zero. The other releases the
 * gallery straight after the step and then idles, so a scroll frame still queued would run against
 * released pages.
 */
package com.netease.pris.hd.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The three-slot pager of the reader and the desks: a step moves to the next position with an
 * animated scroll, and a released gallery runs no pending scroll frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlingGalleryTest {

    private static FlingGallery gallery(Context context) {
        FlingGallery gallery = new FlingGallery(context);
        // Five pages, so the first step has a next page to move to.
        gallery.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 5;
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText("page " + position);
                return view;
            }
        }, 0);
        gallery.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 800, 600);
        return gallery;
    }

    @Test
    public void aStepScrollsToTheNextPosition() {
        FlingGallery gallery = gallery(RuntimeEnvironment.getApplication());
        gallery.showNext();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, gallery.getPosition());
        // getCurrentIndex picks the current entry in getPages(); an offset of 0 means its scroll
        // has fully run out.
        assertEquals(0, gallery.getPages()[gallery.getCurrentIndex()].getScrollOffset());
    }

    @Test
    public void releaseStopsAScrollInFlight() {
        FlingGallery gallery = gallery(RuntimeEnvironment.getApplication());
        gallery.showNext();
        // release comes before any looper time passes, so the step's frames are still queued.
        gallery.release();
        // A scroll frame left queued would run on the released pages and throw here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
