package com.netease.pris.hd.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * LayoutParams for each view within the gallery.
 */
public class ScanLayoutParams extends ViewGroup.LayoutParams {

    /**
     * Creates a new set of layout parameters with the specified width
     * and height.
     *
     * @param width  the width, either {@link #FILL_PARENT}, {@link #WRAP_CONTENT} or a fixed size
     *               in pixels
     * @param height the height, either {@link #FILL_PARENT}, {@link #WRAP_CONTENT} or a fixed size
     *               in pixels
     */
    public ScanLayoutParams(int width, int height) {
        // ScanGallery creates these with WRAP_CONTENT for both sizes when a child has no params.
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
    public ScanLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new set of layout parameters with the same values as the supplied previous
     * layout parameters, regardless of their LayoutParams type.
     *
     * @param source the layout parameters to copy values from
     */
    public ScanLayoutParams(ViewGroup.LayoutParams source) {
        // ScanGallery copies every child's params through this constructor, so only the source
        // width and height are kept.
        super(source);
    }
}
