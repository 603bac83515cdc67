/*
 * Builds an About screen that shows the app version, an underlined legal-clause link and, through
 * createAppItemView, tiles for recommended entries. restoreState inflates the layout, wires the
 * listeners, registers updateListener with SubscribeManager and records its current state.
 * Clicking the legal link opens its address in a viewer app. Clicking a tile opens the href stored
 * as that tile's tag and then closes the screen. Releasing a touch that nothing marked as handled
 * also closes it, and onDestroy unregisters the callback and empties both layouts.
 */
package com.netease.pris.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.task.TaskManager;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.EntryWrapper;
import com.netease.pris.hd.R;

public class AboutActivity extends BaseActivity implements OnClickListener{
	
	 /**
	  * Stays -1 until restoreState sets it from TaskManager.nextSerial(); each image load passes
	  * it, so tiles must be built only after restoreState.
	  */
	 private int screenType = -1;
	 private LinearLayout contentLayout;
	 LinearLayout recommendLayout;
	private LayoutInflater inflater;
	 int aboutAppWidth;
	 int aboutAppHeight;
	 int aboutAppLeftMargin;
	 private TextView versionText;
	 /**
	  * Checked on ACTION_UP to decide whether to close the screen; within this class it is only
	  * ever cleared.
	  */
	 boolean handled = false;
	 
	 int state = -1;
	 
	 public PrisCallback updateListener = new AboutDataCallback(this);	
	 
    /**
     * Inflates one tile, centers the entry title, and starts an ImageLoader load of the entry
     * image into bg with a fresh bgKey. The href is stored as the view tag so onClick can open it
     * later.
     */
    View createAppItemView(EntryWrapper entry){
    	View contentView = inflater.inflate(R.layout.app_item_layout, null, false);
    	TextView description = (TextView)contentView.findViewById(R.id.text);
    	description.setGravity(Gravity.CENTER_HORIZONTAL);
    	description.setText(entry.getTitle());
    	ImageView bg = (ImageView)contentView.findViewById(R.id.image_icon);
    	StringBuilder bgKey = new StringBuilder();
    	ImageLoader.getInstance().loadImage(
    			bgKey,
    			1,
    			entry.getImage(),
    			new AboutImageCallback(this, bgKey, bg),
    			1,
    			screenType);
    	contentView.setTag(entry.getHref());
    	return contentView;
    }
    
    @Override
    public void onClick(View v){
    	// The legal-clause link returns early, so the screen stays open; every other click ends in
    	// finish(), even when the view carries no URL.
    	if(v.getId() == R.id.textView_law_clause){
    		try{
    			openUrl(getString(R.string.law_clause_address));
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		return;
    	}
    	
    	String url = null;
    	
    	if(v != null && v.getTag() != null)
    	{
    		url = (String)v.getTag();    		
    	}
    	
    	if(url != null){
    		// startActivity throws when no app can handle the URI, so the exception is logged here
    		// and finish() still runs.
    		try{
    			openUrl(url);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	finish();
    }
    
    private void updateVersionText(){
    	String version = null;
    	// If the package lookup fails, the lastest_version string is shown in place of
    	// versionName.
    	try{
    	PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
    	version = pi.versionName;
    	}catch(Exception e){
    		e.printStackTrace();
    		version = getString(R.string.lastest_version);
    	}
    	
    	String text = getString(R.string.about_version) + " " + version;
    	versionText.setText(text);
    }

	/**
	 * Any failure to start the viewer is left to the caller, and both callers catch it.
	 */
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}
	 
	@Override
	public void restoreState(Bundle savedInstanceState) {
		
		super.restoreState(savedInstanceState);
		
        setContentView(R.layout.setting_about_layout);
        recommendLayout = (LinearLayout)findViewById(R.id.recommend_apps);
        this.versionText = (TextView)findViewById(R.id.textView_version);
        TextView text = (TextView)findViewById( R.id.textView_law_clause );
		// Setting the paint flags underlines the clause text and keeps it antialiased.
		text.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
		text.setOnClickListener(this);
		 updateVersionText();
		 inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // This must be set before any createAppItemView call, because image loads use it.
		 screenType = TaskManager.nextSerial();
		 aboutAppWidth = (int)getResources().getDimension(R.dimen.about_app_width);
		 aboutAppHeight = (int)getResources().getDimension(R.dimen.about_app_height);
		 aboutAppLeftMargin = (int)getResources().getDimension(R.dimen.about_app_left_margin);
		 contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		 contentLayout.setOnTouchListener(new AboutTouchListener(this));
		 SubscribeManager.getInstance().addCallback(updateListener);
	        
	        // The state is read once, after the callback has been added.
	        state = SubscribeManager.getInstance().getState();	        
	}
	@Override
	protected void onDestroy(){
		
		super.onDestroy();
		
		// The callback is removed while the reference is still held; nulling it first would leave
		// the registration in place.
		SubscribeManager.getInstance().removeCallback(updateListener);
		updateListener = null;
		if(null != contentLayout)
		{
			contentLayout.setOnTouchListener(null);
			contentLayout.removeAllViews();
			contentLayout = null;
		}
		if(null != recommendLayout)
		{
			recommendLayout.removeAllViews();
			recommendLayout = null;
		}
		
		
		System.gc();
	}
	
	@Override  
    public boolean onTouchEvent(MotionEvent event)  
    {  
        Log.v("AboutActivity", "onTouchEvent");
        // For example, a DOWN event clears handled, and a later UP closes the screen unless
        // handled was set in between.
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	if(!handled){
        	  finish();
        	}
        } else {
        	handled = false;
        }
        return super.onTouchEvent(event);  
    }
}
