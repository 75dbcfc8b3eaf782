/*
 * Gives a dialog builder with only cancelability set. The caller adds content and shows it.
 */
package com.mb.patient.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

	/** 返回对话框构造器，由调用者设置内容后显示 */
	public static AlertDialog.Builder getAlertDialog(Context context, boolean cancelable) {
		return new AlertDialog.Builder(context).setCancelable(cancelable);
	}
}
