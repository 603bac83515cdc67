/*
 * Callback receiving typed results either as an object or as text.
 */
package com.netease.transport;

public interface ResultListener
{
    public void onValue(int type, Object value);

    public void onText(int type, String value);

}
