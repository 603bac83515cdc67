package com.netease.pris.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.NotifyUtils;
import com.netease.logging.Logger;
import com.netease.pris.hd.R;
import com.netease.pris.hd.view.FlingGallery;
import com.netease.pris.hd.view.GalleryPage;
import com.netease.pris.hd.view.IntValueListener;
import com.netease.pris.hd.view.MsgDisplayView;
import com.netease.pris.notify.MessageStore;
import com.netease.pris.util.StringUtils;

public class MsgCenterActivity  extends BaseActivity implements View.OnClickListener, IntValueListener{
	
	private View contentView;
	private LinearLayout contentLayout;
	private FlingGallery gallery;
	private LinearLayout noMessageLayout;
	private TextView arrowLeft;
	private TextView arrowRight;
    private TextView titleLeft;
    private TextView titleRight;
    private ImageView closeButton;
    private MsgCursorAdapter adapter;
    Cursor cursor;
    private String pushId;
    private final String TAG = "MsgCenterActivity";
    private int currentPosition=0;
    LayoutInflater layoutInflater;
    
    private Handler handler = new Handler();
    private Runnable updateRunnable = new MsgCenterRefreshRunnable(this);
    
    public static Intent createIntent(Context context, String pushId)
    {
    	Intent intent = new Intent(context, MsgCenterActivity.class);
        if (!StringUtils.isEmpty(pushId)) {
			intent.putExtra("pushid", pushId);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    
    /**
     * Caps the content view at the msgcenter_windows_* dimensions but never larger than the
     * visible window. Example: a 1280x800 window with 900x600 dimensions gives 900x600; a 700x500
     * window gives 700x500.
     */
    private void resizeContentView() {
        if (contentView == null) {
            return;
        }
        
        int w = WindowSizeManager.getInstance().getVisibleWidth();
        int h = WindowSizeManager.getInstance().getVisibleHeight();
    	
        // The window size manager may not have a size yet. In that case the decor view's visible
        // frame is used instead.
        if (w <= 0 || h <= 0) {
        	Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            w = r.width();
            h = r.height();
        }
        
        int width = getResources().getDimensionPixelOffset(R.dimen.msgcenter_windows_width);
        int heigth = getResources().getDimensionPixelOffset(R.dimen.msgcenter_windows_height);
        
        Logger.e(TAG, "winW * winH = " + w + "*" + h + "&width * heigth = " + width + "*" + heigth);
        android.view.ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // A freshly inflated view with no parent can have no layout params, so MATCH_PARENT params
        // are created before they are overwritten below.
        if (lp == null) {
        	lp = new android.view.ViewGroup.LayoutParams(
        			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        lp.width = Math.min(w, width);
        lp.height = Math.min(h, heigth);
        
        contentView.setLayoutParams(lp);
    }
    
    private void refreshViews()
    {
    	// currentPosition is set before the gallery gets its adapter. The later setViewsPosition
    	// call then sees an equal position and does not move the gallery a second time.
    	currentPosition = getCursorPosition();
    	if(adapter.getCount()>0)
    	{
    		contentLayout.setVisibility(View.VISIBLE);
    		noMessageLayout.setVisibility(View.GONE);
    		
    		gallery.setAdapter(adapter,currentPosition);
    	}
    	else
    	{
    		contentLayout.setVisibility(View.GONE);
    		noMessageLayout.setVisibility(View.VISIBLE);
    	}
    	setViewsPosition(currentPosition);
    }
    
    private void setViewsPosition(int position){
    	Logger.e(TAG,"setViewsPositiion:" + position);
    	// Out-of-range positions are ignored, including any position when the adapter is empty.
    	if (position >= adapter.getCount() || position<0) {
    		return;
    	}
    	arrowLeft.setVisibility(View.VISIBLE);
    	arrowRight.setVisibility(View.VISIBLE);
    	if (position<=0) {
    		arrowLeft.setVisibility(View.INVISIBLE);
    	}
    	if (position>=adapter.getCount()-1) {
    		arrowRight.setVisibility(View.INVISIBLE);
    	}
    	// The gallery is moved only on a real change. This avoids a redundant setPosition when the
    	// gallery itself reported the value through onValueChanged.
    	if (position != currentPosition)
        {
            currentPosition = position;
            gallery.setPosition(position);
        }
    	
        GalleryPage[] pages = gallery.getPages();
        int index = gallery.getCurrentIndex();
        if (pages != null && index >= 0 && index < pages.length) {
        	GalleryPage page = pages[index];
        	View view = page.getCurrentView();
        	if (view != null && view instanceof MsgDisplayView) {
        		((MsgDisplayView)view).onShow();
			}
		}
    }
    
    public static void start(Context context, String pushId){
    	context.startActivity(createIntent(context, pushId));
    }
    
    /**
     * Removing before posting keeps at most one refresh pending. Several configuration changes
     * within 500 ms collapse into a single run.
     */
    private void postUpdateDelayed(int delayMills){
    	handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable,delayMills);
    }
    
    /**
     * Returns the row whose push id matches pushId. It returns 0 when there is no cursor, no
     * pushId, or no matching row.
     */
    private int getCursorPosition()
    {
    	if (cursor == null || pushId == null) {
			return 0;
		}
    	// Steps back one row so the loop's first moveToNext lands on the current row. A cursor
    	// that is still before the first row stays there, so the scan starts at row 0.
    	cursor.moveToPrevious();
    	while (cursor.moveToNext()) {
    		String push = cursor.getString(MessageStore.pushIdColumn);
    		if (pushId.equals(push)) {
    			return cursor.getPosition();
    		}
    	}
    	return 0;
    }

    /**
     * Same clamping as resizeContentView, but it always measures the decor view's visible frame
     * instead of asking the window size manager.
     */
    final void adjustContentSize()
    {
    	if (contentView == null) {
			return;
		}
    	
    	Rect r = new Rect();
    	getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
    	int w = r.width();
    	int h = r.height();
    	
    	int width = getResources().getDimensionPixelOffset(R.dimen.msgcenter_windows_width);
    	int heigth = getResources().getDimensionPixelOffset(R.dimen.msgcenter_windows_height);
    	Logger.e(TAG,"winW * winH = " + w + "*" + h + "&width * heigth = " + width + "*" + heigth);
    	android.view.ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		if (lp == null) {
        	lp = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
        lp.width = Math.min(w, width);
        lp.height = Math.min(h, heigth);
        
    	contentView.setLayoutParams(lp);
    }

	@Override
	public void onValueChanged(int value) {
		setViewsPosition(value);
	}
	
	@Override
	public void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        // The view is inflated without a parent so this activity controls its layout params.
        // resizeContentView depends on contentView already being set.
        contentView = layoutInflater.inflate(R.layout.msg_center, null, false);
        setContentView(contentView);
        resizeContentView();
        Intent intent = getIntent();
		if (intent != null) {
			pushId = intent.getStringExtra("pushid");
		}
        
        contentLayout = (LinearLayout) findViewById(R.id.content_lay);
        gallery = (FlingGallery) findViewById(R.id.gallery);
        noMessageLayout  = (LinearLayout) findViewById(R.id.noMessage);
        gallery.setDataChanged(true);
        gallery.setPageListener(this);
        // The adapter wraps this cursor, so the cursor is requeried in place rather than replaced,
        // and it is closed in onDestroy.
        cursor = MessageStore.queryUnread(this);
        adapter = new MsgCursorAdapter(this, this, cursor);
        arrowLeft = (TextView) findViewById(R.id.arrow_left);
    	arrowLeft.setOnClickListener(this);
    	arrowRight = (TextView) findViewById(R.id.arrow_right);
    	arrowRight.setOnClickListener(this);
        refreshViews();
        
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleRight = (TextView) findViewById(R.id.title_right);
    	titleLeft.setOnClickListener(this);
    	titleRight.setOnClickListener(this);
    	closeButton = (ImageView) findViewById(R.id.close_btn);
    	closeButton.setOnClickListener(this);
    	
    	// Notification 259 is cancelled here, in onNewIntent and after marking all as read.
    	NotifyUtils.cancelNotification(this, 259);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// Launches WelcomeActivity only when ActivityStack has no previous entry. The case
			// then falls through to close_btn, so finish() runs either way.
			Intent homeIntent = new Intent(this, WelcomeActivity.class);
			homeIntent.setAction(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if(ActivityStack.getInstance().hasPrevious()){
				Log.v(TAG, "MainActivity exit");
			}else{
				Log.v(TAG, "MainActivity not exit");
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
			}
		case R.id.close_btn:
			finish();
			break;
		case R.id.title_right:
			// After marking read, the cursor is requeried before refreshViews so the adapter count
			// reflects the store.
			MessageStore.markRead(this, null);
			cursor.requery();
			refreshViews();
        	NotifyUtils.cancelNotification(this, 259);
			break;
		case R.id.arrow_left:
			int leftIndex = currentPosition - 1;
			if (leftIndex >= 0) {
				setViewsPosition(leftIndex);
			}
			break;
		case R.id.arrow_right:
			int rightIndex = currentPosition + 1;
			if (rightIndex < adapter.getCount()) {
				setViewsPosition(rightIndex);
			}
			break;
		default:
			break;
		}
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        postUpdateDelayed(500);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (cursor != null) {
			cursor.close();
		}
    	// The cursor is closed before old read messages are deleted from the store.
    	MessageStore.deleteOldRead(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	if (intent != null) {
    		// Requeried before pushId is replaced so getCursorPosition searches current rows. A
    		// missing extra makes pushId null, which selects row 0.
    		cursor.requery();
    		pushId = intent.getStringExtra("pushid");
    		refreshViews();
		}
    	NotifyUtils.cancelNotification(this, 259);
    }
}
