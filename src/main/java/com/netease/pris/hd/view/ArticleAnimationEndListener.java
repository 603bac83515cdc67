/*
 * Animation listener bound to one ArticleContentView: when the animation ends it sets that view's
 * popup container to GONE, while the start and repeat callbacks do nothing.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.view.animation.Animation;

final class ArticleAnimationEndListener implements Animation.AnimationListener {
	final ArticleContentView contentView;
	ArticleAnimationEndListener(ArticleContentView view){
		contentView = view;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		contentView.popupContainer.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
