package com.netease.pris.hd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.hd.R;
import com.netease.pris.hd.compose.Chapter;
import com.netease.pris.hd.compose.ComposeLayout;
import com.netease.pris.hd.compose.ItemInfo;
import com.netease.pris.hd.view.ArticleComposeView;
import com.netease.pris.hd.view.ComposeClickListener;
import com.netease.pris.hd.view.CustomAbsoluteLayout;
import com.netease.pris.hd.view.PositionLayoutParams;

import java.util.Vector;

/**
 * Adapter for Compose page
 * 
 * 
 */
public class ComposePageAdapter extends BaseAdapter {

	Context context;

	Vector leftPages;

	Vector rightPages;

	Cursor cursor;

	int gap;

	/**
	 * Mode 2 shows leftPages; any other value shows rightPages.
	 */
	int mode;

	ComposeClickListener composeListener;

	/**
	 * Constructor
	 */
	public ComposePageAdapter(Context context, Cursor cursor,
			ComposeClickListener listener) {
		this.context = context;
		this.cursor = cursor;
		composeListener = listener;
		// Read once, in pixels, and used as the x offset of every page.
		gap = (int) this.context.getResources().getDimension(
				R.dimen.content_compose_gap);
	}

	/**
	 * Page Creator
	 * 
	 * @param cp1
	 *            a Chapter object
	 * @param ctx
	 *            the Context object.
	 * @return a CustomAbsoluteLayout
	 */
	private CustomAbsoluteLayout createPage(Chapter cp1, Context ctx) {
		// Selected items are placed first, each into the first slot still marked available.
		// Unselected items then take the remaining slots in order.
		CustomAbsoluteLayout cal = new CustomAbsoluteLayout(ctx);
		cal.setXOffset(gap);

		Vector vn = cp1.nodes;
		Vector vl = cp1.page.items;

		Vector vnt = new Vector();
		Vector vnf = new Vector();

		for (int i = 0; i < vn.size(); i++) {
			ItemInfo item = (ItemInfo) vn.get(i);
			if (item.selected)
				vnt.add(item);
			else
				vnf.add(item);
		}

		// Working copy, so removing used slots leaves the chapter's own layout list unchanged.
		Vector vls = new Vector();
		for (int i = 0; i < vl.size(); i++) {
			vls.add(vl.get(i));
		}

		for (int i = 0; i < vnt.size(); i++) {
			ItemInfo item = (ItemInfo) vnt.get(i);
			for (int j = 0; j < vls.size(); j++) {
				ComposeLayout cll = (ComposeLayout) vls.get(j);
				if (cll.bordered) {
					ArticleComposeView acv = new ArticleComposeView(ctx,
							cursor, item, cll);
					acv.setClickListener(composeListener);
					cal.addView(acv, new PositionLayoutParams(cll.width,
							cll.height, cll.x, cll.y));
					// Removing while iterating is fine only because the loop breaks right after.
					vls.remove(cll);
					break;
				}
			}
		}

		// The i-th unselected item takes the i-th remaining slot whatever its available flag.
		// There must be at least as many remaining slots as unselected items, or get throws.
		for (int i = 0; i < vnf.size(); i++) {
			ItemInfo item = (ItemInfo) vnf.get(i);
			ComposeLayout cll = (ComposeLayout) vls.get(i);
			ArticleComposeView acv = new ArticleComposeView(ctx, cursor, item,
					cll);
			acv.setClickListener(composeListener);
			cal.addView(acv, new PositionLayoutParams(cll.width, cll.height,
					cll.x, cll.y));
		}

		return cal;
	}

	/**
	 * Return a value about left pages.
	 * 
	 * @return value represents left pages.
	 */
	public Vector getLeftPages() {
		return leftPages;
	}

	/**
	 * Set a value about mode.
	 * 
	 * @param mode
	 *            value of mode.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Set left pages.
	 * 
	 * @param leftPages
	 *            value about leftPages.
	 */
	public void setLeftPages(Vector leftPages) {
		this.leftPages = leftPages;
	}

	/**
	 * Return a value about right pages.
	 * 
	 * @return value represents right pages.
	 */
	public Vector getRightPages() {
		return rightPages;
	}

	/**
	 * Set right pages.
	 * 
	 * @param rightPages
	 *            value about rightPages.
	 */
	public void setRightPages(Vector rightPages) {
		this.rightPages = rightPages;
	}

	@Override
	public int getCount() {
		return mode == 2 ? leftPages.size() : rightPages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new page on every call; convertView is never reused.
		return mode == 2 ? createPage((Chapter) leftPages.get(position),
				context) : createPage((Chapter) rightPages.get(position),
				context);
	}

}
