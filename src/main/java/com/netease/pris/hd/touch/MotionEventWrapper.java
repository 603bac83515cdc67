/*
 * Gives touch code one view of a MotionEvent whether or not the platform has multi-touch. A static
 * block uses reflection to check for getPointerCount and to read the pointer down and up action
 * constants. obtain returns the PointerMotionEventWrapper subclass when that check succeeds. The
 * base class reports a single pointer, zero pointer coordinates and the unmasked action.
 */
package com.netease.pris.hd.touch;

import android.view.MotionEvent;

import java.lang.reflect.Field;

public class MotionEventWrapper {
	public static final String TAG = "MotionEventWrapper";

	protected MotionEvent event;

	/**
	 * True when MotionEvent has getPointerCount.
	 */
	public static final boolean HAS_POINTER_API;
	public static final int actionPointerDown;
	public static final int actionPointerUp;

	static {
		boolean api = false;
		try {
			// multi-touch support is detected by reflection
			MotionEvent.class.getMethod("getPointerCount");
			api |= true;
		} catch (Exception e) {
		}
		HAS_POINTER_API = api;

		// Fallback values, kept if the constants cannot be read by reflection.
		int actionPointerDownV = 5;
		int actionPointerUpV = 6;
		if (HAS_POINTER_API) {
			try {
				Field field = MotionEvent.class.getField("ACTION_POINTER_DOWN");
				actionPointerDownV = field.getInt(null);
				field = MotionEvent.class.getField("ACTION_POINTER_UP");
				actionPointerUpV = field.getInt(null);
			} catch (Exception e) {
			}
		}
		// Assigned once after the try, so the finals are set on every path.
		actionPointerDown = actionPointerDownV;
		actionPointerUp = actionPointerUpV;
	}

	public MotionEventWrapper(MotionEvent ev) {
		event = ev;
	}

	/**
	 * Callers use this rather than a constructor so the matching subclass is chosen.
	 */
	public static MotionEventWrapper obtain(MotionEvent ev) {
		return HAS_POINTER_API ? new PointerMotionEventWrapper(ev)
				: new MotionEventWrapper(ev);
	}

	public float getPointerX(int index) {
		return 0;
	}

	public int getAction() {
		return event.getAction();
	}

	public float getPointerY(int index) {
		return 0;
	}

	public int getPointerCount() {
		return 1;
	}

	public float getX() {
		return event.getX();
	}

	public float getY() {
		return event.getY();
	}

	public MotionEvent getMotionEvent() {
		return event;
	}

	public long getEventTime() {

		return event.getEventTime();
	}
}
