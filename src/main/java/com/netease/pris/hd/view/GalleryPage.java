/*
 * One of FlingGallery's page slots: a full-size FrameLayout added to the parent, which holds the
 * adapter view for the slot's position. setPosition binds the view through the gallery's adapter
 * and falls back to a blank frame outside the gallery's first to last range. The notify and
 * dispatch methods forward gallery events to the bound view only when it implements
 * GalleryItemListener, and otherwise do nothing. Scrolling moves the frame's content by the
 * gallery's computed slot offset plus the caller's offset.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class GalleryPage
{
    private View currentView;
    private int position;
    private int pageIndex;
    private FrameLayout contentFrame;
    private FrameLayout parentLayout;
    private FrameLayout blankView;
    final FlingGallery gallery;
    
    /**
     * index is this slot's number, used by computeOffset and passed on in notifyPageScrolled. Only
     * contentFrame is added to parent; blankView goes in only when bound as the current view.
     */
    public GalleryPage(FlingGallery flingGallery, int index, FrameLayout parent)
    {
        this.gallery = flingGallery;
        blankView = null;
        contentFrame = null;
        currentView= null;
        pageIndex = index;
        parentLayout = parent;
        blankView = new FrameLayout(gallery.context);
        blankView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        contentFrame = new FrameLayout(gallery.context);
        contentFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        parentLayout.addView(contentFrame);
    }
    
    /**
     * Returns null when the bound view is not a GalleryItemListener.
     */
    public Object dispatchMessage(int what, int subwhat,Object messageObject)
    {
        if (currentView instanceof GalleryItemListener)
        {
            return ((GalleryItemListener)currentView).queryAction(what, subwhat,messageObject);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * After clear, contentFrame is null, so scrollPage, getScrollOffset, focusContent and
     * setPosition must not be called on this page.
     */
    public void clear()
    {
        if (blankView != null)
        {
            blankView.removeAllViews();
            blankView = null;
        }
        
        if (contentFrame != null)
        {
            contentFrame.removeAllViews();
            contentFrame = null;
        }
        
        if (currentView != null)
        {
            currentView = null;
        }
    }
    
    /**
     * Forwards state to onItemRemoved on the bound view.
     */
    public void notifyPageSelected(int state)
    {
        if (currentView instanceof GalleryItemListener)
        {
            ((GalleryItemListener)currentView).onItemRemoved(state);
        }
    }
    
    public void notifyPageScrolled(int slotIdx, int position)
    {
        if (currentView instanceof GalleryItemListener)
        {
            ((GalleryItemListener)currentView).onItemRangeChanged(slotIdx, position);
        }
    }
    
    /**
     * The frame's x scroll is computeOffset(pageIndex, index) plus xOffset, so a zero xOffset
     * leaves the slot at its resting place for that index.
     */
    public void scrollPage(int xOffset, int yOffset, int index)
    {
        contentFrame.scrollTo(gallery.computeOffset(pageIndex,index) + xOffset, yOffset);
    }
    
    public void notifyVisibility(int visibility, boolean enabled)
    {
        if (currentView instanceof GalleryItemListener)
        {
            ((GalleryItemListener)currentView).setItemEnabled(visibility,
                    enabled);
        }
    }
    
    /**
     * Null listeners are ignored, and only a bound view implementing ResultListener receives one.
     */
    public void setItem(OnEventListener listener)
    {        
        if (null != listener)
        {
            if ((currentView instanceof ResultListener))
            {
                ((ResultListener)currentView).onResult(listener);
            }
        }
    }

    public int getPosition()
    {
        return position;
    }
    
    public synchronized void notifyAttached(int width)
    {
        if (currentView instanceof GalleryItemListener)
        {
            ((GalleryItemListener)currentView).onItemSelected(width);
        }
    }
    
    /**
     * Returns false when the bound view cannot handle events.
     */
    public boolean dispatchEvent(int type, int slotIndex, Object data)
    {
        if (currentView instanceof GalleryItemListener)
        {
            return ((GalleryItemListener)currentView).handleAction(type,slotIndex,data);
        }
        else
        {
            return false;
        }
    }
    
    public int getScrollOffset()
    {
        return contentFrame.getScrollX();
    }

    public void notifyDetached(int slotIdx)
    {
        if (currentView instanceof GalleryItemListener)
        {
            ((GalleryItemListener)currentView).onItemMoved(slotIdx);
        }
    }
    
    public void focusContent()
    {
       contentFrame.requestFocus(); 
    }

    public void notifyReady(int slotIdx)
    {
        if (currentView instanceof GalleryItemListener)
        {
            ((GalleryItemListener)currentView).onItemInserted(slotIdx);
        }
    }

    public View getCurrentView()
    {
        return currentView;
    }

    /**
     * Synchronized, like notifyAttached, so binding and attach notices on one page do not
     * interleave.
     */
    public synchronized void setPosition(int position)
    {
        this.position = position;
        View tmpView = currentView;
        // With no adapter the bound view is left as it was.
        if (null != gallery.adapter)
        {
            if (gallery.tapListener != null)
            {
                gallery.tapListener.onViewClick(currentView);
            }
            if (position >= gallery.getFirstPosition() && position <= gallery.getLastPosition())
            {
                // The old view is passed as the adapter's convertView so it can be reused.
                // Example: first 0, last 9 and position 10 binds blankView instead.
                currentView = gallery.adapter.getView(position, currentView, contentFrame);
            }
            else
            {
                currentView = blankView;
            }
        }
        
        // Views are swapped only when the adapter returned a different instance, so reuse avoids
        // remove and add churn.
        if(tmpView != currentView)
        {
            if (null != tmpView)
            {
                contentFrame.removeView(tmpView);
            }
            if (null != currentView)
            {
                contentFrame.addView(currentView, new FrameLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }
        }
        
        // The bound view gets, in order: the gallery's slotIndex with this page index, the gallery
        // height, then the item listener.
        if (currentView != null)
        {
            notifyPageScrolled(gallery.slotIndex, pageIndex);
            notifyAttached(gallery.height);
            setItem(gallery.itemListener);
        }
    }
}
