package com.netease.pris.hd.view;

/**
 * Receives the taps on a UnitView: its close and info buttons, the add cell, the cell itself,
 * and long presses.
 */
public interface UnitViewListener
{
    void onAddUnitClicked(UnitView unitView);
    void onUnitCloseClicked(UnitView unitView);
    void onUnitInfoClicked(UnitView unitView);
    void onUnitLongPressed(UnitView unitView);
    void onUnitTapped(UnitView unitView);
}
