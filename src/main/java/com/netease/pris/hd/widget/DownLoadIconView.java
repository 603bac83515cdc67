/*
 * Shows the downloading animation-list drawable. startAnimation captures that drawable and posts a
 * DownLoadIconStarter for this view through a new Handler. stopAnimation stops the captured
 * drawable; it does nothing if startAnimation never ran.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.pris.hd.R;

public class DownLoadIconView extends ImageView {

	AnimationDrawable animation;
	

	public DownLoadIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setImageResource(R.anim.downloading);
	}

	public void startAnimation() {
		// The cast requires the drawable set in the constructor to still be an AnimationDrawable
		// when this is called.
		animation = (AnimationDrawable) getDrawable();
		Handler handler = new Handler();
		handler.post(new DownLoadIconStarter(this));
	}

	public void stopAnimation() {
		if (animation != null) {
			animation.stop();
		}
	}

	

}
