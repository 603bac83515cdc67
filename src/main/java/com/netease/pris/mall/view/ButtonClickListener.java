/*
 * Switches a host view's mode on click. Type "bookstore" sets mode 131088. Any other type shows
 * the book city tip and then sets mode 131072. A null host makes the click do nothing; otherwise
 * type must be non-null.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.View;

import com.netease.activity.util.Navigation;
import com.netease.framework.ui.widget.ViewHost;

final class ButtonClickListener
  implements View.OnClickListener
{
  final ViewHost dialog;
  final String type;
  final Context context;

  ButtonClickListener(ViewHost dialog, String type, Context context)
  {
    this.dialog = dialog;
    this.type = type;
    this.context = context;
  }

  @Override
  public void onClick(View paramView)
  {
    if (this.dialog != null)
    {
      if (this.type.equals("bookstore"))
      {
        this.dialog.switchMode(131088);
      }
      else
      {
        Navigation.showBookCityTip(this.context);
        this.dialog.switchMode(131072);
      }
    }
  }
}
