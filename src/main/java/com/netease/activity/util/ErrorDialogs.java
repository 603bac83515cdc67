/*
 * Turns an error code into user feedback. Most codes show a centered short toast through
 * ToastUtil. Code 2 opens a login notice whose OK button only closes it. Code 90000 opens a
 * warning dialog that ignores Back through BackKeyListener and whose refresh button runs
 * ErrorRetryListener. Codes not listed show nothing.
 */
package com.netease.activity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.netease.pris.hd.R;

public class ErrorDialogs {
	
	private static Context context = null;

	/**
	 * Keeps the lowest four bits: 403 is 0x193, which gives 3.
	 */
	private static int getLowNibble(int errorCode) {
		return errorCode & 0x0f;
	}
	
	/**
	 *  清空保存的context
	 */
	public static void clearContext() {
		ErrorDialogs.context = null;
	}
	
	public static final int ERROR_CODE_INVALID_NAME = -100;
	
	/**
	 * Codes 2 and 90000 build an AlertDialog, which needs a context that can show a window, such
	 * as an Activity. The toast codes work with any context.
	 */
	public static void showErrorDialog(Context context, int errorCode) {
		switch (errorCode) {
		case ERROR_CODE_INVALID_NAME:
			 ToastUtil.showToast(context,R.string.login_name_invalid_msg);
			 break;
		// 登录提示
		case 2:
			AlertDialog.Builder loginTipDialog = new AlertDialog.Builder(context);
			loginTipDialog.setIcon(R.drawable.ic_dialog_login);
			loginTipDialog.setTitle(R.string.login1);
			loginTipDialog.setMessage(R.string.msg_login);
			loginTipDialog.setPositiveButton(R.string.bt_ok, null);
			loginTipDialog.show();
			break;
		case 403:
			// 只提示操作失败
			ToastUtil.showToast(context,R.string.msg_error);
			break;
		// 没有地址
		case 10001:
			ToastUtil.showToast(context,R.string.error_ui_without_url);
			break;
			// 没有网络
		case 10002:
		// 10002 and 10009 both show the no-network toast.
		case 10009:
			ToastUtil.showToast(context,R.string.error_ui_without_net);
			break;
		// 超时或网络错误
		case 10003:
			ToastUtil.showToast(context,R.string.error_ui_timeout_net);
			break;
		// 数据格式错误
		case 10012:
			ToastUtil.showToast(context,R.string.error_ui_data_format);
			break;
		// 程序警告，可刷新
		case 90000:
			AlertDialog.Builder warringDialog = new AlertDialog.Builder(context);
			warringDialog.setIcon(R.drawable.ic_dialog_tishi);
			warringDialog.setTitle(R.string.error_title_warring);
			warringDialog.setMessage(R.string.error_msg_warring);
			ErrorRetryListener errorRetryListener = new ErrorRetryListener(context);
			DialogInterface.OnKeyListener backKeyListener = new BackKeyListener();
			warringDialog.setOnKeyListener(backKeyListener);
			warringDialog.setPositiveButton(R.string.menu_refresh, errorRetryListener);
			warringDialog.show();
			break;
		default:
			break;
		}
	}
}
