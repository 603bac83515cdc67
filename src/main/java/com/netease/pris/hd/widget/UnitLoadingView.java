/*
 * Shows the unit_loading animation-list drawable. startAnimation captures that drawable and,
 * through a new Handler on each call, posts a LoadingStarter for this view 100 ms later.
 * stopAnimation stops the captured drawable; it does nothing if startAnimation never ran.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.pris.hd.R;

public class UnitLoadingView extends ImageView{

	AnimationDrawable animation;

	private static final String TAG= "UnitLoadingView";
	public UnitLoadingView(Context context) {
		this(context, null);
	}

	public UnitLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setImageResource(R.anim.unit_loading);
	}

	public void startAnimation() {
		// The cast requires the drawable set in the constructor to still be an AnimationDrawable.
		animation = (AnimationDrawable) getDrawable();
		Handler handler = new Handler();
		handler.postDelayed(new LoadingStarter(this), 100);
	}
	
	
	public void stopAnimation() {
		if (animation != null) {
			animation.stop();
		}
	}

	 

}
