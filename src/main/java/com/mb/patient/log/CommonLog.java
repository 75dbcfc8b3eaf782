/*
 * Wraps the Android debug log so every message goes out under the tag given at construction.
 */
package com.mb.patient.log;

import android.util.Log;

/**
 * 日志输出，统一使用一个标签.
 * 
 */
public class CommonLog {
	private String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}
}
