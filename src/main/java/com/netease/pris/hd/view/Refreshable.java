package com.netease.pris.hd.view;

/**
 * Implemented by views that reload their content on request.
 */
public interface Refreshable
{
    void refresh();
}
