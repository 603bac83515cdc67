/*
 * Turns touch gestures on a book page into view state: taps and long presses are hit-tested
 * through the view's page renderer to start a text selection, open the selection menu or note
 * editor, or toggle the reader toolbar. Most paths lock the view's page turner afterwards, and
 * every callback that returns a value returns true, so each gesture is consumed here.
 */
package com.netease.pris.hd.book.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.pris.hd.book.activity.ReadBookActivity;

final class BookPageGestureListener extends GestureDetector.SimpleOnGestureListener {
	final BookPageView pageView;
	BookPageGestureListener(BookPageView view){
		super();
		this.pageView = view;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		pageView.pageTurner.lock();
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch clears dragLocked and onScroll sets it again, so the flag tells whether the
		// current gesture has moved.
		pageView.dragLocked = false;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (!pageView.pageRenderer.isSpecialPageAt(e.getX(), e.getY())) {
			int zone = pageView.pageRenderer.hitTestText(e.getX(), e.getY());
			// The page is redrawn after the hit test whether or not text was hit.
			pageView.drawPage();
			// zone 1: long press on text starts a selection
			if (zone == 1){
				pageView.menuDisabled = false;
				pageView.selecting = true;
			}
		}
		pageView.pageTurner.lock();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		pageView.dragLocked = true;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!pageView.pageRenderer.isSpecialPageAt(e.getX(), e.getY())) {
			int zone = pageView.pageRenderer.hitTestAnnotation(e.getX(), e.getY());
			// zone 2 opens the selection menu, zone 3 the note editor
			if (zone == 2){
				pageView.drawPage();
				
				pageView.menuDisabled = true;
				pageView.selecting = true;
				pageView.selectionRect = pageView.pageRenderer.getSelectionBounds();
				pageView.showSelectionMenu();
				
				pageView.pageTurner.lock();
				return true;
			} else if (zone == 3){
				pageView.pageTurner.lock();
				
				pageView.drawPage();
				pageView.selectionRect = pageView.pageRenderer.getSelectionBounds();
				pageView.showNoteEditor();
				
				return true;
			}
		}
		// Taps that hit no annotation but fall inside the page area toggle the toolbar, unless
		// text-to-speech was playing.
		if (pageView.pageRect.contains(e.getX(), e.getY())) {
			if (!pageView.ttsWasPlaying){
				ReadBookActivity.getInstance().toggleToolBar();
			}
			pageView.pageTurner.lock();
		}
		return true;
	}
}
