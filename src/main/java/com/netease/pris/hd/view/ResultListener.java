/*
 * Callback that receives the result of an event.
 */
package com.netease.pris.hd.view;

public interface ResultListener 
{
    public void onResult(OnEventListener event);
}
