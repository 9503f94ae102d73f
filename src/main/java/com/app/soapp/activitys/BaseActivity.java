/*
 * Gives every subclass screen a log tag and one reusable progress dialog.
 */
package com.app.soapp.activitys;

import android.app.Activity;
import android.app.ProgressDialog;

import com.app.soruibaoapp.R;

/**
 * 界面基类：日志标签和等待对话框
 */
public class BaseActivity extends Activity {

	/**
	 * The tag comes from the runtime class, so each subclass logs under its own simple name.
	 */
	protected final String TAG = getClass().getSimpleName();

	private ProgressDialog mWaitDialog = null;

	public void showWaitDialog() {
		// The dialog is created on the first call, and later calls show the same dialog again.
		if (mWaitDialog == null)
			mWaitDialog = ProgressDialog.show(this, null, getString(R.string.str_wait));
		else
			mWaitDialog.show();
	}

	public void dismissWaitDialog() {
		if (mWaitDialog != null)
			mWaitDialog.dismiss();
	}
}
