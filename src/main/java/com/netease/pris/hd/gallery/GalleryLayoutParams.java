package com.netease.pris.hd.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * LayoutParams for each view within the gallery.
 */
public class GalleryLayoutParams extends ViewGroup.LayoutParams {

    /**
     * Creates a new set of layout parameters with the specified width
     * and height.
     *
     * @param width  the width, either {@link #FILL_PARENT}, {@link #WRAP_CONTENT} or a fixed size
     *               in pixels
     * @param height the height, either {@link #FILL_PARENT}, {@link #WRAP_CONTENT} or a fixed size
     *               in pixels
     */
    public GalleryLayoutParams(int width, int height) {
        // ScanGallery's checkLayoutParams accepts only ScanLayoutParams, so these params fail that
        // check there.
        super(width, height);
    }

    /**
     * Creates a new set of layout parameters from the attributes stored in the supplied
     * {@link android.util.AttributeSet}. The following attributes are recognized:
     * <ul>
     * <li><code>layout_width</code></li>
     * <li><code>layout_height</code></li>
     * </ul>
     *
     * @param context the Context against which the layout parameters should be analyzed
     * @param attrs   the set of layout parameters attributes to parse
     */
    public GalleryLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new set of layout parameters with the same values as the supplied previous
     * layout parameters, regardless of their LayoutParams type.
     *
     * @param source the layout parameters to copy values from
     */
    public GalleryLayoutParams(ViewGroup.LayoutParams source) {
        // Copies only the width and height from the source.
        super(source);
    }
}
