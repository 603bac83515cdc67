/*
 * On click, type "bookstore" refreshes the main screen and any other type reloads it. Then the
 * context is finished if it is an Activity.
 */
package com.netease.pris.mall.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.netease.activity.util.Navigation;

final class ExitClickListener
  implements View.OnClickListener
{
  final String type;
  final Context context;

  ExitClickListener(String strType, Context context)
  {
    this.type = strType;
    this.context = context;
  }

  @Override
  public void onClick(View paramView)
  {
    if (this.type.equals("bookstore"))
      Navigation.refreshMain();
    else
      Navigation.reloadMain();
    // A context that is not an Activity is left as is.
    if ((this.context instanceof Activity))
      ((Activity)this.context).finish();
  }
}
