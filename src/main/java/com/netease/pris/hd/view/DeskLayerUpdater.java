/*
 * Runnable that moves the desk layer's controller one step, backward or forward depending on the
 * state set before it runs.
 */
package com.netease.pris.hd.view;

class DeskLayerUpdater implements Runnable
{
    final DeskLayer layer;
    private int state;

    DeskLayerUpdater(DeskLayer deskLayer)
    {
        layer = deskLayer;
    }

    void setState(int tickState)
    {
        state = tickState;
    }

    @Override
    public void run()
    {
        // A stopped layer resets its pending tick count to 0 and does not scroll.
        if (layer.stopped)
        {
            layer.pendingTicks = 0;
            return;
        }
        // State 0 scrolls backward; any other value scrolls forward.
        if (state == 0)
        {
            layer.controller.scrollBackward();
            return;
        } else
        {
            layer.controller.scrollForward();
            return;
        }
    }
}
