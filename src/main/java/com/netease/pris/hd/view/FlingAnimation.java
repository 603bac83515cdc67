/*
 * Animation that scrolls FlingGallery's three page slots during a fling and, when it ends, rebinds
 * and re-notifies them. applyTransformation moves two of the slots by a signed distance.
 * getTransformation decides when to stop. finishFling repositions the incoming slot, scrolls all
 * three slots to scrollOffset, and fires the page, edge and MSG_UPDATE notifications in that
 * order.
 */
package com.netease.pris.hd.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class FlingAnimation extends Animation
{
    final FlingGallery gallery;
    /**
     * Last offset computed in applyTransformation. Zero ends the animation early in
     * getTransformation.
     */
    private int currentOffset = -1;
    private boolean animating = false;
    int index = 0;
    int startOffset = 0;
    int scrollOffset = 0;
    /**
     * Signed total scroll distance; its sign picks which neighbour slot is rebound. Zero scrolls
     * no slot.
     */
    int direction = 0;
    private boolean suppressCallbacks;

    public FlingAnimation(FlingGallery flingGallery)
    {
        gallery = flingGallery;
    }

    private void finishFling()
    {
        int slotIdx = index;
        int itemNextIdx;
        int itemPos;
        int itemCurrIdx;
        // A positive fling rebinds the next slot to the position right of currentPosition. A
        // negative one rebinds the previous slot to the position on the left.
        if (direction > 0)
        {
            itemNextIdx = gallery.nextIndex(index);
            itemPos = gallery.getRightPosition(gallery.currentPosition);
            itemCurrIdx = gallery.prevIndex(index);
        }
        else
        {
            itemNextIdx = gallery.prevIndex(index);
            itemPos = gallery.getLeftPosition(gallery.currentPosition);
            itemCurrIdx = gallery.nextIndex(index);
        }
        gallery.pages[slotIdx].notifyDetached(slotIdx);
        // setPosition rebinds the adapter view, so it is skipped when the slot already shows that
        // position.
        if (gallery.pages[itemNextIdx].getPosition() != itemPos)
        {
            gallery.pages[itemNextIdx].setPosition(itemPos);
        }
        
        // With three slots the next and previous indices differ, and the opposite neighbour also
        // gets a detach notice carrying index.
        if (itemNextIdx != itemCurrIdx)
        {
            gallery.pages[itemCurrIdx].notifyDetached(index);
        }
        
        // All three slots are scrolled before any notifyReady call, so listeners see final
        // positions.
        gallery.pages[0].scrollPage(scrollOffset, 0, index);
        gallery.pages[1].scrollPage(scrollOffset, 0, index);
        gallery.pages[2].scrollPage(scrollOffset, 0, index);
        gallery.pages[0].notifyReady(index);
        gallery.pages[1].notifyReady(index);
        gallery.pages[2].notifyReady(index);
        animating = false;
        
        if(gallery.pageListener != null)
        {
        	gallery.pageListener.onValueChanged(gallery.currentPosition);
        }
        
        // A positive fling ending on the first position fires onShow, and a negative one
        // ending on the last position fires onHide.
        if(!suppressCallbacks)
        {
            if(this.direction > 0 && gallery.edgeListener != null && gallery.currentPosition == gallery.getFirstPosition())
            	gallery.edgeListener.onShow();
            if(this.direction < 0 && gallery.edgeListener != null && gallery.currentPosition == gallery.getLastPosition())
            	gallery.edgeListener.onHide();
        }
        
        // The update message is sent last, after listeners and edge callbacks have run.
        if(gallery.handler != null)
        	gallery.handler.sendEmptyMessage(FlingGallery.MSG_UPDATE);
    }

    /**
     * The offset is direction scaled by time and added to startOffset. Example: direction -480,
     * startOffset 0, time 0.5 gives -240.
     */
    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation transformation)
    {
        if (interpolatedTime > 1.0F)
            interpolatedTime = 1.0F;
        currentOffset = (int) (direction * interpolatedTime) + startOffset;
        for (int i = 0; i < 3; i++)
        {
            // A positive direction skips the next slot and a negative one skips the previous slot.
            // Direction 0 skips all three.
            if ((direction <= 0 || i == gallery.nextIndex(index)) && (direction >= 0 || i == gallery.prevIndex(index)))
                continue;
            gallery.pages[i].scrollPage(currentOffset, 0, index);
        }
    }

    @Override
    public boolean getTransformation(long currentTime,
            Transformation outTransformation)
    {
        boolean flag = false;
        // When the animation has run its course, the fling is finished and false is returned.
        if (!super.getTransformation(currentTime, outTransformation))
        {
            finishFling();
        }
        else if (!gallery.pendingNext && !gallery.pendingPrev && currentOffset != 0)
        {
            // Keeps animating only while no next or previous move is pending and the offset is
            // non-zero. Otherwise the fling is finished early and false is returned.
            flag = true;
        }
        else
        {
            finishFling();
        }
        
        return flag;
    }
}
