/*
 * Builds one page view per Chapter from either landscapePages or portraitPages, picked by the
 * orientation given to setMode; the matching vector must be set before getCount or getView run.
 * createPage puts each chapter node into an ArticleComposeView sized and placed by a ComposeLayout
 * slot inside a CustomAbsoluteLayout shifted right by gap. Selected nodes take bordered slots
 * first, and the other nodes take the remaining slots in order. getView ignores convertView and
 * builds a new page on every call.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.content.res.Configuration;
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

	Vector landscapePages;

	Vector portraitPages;

	Cursor cursor;

	/**
	 * Read once from content_compose_gap and used as each page's X offset.
	 */
	int gap;

	/**
	 * Landscape shows landscapePages; any other value shows portraitPages.
	 */
	int orientation;

	ComposeClickListener composeListener;

	/**
	 * Constructor
	 */
	public ComposePageAdapter(Context context, Cursor cursor,
			ComposeClickListener listener) {
		this.context = context;
		this.cursor = cursor;
		composeListener = listener;
		gap = (int) this.context.getResources().getDimension(
				R.dimen.content_compose_gap);
	}

	/**
	 * Page Creator
	 * 
	 * @param chapter
	 *            a Chapter object
	 * @param context
	 *            the Context object.
	 * @return a CustomAbsoluteLayout
	 */
	private CustomAbsoluteLayout createPage(Chapter chapter, Context context) {
		CustomAbsoluteLayout pageLayout = new CustomAbsoluteLayout(context);
		pageLayout.setXOffset(gap);

		Vector nodes = chapter.nodes;
		Vector slots = chapter.page.items;

		// Nodes are split so selected ones can claim bordered slots before the rest are placed.
		Vector selectedItems = new Vector();
		Vector normalItems = new Vector();

		for (int i = 0; i < nodes.size(); i++) {
			ItemInfo item = (ItemInfo) nodes.get(i);
			if (item.selected)
				selectedItems.add(item);
			else
				normalItems.add(item);
		}

		// A copy, so taking slots out never changes chapter.page.items.
		Vector freeSlots = new Vector();
		for (int i = 0; i < slots.size(); i++) {
			freeSlots.add(slots.get(i));
		}

		// Each selected node takes the first remaining bordered slot; if none is left, that node
		// gets no view.
		for (int i = 0; i < selectedItems.size(); i++) {
			ItemInfo item = (ItemInfo) selectedItems.get(i);
			for (int j = 0; j < freeSlots.size(); j++) {
				ComposeLayout slot = (ComposeLayout) freeSlots.get(j);
				if (slot.bordered) {
					ArticleComposeView composeView = new ArticleComposeView(context,
							cursor, item, slot);
					composeView.setClickListener(composeListener);
					pageLayout.addView(composeView, new PositionLayoutParams(slot.width,
							slot.height, slot.x, slot.y));
					// The break ends the scan right after the removal, so the shifted slot indices
					// are not used again.
					freeSlots.remove(slot);
					break;
				}
			}
		}

		// Normal nodes pair with free slots by index. Example: 4 slots, one bordered slot taken by
		// a selected node, 3 normal nodes get the other 3 in order. Fewer free slots than normal
		// nodes makes freeSlots.get throw.
		for (int i = 0; i < normalItems.size(); i++) {
			ItemInfo item = (ItemInfo) normalItems.get(i);
			ComposeLayout slot = (ComposeLayout) freeSlots.get(i);
			ArticleComposeView composeView = new ArticleComposeView(context, cursor, item,
					slot);
			composeView.setClickListener(composeListener);
			pageLayout.addView(composeView, new PositionLayoutParams(slot.width, slot.height,
					slot.x, slot.y));
		}

		return pageLayout;
	}

	/**
	 * Return a value about landscape pages.
	 * 
	 * @return value represents landscape pages.
	 */
	public Vector getLandscapePages() {
		return landscapePages;
	}

	/**
	 * Set a value about mode.
	 * 
	 * @param orientation
	 *            value of mode.
	 */
	public void setMode(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Set landscape pages.
	 * 
	 * @param landscapePages
	 *            value about landscapePages.
	 */
	public void setLandscapePages(Vector landscapePages) {
		this.landscapePages = landscapePages;
	}

	/**
	 * Return a value about portrait pages.
	 * 
	 * @return value represents portrait pages.
	 */
	public Vector getPortraitPages() {
		return portraitPages;
	}

	/**
	 * Set portrait pages.
	 * 
	 * @param portraitPages
	 *            value about portraitPages.
	 */
	public void setPortraitPages(Vector portraitPages) {
		this.portraitPages = portraitPages;
	}

	@Override
	public int getCount() {
		// Counts pages of the vector that getView also reads, so both follow the same orientation.
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapePages.size() : portraitPages.size();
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
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? createPage((Chapter) landscapePages.get(position),
				context) : createPage((Chapter) portraitPages.get(position),
				context);
	}

}
