/*
 * Hosts a TurnpageView that restoreState builds from the intent extras; the other methods pass
 * calls through to it, so that view must exist before they are used. ArticleContentActivity uses
 * setCurrentPage to keep this view on the page the reader is showing. After a rotation, the view
 * is resized from a size WindowSizeManager has stored, or the resize is deferred until
 * onBoundsChanged.
 */
package com.netease.pris.hd.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.view.TurnpageView;
import com.netease.pris.protocol.AtomResult;

import java.util.Vector;

public class ContentCenterActivity1 extends FullScreenActivity{
	TurnpageView turnpageView;
	/**
	 * Set when a rotation finds no stored size; onBoundsChanged clears it and posts a single
	 * refresh.
	 */
	boolean pendingRefresh = false;
	
	public AtomEntry getCurrentArticle() {
		return turnpageView.getFeedAccount();
	}

	public void setCurrentPage(int pageIndex) {
	    turnpageView.scrollToPage(pageIndex);
	}

	@Override
    public void onBoundsChanged(int left, int top, int right, int bottom) {
	    super.onBoundsChanged(left, top, right, bottom);
	    if (pendingRefresh) {
	        // The flag is cleared before posting, so repeated bounds changes queue only one
	        // refresh.
	        pendingRefresh = false;
	        Handler h = new Handler();
	        // Runs on a later pass of the current thread's message loop, not inside the bounds
	        // callback.
	        h.post(new ContentCenterRefreshRunnable(this));
	    }
	}
	
	@Override
	public void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		// Created after the superclass step, using this activity's window and extras; the view
		// stays null until this runs.
		turnpageView = new TurnpageView(this, getIntent().getExtras(),getWindow());
		setContentView(turnpageView);

	}
	
	public void applyProtocol(AtomResult results){
		turnpageView.onDataLoaded(results);
	}
    
	@Override
	public void applyExtras(Class sender, Bundle data)
	{
		super.applyExtras(sender, data);
		// Expects "subscribe", "artikId" and "book_review_url" in the bundle; a missing int key
		// gives 0.
		turnpageView.setCurrentSubscribe((Subscribe) data
				.getParcelable("subscribe"));
		turnpageView.setRequestId(data.getInt("artikId"));
		turnpageView.setBookReviewUrl(data.getString("book_review_url"));

	}

	public Vector getPageList() {

		return turnpageView.getPendingPages();
	}

	public TurnpageView getTurnpageView()
	{
		return turnpageView;
	}
	public Subscribe getSubscribe() {
		return turnpageView.getSubscribe();
	}

	public int getCurrentPageIndex() {
		return turnpageView.getCurrentPageIndex();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each orientation branch applies a size only when WindowSizeManager reports one for it;
		// otherwise the resize waits.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && WindowSizeManager.getInstance().hasPortraitSize()) {
			turnpageView.setSize(WindowSizeManager.getInstance().getPortraitWidth(), WindowSizeManager.getInstance().getPortraitHeight());
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && WindowSizeManager.getInstance().hasLandscapeSize()) {
			turnpageView.setSize(WindowSizeManager.getInstance().getLandscapeWidth(), WindowSizeManager.getInstance().getLandscapeHeight());
		} else {
			//Wait
			pendingRefresh = true;
		}
	}
	
	@Override
	protected void onDestroy(){
		// Destroys the view before the superclass teardown, and the null check lets this run even
		// if restoreState never built it.
		if(turnpageView!=null){
			turnpageView.destroy();
			turnpageView=null;
		}
		super.onDestroy();
		System.gc();
	}
}
