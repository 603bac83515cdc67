/*
 * Turns a PageItem array into the bookstore's pager pages and the matching bottom tab labels.
 * findPager attaches a page object to each item it keeps, and findGroup builds one label per kept
 * item. Outside simple mode both walk the array in the same order and keep only category types 1
 * to 5, so tab i lines up with page i. Both clear their lists first, so each call rebuilds them;
 * for any other kind of input the previous lists are reused.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.netease.framework.ui.viewpager.PageItem;
import com.netease.pris.atom.SubCenterCategory;

public class BookContainerView extends BaseContainerView
{

	private boolean simpleMode = false;
	private Context context = null;

	public BookContainerView(Context context)
	{
		super(context, "bookstore");
		this.context = context;
	}

	@Override
	public ViewPager findPager(Object input)
	{
		if (null != input && input instanceof PageItem[] && null != pageItems)
		{
			PageItem[] categoryList = (PageItem[]) input;

			pageItems.clear();

			if (simpleMode)
			{
				// Simple mode ignores categories: the first five items get fixed page kinds in a
				// fixed order with a null category, so the array needs at least five entries.
				for (int i = 0; i < 5; ++i)
				{
					if (i == 0)
					{
						BookstoreRecommendPage page = new BookstoreRecommendPage(context, null);
						categoryList[0].page = page;
						pageItems.add(categoryList[0]);
					}
					else if (1 == i)
					{
						BookRankPage page = new BookRankPage(context, null);
						categoryList[1].page = page;
						pageItems.add(categoryList[1]);
					}
					else if (2 == i)
					{
						BookCategoryPager page = new BookCategoryPager(context, null);
						categoryList[2].page = page;
						pageItems.add(categoryList[2]);
					}
					else if (3 == i)
					{
						CategoryTopicPage page = new CategoryTopicPage(context, null);
						categoryList[3].page = page;
						pageItems.add(categoryList[3]);
					}
					else if (4 == i)
					{
						BookPager page = new BookPager(context, null);
						categoryList[4].page = page;
						pageItems.add(categoryList[4]);
					}
				}
			}
			else
			{
				// The page kind follows the category type; for example, type 5 gets a BookRankPage
				// and type 2 a BookCategoryPager. Items of any other type get no page and are left
				// out of pageItems.
				for (PageItem item : categoryList)
				{
					SubCenterCategory category = item.category;

					if (1 == category.getType())
					{
						BookstoreRecommendPage page = new BookstoreRecommendPage(context, category);
						item.page = page;
						pageItems.add(item);
					}
					else if (5 == category.getType())
					{
						BookRankPage page = new BookRankPage(context, category);
						item.page = page;
						pageItems.add(item);
					}
					else if (2 == category.getType())
					{
						BookCategoryPager page = new BookCategoryPager(context, category);
						item.page = page;
						pageItems.add(item);
					}
					else if (3 == category.getType())
					{
						CategoryTopicPage page = new CategoryTopicPage(context, category);
						item.page = page;
						pageItems.add(item);
					}
					else if (4 == category.getType())
					{
						BookPager page = new BookPager(context, category);
						item.page = page;
						pageItems.add(item);
					}
				}
			}
		}

		return createViewPager(context, pageItems);
	}

	@Override
	public ViewGroup findGroup(Object input)
	{
		SubCenterCategory category = null;
		if (null != input && input instanceof PageItem[] && null != cachedItems)
		{
			PageItem[] categoryList = (PageItem[]) input;
			cachedItems.clear();
			if (null != secondaryItems)
			{
				secondaryItems.clear();
				// secondaryItems is cleared but not refilled in simple mode, so only the five
				// fixed labels are passed on.
				if (simpleMode)
				{
					for (int i = 0; i < 5; ++i)
					{
						if (i == 0)
						{
							cachedItems.add("推荐");
						}
						else if (1 == i)
						{
							cachedItems.add("排行");
						}
						else if (2 == i)
						{
							cachedItems.add("分类");
						}
						else if (3 == i)
						{
							cachedItems.add("专题");
						}
						else if (4 == i)
						{
							cachedItems.add("搜索");
						}
					}
				}
				else
				{
					for (PageItem item : categoryList)
					{
						category = item.category;

						// Types 1 to 5 mirror the types findPager keeps, and each label's type
						// goes into secondaryItems at the same position.
						switch (category.getType())
						{
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
								cachedItems.add(category.getName());
								secondaryItems.add(new Integer(category.getType()));
								break;
						}
					}
				}
			}
		}

		return createBottomGroup(context, cachedItems, secondaryItems);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		context = null;
		super.onDetachedFromWindow();
	}

}
