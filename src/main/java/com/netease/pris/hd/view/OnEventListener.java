/*
 * Receives an event raised on a view as a code, one int argument and an object.
 */
package com.netease.pris.hd.view;

/**
 * 
 * view上发生的事件监听器
 * 
 */
public interface OnEventListener {
    void onEvent(int what, int arg1, Object object);
}
