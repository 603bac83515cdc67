/*
 * Four showToast overloads build a Toast from a resource id or text, center it with zero offsets
 * and show it. The two-argument forms use LENGTH_SHORT.
 */
package com.netease.activity.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {


	  
	  public static void showToast(Context context, int resId){
		  showToast(context,resId, Toast.LENGTH_SHORT);
	  }
	  
	  /**
	   * The duration goes straight to Toast.makeText, so Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	   * is expected.
	   */
	  public static void showToast(Context context, int resId, int duration){
		  Toast toast=Toast.makeText(context, resId, duration);
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.show();
	  }
	  
	  public static void showToast(Context context,String text){
		  Toast toast=Toast.makeText(
				  context, text, Toast.LENGTH_SHORT);
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.show();
	  }
	  
	  public static void showToast(Context context,String text, int duration){
		  Toast toast=Toast.makeText(
				  context, text, duration);
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.show();
	  }
}
