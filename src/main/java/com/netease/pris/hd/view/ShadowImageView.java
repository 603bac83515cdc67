/*
 * Paints a flat ARGB wash over the image after ImageView has drawn it. The color comes from the
 * first styled attribute, or else the half-transparent black default, and the wash is skipped
 * while ThemeHelper reports enabled.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.framework.ThemeHelper;
import com.netease.pris.hd.StyleableIds;

/**
 * 一个可以显示阴影的ImageView。用自定义的颜色画一个矩形在视图之上，透明色是透明的
 */
public class ShadowImageView extends ImageView
{
    private int shadowColor = 0x7D000000;
    
    private int red, green, blue, alpha;
    
    public ShadowImageView(Context context)
    {
        this(context, null);
    }
    
    public ShadowImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public ShadowImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SHADOW_IMAGE_VIEW,
                defStyle, 0);
        
        int color = a.getColor(0, -1);
        if (color != -1)
        {
            shadowColor = color;
        }
        // Split the shadow color into its ARGB components
        blue = shadowColor & 0x000000FF;
        // Example: the default 0x7D000000 gives blue 0, green 0, red 0 and alpha 0x7D (125).
        // Masking each step with 0xFF discards the sign bits that the arithmetic shift copies in.
        color = shadowColor >> 8;
        green = color & 0x000000FF;
        color = color >> 8;
        red = color & 0x000000FF;
        color = color >> 8;
        alpha = color & 0x000000FF;
        
        a.recycle();
    }
    
    protected void drawShadow(Canvas canvas)
    {
        if (!ThemeHelper.getInstance(getContext()).isEnabled())
        {
            canvas.drawARGB(alpha, red, green, blue);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The image is drawn first and the overlay second, so the color tints the finished
        // picture.
        super.onDraw(canvas);
        drawShadow(canvas);
    }
}
