/*
 * Delivers a loaded search cursor to the owner's result adapter. The flag passed is true only when
 * the owner's keyword is non-empty, and the cursor is dropped when no adapter exists. The method
 * is synchronized, so deliveries through this listener never overlap.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.framework.ui.adapter.CursorCallback;

final class CursorChangeListener
  implements CursorCallback
{
  final SearchCallback searchCallback;

  CursorChangeListener(SearchCallback searchCallback)
  {
    this.searchCallback = searchCallback;
  }

  @Override
  public synchronized void onCursorLoaded(Cursor cursor)
  {
    if (this.searchCallback.owner.resultAdapter != null)
      this.searchCallback.owner.resultAdapter.swapCursor(cursor, !TextUtils.isEmpty(this.searchCallback.owner.keyword));
  }
}
