/*
 * Image-loader callback for a UnitView's cover picture. A non-null bitmap is shown only when the
 * cover's StringBuilder tag reads the same as the loaded url, so a result for any other url is
 * ignored.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class UnitImageCallback implements ImageCallback{
    
    final UnitView owner;
    
    UnitImageCallback(UnitView owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
     // now do callback job.

     if (bitmap != null) {
         StringBuilder requestBuffer = (StringBuilder) owner.coverImage.getTag();
         // sync
         if (requestBuffer != null && requestBuffer.toString().equals(url)) {
             owner.coverImage.setImageBitmap(bitmap);
         }
     } 
        
    }

    @Override
    public boolean matchesTag(String tag, int code) {
        // Returns the owner's imageLoadEnabled flag, which setImageLoadEnabled toggles.
        return owner.imageLoadEnabled;
    }

}
