/*
 * Reloads one row's cursor for MallRecommendAdapter off the UI thread, then recycles that row's
 * view and refreshes the list on the UI thread. The position field is the key into
 * positionsByRequest and viewsByRequest, the same maps the request listener keys by request id.
 */
package com.netease.pris.mall.view.adapter;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.pris.storage.SubscribeCache;

final class CursorRefreshTask extends AsyncTask<Void, Void, Void>
{
	final MallRecommendAdapter owner;

	final int position;

	CursorRefreshTask(MallRecommendAdapter adapter, int pos)
	{
		owner = adapter;
		position = pos;
	}

	protected Void loadCursor(Void... arg0)
	{
		// Holds the rowAdapters lock while it resolves the row and swaps its cursor.
		synchronized (owner.rowAdapters)
		{
			if (owner.rowAdapters != null && owner.rowAdapters.size() != 0)
			{
				if (owner.positionsByRequest != null
						&& owner.positionsByRequest.size() != 0)
				{
					// Maps the key to an index in rowAdapters, so the key must have an entry in
					// positionsByRequest.
					int pos = (Integer)owner.positionsByRequest.get(position);
					CategoryRow row = (CategoryRow)owner.rowAdapters.get(pos);
					if (row != null && row.rowAdapter != null)
					{
						Cursor cursor = row.rowAdapter.getCursor();
						if (cursor != null)
						{
							// An existing cursor is requeried in place; with no cursor, a fresh
							// one is queried by category name and handed to the row adapter.
							cursor.requery();
						}
						else
						{

							Cursor newCursor = SubscribeCache
									.queryByUrlHash(row.categoryName);
							if (row.rowAdapter != null)
							{
								row.rowAdapter.setCursor(newCursor);
							}
							else
							{
								if (newCursor != null)
								{
									newCursor.close();
								}								
							}
						}
					}
				}
			}

		}

		return null;
	}

	protected void onLoaded(Void result)
	{
		// Runs on the UI thread after the reload, so views are touched only there.
		MallRecommendAdapter.recycleRowOf(owner, owner.viewsByRequest, position);
		owner.notifyDataSetChanged();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return loadCursor(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		onLoaded(result);
	}
}
