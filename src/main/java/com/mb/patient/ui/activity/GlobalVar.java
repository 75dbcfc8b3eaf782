/*
 * Holds app-wide static helpers: a log tagged "Patient" and two shared date formats, the
 * minute-level one used for list refresh times.
 */
package com.mb.patient.ui.activity;

import android.annotation.SuppressLint;

import com.mb.patient.log.CommonLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 
 * 全局变量
 * 
 */
public class GlobalVar {
	public static CommonLog LOG = new CommonLog("Patient");

	@SuppressLint("SimpleDateFormat")
	public static DateFormat YMD_HM_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	@SuppressLint("SimpleDateFormat")
	public static DateFormat YMD_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
}
