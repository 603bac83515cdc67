/*
 * Multi-touch form of MotionEventWrapper that reads pointers by index from the wrapped event.
 */
package com.netease.pris.hd.touch;

import android.view.MotionEvent;

public class PointerMotionEventWrapper extends MotionEventWrapper {
	
	public PointerMotionEventWrapper(MotionEvent ev) {
		super(ev);
	}
	
	@Override
	public float getPointerX(int index){
		return event.getX(index);
	}
	
	@Override
	public int getAction(){
		// Strips the pointer index bits, so a second finger's down (0x105) reads as 5 and matches
		// actionPointerDown.
		return event.getAction()&MotionEvent.ACTION_MASK;
	}
	
	@Override
	public float getPointerY(int index){
		return event.getY(index);
	}
	
	@Override
	public int getPointerCount() {
		return event.getPointerCount();
	}
	
	@Override
	public String toString(){
		return event.toString();
	}
}
