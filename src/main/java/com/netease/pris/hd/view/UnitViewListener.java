package com.netease.pris.hd.view;

/**
 * Receives selection, click, long-press and change events for a UnitView.
 */
public interface UnitViewListener
{
    void onAddUnitClicked(UnitView unitView);
    void onUnitCloseClicked(UnitView unitView);
    void onUnitInfoClicked(UnitView unitView);
    void onUnitLongPressed(UnitView unitView);
    void onUnitTapped(UnitView unitView);
}
