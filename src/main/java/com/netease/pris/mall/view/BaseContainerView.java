/*
 * Builds the parts of a tabbed container through static factories: a pager over page items, a
 * title bar, and two kinds of CustomRadioGroup, one for bottom tabs and one for book-type choices.
 * onViewsCreated then links the given pager and tab group to the container's listeners and hands
 * the host to every page. It selects the saved or first tab and tells the host which page and
 * header to show. The getters expose the same pager, tab group and page list the container holds.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.viewpager.PageAdapter;
import com.netease.framework.ui.viewpager.PageItem;
import com.netease.framework.ui.viewpager.ViewPagerWithoutScroll;
import com.netease.framework.ui.widget.ContainerView;
import com.netease.framework.ui.widget.CustomRadioGroup;
import com.netease.framework.ui.widget.RadioGroupListener;
import com.netease.framework.ui.widget.ViewHost;
import com.netease.pris.util.ResourceUtils;

import java.util.List;

public abstract class BaseContainerView extends ContainerView {

	public BaseContainerView(Context context, String name) {
		super(context, name);
	}

	/**
	 * Radio-group listener built with this container and installed on the tab group in
	 * onViewsCreated.
	 */
	RadioGroupListener listener = new PagerPageListener(this);

	/**
	 * Returns null unless the context is non-null and the page list has at least one page;
	 * otherwise wraps the pages in a PageAdapter on a non-scrolling pager.
	 */
	public static ViewPager createViewPager(Context context, List<PageItem> pages) {
		ViewPager result = null;
		if(context!=null && pages!=null && pages.size()>0) {
			PageAdapter pa = new PageAdapter(context, pages);
			ViewPagerWithoutScroll vp = new ViewPagerWithoutScroll(context);
			// Every pager made by this factory gets the same fixed id.
			vp.setId(0x10001010);
			vp.setAdapter(pa);
			result = vp;
		}
		return result;
	}

	/**
	 * Inflates the shared title bar; for any type other than "bookstore" it swaps both title texts
	 * and the right button icon. type must be non-null because equals is called on it. Both click
	 * listeners receive the type.
	 */
	public static View createTitleBar(Context context, ViewHost host, String type) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View titleBar = inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_hd_title"), null);
		if(!type.equals("bookstore")) {
			((TextView)ResourceUtils.findViewByName(context, "textView1", titleBar)).setText(ResourceUtils.getStringId(context, "hd_mall_left_title_for_infostore_text"));
			((TextView)ResourceUtils.findViewByName(context, "textView2", titleBar)).setText(ResourceUtils.getStringId(context, "mall_left_title_for_infostore_text"));
			((ImageView)ResourceUtils.findViewByName(context, "button2", titleBar)).setImageResource(ResourceUtils.getDrawableId(context, "shucheng_icon_normal"));
		}
		View left = ResourceUtils.findViewByName(context, "left", titleBar);
		View right = ResourceUtils.findViewByName(context, "button2", titleBar);
		left.setOnClickListener(new ExitClickListener(type ,context));
		right.setOnClickListener(new ButtonClickListener(host ,type,context));
		return titleBar;
	}


	//底部按钮
	public static CustomRadioGroup createBottomGroup(Context context, List<String> titles, List<Integer> resIds) {
		// Returns null for a null context. Item i pairs titles[i] with resIds[i], so resIds needs
		// at least as many entries as titles.
		CustomRadioGroup result = null;
		if(context==null) {

		} else { 
			int backgroundId = ResourceUtils.getColorId(context, "content_center_bottom_line_color");
			int lineColor = context.getResources().getColor(backgroundId);
			// Height is a rounded pixel size, while width and divider height below are dimension
			// floats truncated by the int cast.
			int height = context.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(context, "content_center_bottom_item_height"));
			ContentCenterBottomItem[] tabItems = new ContentCenterBottomItem[titles.size()];
			for (int i = 0; i < titles.size(); i++) {
				tabItems[i] = new ContentCenterBottomItem(context, titles.get(i),resIds.get(i));
			}

			CustomRadioGroup tabGroup = new CustomRadioGroup(context);
			int width =(int) context.getResources().getDimension(ResourceUtils.getDimenId(context,"content_center_bottom_item_width"));
			int itemSegLineHeight = (int)context.getResources().getDimension(ResourceUtils.getDimenId(context,"content_center_bottom_item_seg_line_height"));
			int tabBackgroundColor = context.getResources().getColor(ResourceUtils.getColorId(context,"content_center_bottom_item_normal_background_color"));
			tabGroup.setBackgroundColor(tabBackgroundColor);
			tabGroup.setItemSize(width, height);
			tabGroup.setDividerLine(lineColor, itemSegLineHeight);
			tabGroup.setItems(tabItems);
			result = tabGroup;
		}
		return result;
	}
	
	//图书频道/文书频道顶部的按钮
	public static CustomRadioGroup createBookTypeGroup(Context context, List<String> titles) {
		// Returns null for a null context; otherwise makes one BookTypeRadioButton per title with
		// left, middle and right drawables in normal and pressed states.
		CustomRadioGroup result;
		if(context==null) {
			result = null;
		}else{
			int firstwidth = context.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(context, "book_rank_head_first_one_choose_width"));
			int firstheight = context.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(context, "book_rank_head_first_choose_height"));
			ThemeHelper theme = ThemeHelper.getInstance(context);
			// The divider colour comes from the theme helper rather than straight from resources.
			int headerLineColor = theme.getColor(ResourceUtils.getColorId(context, "book_rank_head_first_choose_line_color"));
			BookTypeRadioButton[] buttons = new BookTypeRadioButton[titles.size()];
			for(int i=0;i<titles.size();i++) {
				buttons[i] = new BookTypeRadioButton(context, titles.get(i));
			}
			CustomRadioGroup crg = new CustomRadioGroup(context);
			crg.setButtonDrawables(ResourceUtils.getDrawableId(context, "btn_left_normal"),
					ResourceUtils.getDrawableId(context, "btn_left_press"),
					ResourceUtils.getDrawableId(context, "btn_right_normal"),
					ResourceUtils.getDrawableId(context, "btn_right_press"),
					ResourceUtils.getDrawableId(context, "btn_mid_normal"),
					ResourceUtils.getDrawableId(context, "btn_mid_press"));
			crg.setItemSize(firstwidth, firstheight);
			// The left button bitmap is decoded only to read its height; the divider is one pixel
			// shorter, so a 40 px bitmap gives a 39 px line.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getDrawableId(context, "btn_left_normal"));
			crg.setDividerLine(headerLineColor, bitmap.getHeight()-1);
			crg.setItems(buttons);
			result = crg;
		}
		return result;
	}

	@Override
	public void onViewsCreated(ViewPager viewPager, ViewGroup buttonGroup) {
		// Does nothing unless both views are given; the pager keeps one page on each side of the
		// current one alive.
		if(viewPager!=null && buttonGroup != null) {
			this.pager = viewPager;
			this.pager.setOffscreenPageLimit(1);
			this.pager.setOnPageChangeListener(pageChangeListener);
			// Only a CustomRadioGroup is stored and wired; any other ViewGroup leaves tabGroup
			// unchanged.
			if(buttonGroup instanceof CustomRadioGroup) {
				this.tabGroup = (CustomRadioGroup)buttonGroup;
				this.tabGroup.setTabListener(this.tabListener);
				this.tabGroup.setRadioGroupListener(listener);
			}
			// Each page receives this container's host before any tab is selected.
			for(PageItem i : (List<PageItem>) this.pageItems) {
				i.page.setHost(this.host);
			}
			// The start index is 0 unless a tab group exists and saved state holds
			// ContainerInt.CurrentTab. Without a tab group the host is still told index 0.
			int currentIndex = 0;
			if(this.tabGroup != null) {
				if(savedState!=null) {
					currentIndex = savedState.getInt("ContainerInt.CurrentTab", 0);
				}
				this.tabGroup.setCheckedIndex(currentIndex);
			}
			if(this.host!=null) {
				this.host.onHostEvent(currentIndex,null);
				// pageItems must have an entry at currentIndex, or this lookup throws.
				this.host.setHeaderView(((PageItem) this.pageItems.get(currentIndex)).page.createHeaderView());
			}
		}
	}

	public List<PageItem> getPages() {
		// Returns the container's own list, so changes to it affect the container.
		return this.pageItems;
	}

	public ViewPager getViewPager() {
		return this.pager;
	}

	public CustomRadioGroup getRadioGroup() {
		return this.tabGroup;
	}
}
