/*
 * Shows the loading animation-list drawable. startAnimation captures that drawable and posts a
 * LoadingViewStarter 100 ms later on this view's single Handler. releaseHandler drops pending
 * posts and the Handler itself. isAnimating reports whether the captured drawable is running.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.pris.hd.R;

public class LoadingView extends ImageView{

	AnimationDrawable animation;

	private static final String TAG= "LoadingView";
	Handler handler = new Handler();

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setImageResource(R.anim.loading);
	}

	public void startAnimation() {
		animation = (AnimationDrawable) getDrawable();
		
		// handler is null after releaseHandler, so this must not be called once the handler has
		// been released.
		handler.postDelayed(new LoadingViewStarter(this), 100);
	}
	
	
	public void stopAnimation() {
		if (animation != null) {
			animation.stop();
		}
	}
	
	
	public boolean isAnimating(){
		// Returns false until startAnimation has captured a drawable.
		return animation!=null?animation.isRunning():false;
	}
	
	public void releaseHandler(){
		if(handler!=null){
			// A null token removes every pending callback and message, including a starter that
			// has not run yet.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}





}
