/*
 * Pager page that lists a category's child categories as inflated item views stacked in a
 * LinearLayout, with a no-content text for the case where there is no child array. bind() hands
 * the page and category to the base class, then setCategory() builds one item per child and binds
 * each with the pager data. Each item is also recorded in a SparseArray keyed from 0, so
 * freshViews() can forward a refresh value to every item. onPageReset() releases the items while
 * the list is visible, and onDraw() recomputes horizontal padding from screen width and
 * orientation on every draw.
 */
package com.netease.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.StringUtils;
import com.netease.pris.hd.R;
import com.netease.pris.hd.view.InfoCustomItemView;

public class InfoCustomView extends ViewpagerBaseView {
    public static final boolean DEBUG = true;
    public static final String TAG = InfoCustomView.class.getSimpleName();
    private LinearLayout contentLayout;
    private TextView noContentView;
	int padding = 20;
	/**
	 * Keys are 0..n-1 in child order, so reading by key with get(i) in freshViews visits the same
	 * items as reading by position.
	 */
	private SparseArray itemViews = new SparseArray();
	private Context context2;
	private SubCenterCategory category2;
	private LayoutInflater inflater;

	public void freshViews(int paramInt)
	  {
	    if (DEBUG)
	      Log.v(TAG, "freshViews");
	    if (this.itemViews == null)
	      return;
	    for (int i = 0; ; i++)
	    {
	    	if (i >= this.itemViews.size())
	        return;
	      InfoCustomItemView ict = (InfoCustomItemView)this.itemViews.get(i);
	      ict.freshViews(paramInt);
	    }    
  }

   public InfoCustomView(Context context) {
	    this(context,null);
   }
   
   public InfoCustomView(Context context, AttributeSet attrs) {
	   super(context, attrs);
       context2 = context;
       // The service name string is the value of Context.LAYOUT_INFLATER_SERVICE; setCategory uses
       // this inflater for every item.
       this.inflater = ((LayoutInflater)this.context2.getSystemService("layout_inflater"));
   }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setCategory, onPageReset and onDraw all dereference contentLayout, so they depend on
		// this lookup having run after inflation.
		this.contentLayout = (LinearLayout) findViewById(R.id.info_custom_view);
		this.noContentView=(TextView)findViewById(R.id.info_custom_no_content);
    }
	
  @Override
  public void onPageReset() {
    // Every child is cast to InfoCustomItemView, so contentLayout must hold only the views that
    // setCategory added.
    if (contentLayout.getVisibility() == View.VISIBLE) {
      InfoCustomItemView childView;
      for (int i = 0; i < contentLayout.getChildCount(); i++) {
        childView = (InfoCustomItemView) contentLayout.getChildAt(i);
        if (childView != null) {
          childView.release();
        }
      }
    }
    super.onPageReset();
  }

	public void bind(BasePage basePage, SubCenterCategory category, String key,
			FeedType type, String openMode) {
		super.setPagerData(basePage, category);
		setCategory(category);
	}
	
	public void setCategory(SubCenterCategory category)
	  {
	    this.category2 = category;
	    SubCenterCategory[] children = null;
	    if (this.category2 != null)
	    {
	      children = this.category2.getChildren();
	    }
	    // With a null category or a null child array the loop is skipped and the no-content text
	    // is shown. A zero-length array instead reaches the loop's return at once, requesting
	    // focus and leaving that text as it was.
	    if (children != null)
	    {
	      int i = 0;
	      int k = children.length;
	      for (int m = 0; ; m++)
	      {
	        if (m >= k)
	        {
	          requestFocus();
	          return;
	        }	  
	        SubCenterCategory child = children[m];
	        InfoCustomItemView infoItem = (InfoCustomItemView)this.inflater.inflate(R.layout.info_custom_item_view, null);
	        // pagerData is the base-class field that bind() fills through setPagerData just before
	        // calling this method.
	        infoItem.bindCategory(pagerData, this, child);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        // Each item gets an 8 dp gap above it, converted to pixels for the current display.
	        params.topMargin = StringUtils.dipToPx(context2, 8.0f);
	        this.contentLayout.addView(infoItem, params);
	        this.itemViews.put(i, infoItem);
	        ++i;
	      }
	    }
	      noContentView.setVisibility(View.VISIBLE);
	  }


	@Override
	public boolean handleConfigurationChange(Configuration newConfig) {
		if (DEBUG)
			Log.v(TAG, "onConfigurationChangedEx");
		return super.handleConfigurationChange(newConfig);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        int screenWidth = PhoneUtil.getScreenWidth(context2);
        Configuration configuration = context2.getResources()
                .getConfiguration();
        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            padding = StringUtils.dipToPx(context2, 20.0f);
        }
        float tablet_margin_land_p = context2.getResources()
                .getDimension(R.dimen.info_custom_self_margin_land) / 100f;
        float tablet_margin_port_p = context2.getResources()
                .getDimension(R.dimen.info_custom_self_margin_port) / 100f;
        // Landscape padding is 15% of the width and portrait padding 5%, truncated by the int
        // cast. A 1280-pixel width gives 192 px in landscape and 64 px in portrait.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            padding = (int) (screenWidth * 0.15);
        } else {
            padding = (int) (screenWidth * 0.05);
        }
        // Because this runs on every draw, the side padding follows the current orientation; top
        // padding is 8 dp and bottom padding 0.
        contentLayout.setPadding(padding,
                StringUtils.dipToPx(context2, 8.0f), padding, 0);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
