/*
 * Runs a suggestion query for SuggestionFilter in the background and posts the resulting list to
 * the adapter's handler as MSG_RESULT on the UI thread. In show mode with a non-empty query, it
 * also restarts the adapter's delayed-load timer.
 */
package com.netease.pris.mall.view.adapter;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;

public class QueryListTask extends AsyncTask<Void, Void, List<String>>
{
	private CharSequence query = null;
	final SuggestionFilter owner;

	public QueryListTask(SuggestionFilter theOwner, CharSequence constraint)
	{
		owner = theOwner;
		query = constraint;
	}

	protected List queryList(Void... arg0)
	{
		// Runs on the background thread, with null passed as the second argument.
		return owner.queryContents(query, null);
	}

	protected void publishResult(List<String> items)
	{
		Thread.currentThread().getStackTrace()[2].getMethodName();
		// The older queued result is dropped so only the latest one is delivered.
		if (owner.adapter.handler == null)
		{
			// The handler is null only after the adapter's destroy, and then the result is
			// discarded.
			return;
		}
		owner.adapter.handler.removeMessages(SearchSuggestionAdapter.MSG_RESULT);
		Message msg = owner.adapter.handler
				.obtainMessage(SearchSuggestionAdapter.MSG_RESULT);
		msg.obj = items;
		owner.adapter.handler.sendMessage(msg);
		// A null or empty query, or any mode other than show, posts the result without scheduling
		// a load.
		if (owner.adapter.mode == SearchSuggestionAdapter.MODE_SHOW
				&& !TextUtils.isEmpty(query))
		{
			// The delayed load is rescheduled after DELAY_MS.
			owner.adapter.handler
					.removeMessages(SearchSuggestionAdapter.MSG_LOAD_DELAYED);
			owner.adapter.handler.sendEmptyMessageDelayed(
					SearchSuggestionAdapter.MSG_LOAD_DELAYED,
					SearchSuggestionAdapter.DELAY_MS);
		}
	}

	@Override
	protected List<String> doInBackground(Void... params)
	{
		return queryList(params);
	}

	@Override
	protected void onPostExecute(List<String> result)
	{
		publishResult(result);
	}

}
