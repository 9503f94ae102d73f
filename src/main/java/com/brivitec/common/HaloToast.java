/*
 * Shows a simple alert dialog with a title, a message and one OK button.
 */
package com.brivitec.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class HaloToast {

	/**
	 * 显示标题、内容和一个确定按钮，按钮调用给定的监听
	 */
	public static void showInfoDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener) {
		// With a null listener, the OK button still closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, listener).show();
	}
}
