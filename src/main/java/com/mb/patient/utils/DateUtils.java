/*
 * Converts Bmob server date strings and Date values into display text: a plain year-month-day, a
 * Chinese "年月日" form, a month label, a weekday name and today's date. Two shared static formatters
 * do all parsing and formatting: a full date-time pattern and a date-only pattern. When parsing
 * fails, the BmobDate and weekday helpers return an empty string, while YmdHmsStrToDate falls back
 * to the current time.
 */
package com.mb.patient.utils;

import android.annotation.SuppressLint;

import cn.bmob.v3.datatype.BmobDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * This full date-time pattern parses BmobDate strings in the helpers below and in
	 * YmdHmsStrToDate.
	 */
	@SuppressLint("SimpleDateFormat")
	static DateFormat dtFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	static DateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public static String bmobDateToYmd(BmobDate bmobDate){
		// Keeps only the text before the last space, so "2015-11-02 09:14:06" becomes
		// "2015-11-02". A string with no space yields an empty string.
		int index = bmobDate.getDate().lastIndexOf(" ");
		if(index==-1){
			return "";
		}
		return bmobDate.getDate().substring(0, index);
	}
	
	/**
	 * 把类似2015-11-02 09:14:06的时间字符串转换为Date，解析失败时返回当前时间
	 * @param dateStr
	 * @return
	 */
	public static Date YmdHmsStrToDate(String dateStr) {
		Date dt;
		try {
			dt=dtFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			dt=new Date();
		}
		return dt;
	}
	
	/**
	 * 把类似2015-11-02 09:14:06的时间转换成类似2015年11月2日
	 * @param bmobDate
	 * @return
	 */
	public static String bmobDateToChineseYmd(BmobDate bmobDate){
		Date dt = null;
		try {
			dt = dtFormat.parse(bmobDate.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		int year=c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so November is read as 10 and shown as 11.
		int monthVal=(c.get(Calendar.MONTH)+1);
		int dayVal=c.get(Calendar.DAY_OF_MONTH);
		return year+"年"+monthVal+"月"+dayVal+"日";
	}
	
	/**
	 * 获取中文日期格式,返回如：2015年11月2日
	 * @param date
	 * @return
	 */
	public static String getYmdChineseFormat(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int year=c.get(Calendar.YEAR);
		int month=(c.get(Calendar.MONTH)+1);
		int day=c.get(Calendar.DAY_OF_MONTH);
		return year+"年"+month+"月"+day+"日";
	}
	
	/**
	 * 从一个bmobDate里获取月份
	 * @param bmobDate
	 * @return
	 */
	public static String getMonthFromBmobDate(BmobDate bmobDate){
		Date dt = null;
		try {
			dt = dtFormat.parse(bmobDate.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		// The same zero-based correction applies here, so a November date gives "11月".
		int monthVal=(c.get(Calendar.MONTH)+1);
		return monthVal+"月";
	}
	
   
   /**
    * 根据yyyy-MM-dd格式的日期字符串， 
    * 获得返回如星期一，星期二的周的信息
    */
   public static String getWeekOfDate(String date) {
	 Date dt;
	try {
		dt = ymdFormat.parse(date);
	} catch (ParseException e) {
		e.printStackTrace();
		return "";
	}
     Calendar c = Calendar.getInstance();
     c.setTime(dt);
     // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one maps Sunday to 0
     // and Monday to 1, matching the branches below. For example, 2015-11-02 is a Monday, which
     // gives 2 - 1 = 1 and then "星期一".
     int week = c.get(Calendar.DAY_OF_WEEK)-1;
     String weekVal="";
     if (week == 1) {
    	 weekVal="星期一";
     }else if (week == 2) {
    	 weekVal="星期二";
     }else if (week == 3) {
    	 weekVal="星期三";
     }else if (week == 4) {
    	 weekVal="星期四";
     }else if (week == 5) {
    	 weekVal="星期五";
     }else if (week == 6) {
    	 weekVal="星期六";
     }else if (week == 0) {
    	 weekVal="星期日";
     }
     return weekVal;
   }
   
   /**
    * 获取今天的日期
    * @return
    */
   public static String getToday(){
	   // Formats the current moment with the date-only pattern in the default time zone.
	   return ymdFormat.format(new Date());
   }
}
