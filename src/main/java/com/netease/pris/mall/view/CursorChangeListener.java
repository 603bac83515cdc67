package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.framework.ui.adapter.CursorCallback;

final class CursorChangeListener
  implements CursorCallback
{
  final SearchCallback holder;

  CursorChangeListener(SearchCallback paramSearchCallback)
  {
    this.holder = paramSearchCallback;
  }

  @Override
  public synchronized void onCursorLoaded(Cursor paramCursor)
  {
    // Delivered cursors are dropped while the owner has no adapter. A non-empty keyword makes the
    // flag true.
    if (this.holder.owner.resultAdapter != null)
      this.holder.owner.resultAdapter.swapCursor(paramCursor, !TextUtils.isEmpty(this.holder.owner.keyword));
  }
}
