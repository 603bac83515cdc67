/*
 * Image view that paints a flat ARGB overlay after the normal image drawing. The overlay colour
 * comes from the styled attribute at index 0, or from the default when that attribute is absent.
 */
package com.netease.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;


public class ShadowImageView extends ImageView {
	private int shadowColor = 2097152000;
	private int shadowAlpha;
	private int shadowRed;
	private int shadowGreen;
	private int shadowBlue;

	public ShadowImageView(Context context) {
		this(context, null);
	}

	public ShadowImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowImageView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				com.netease.pris.hd.R.styleable.ShadowImageView, defaultStyle, 0);
		// -1 marks the attribute as absent; any other value replaces the default colour.
		int color = a.getColor(0, -1);
		if (color != -1) {
			shadowColor = color;
		} else {
			color = shadowColor;
		}
		
		// Splits the packed ARGB int one byte at a time from the low end. For example, 0x80FF0000
		// gives blue 0, green 0, red 255 and alpha 128; masking with 0xff after each arithmetic
		// shift drops the sign bits.
		shadowBlue = color & 0xff;
		color >>= 8;
		shadowGreen = color & 0xff;
		color >>= 8;
		shadowRed = color & 0xff;
		color >>= 8;
		shadowAlpha = color & 0xff;
		a.recycle();
	}

	protected void drawShadow(Canvas canvas) {
		if (!ThemeHelper.getInstance(getContext()).isEnabled()) {
			canvas.drawARGB(shadowAlpha, shadowRed, shadowGreen, shadowBlue);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The overlay is drawn after super.onDraw so it covers the image rather than being painted
		// over.
		drawShadow(canvas);
	}
}
