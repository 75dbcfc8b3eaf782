/*
 * Checks DateUtils conversions between strings, Date and BmobDate, and NumberHelper zero-padding,
 * against fixed inputs.
 */
package com.mb.patient.utils;

import cn.bmob.v3.datatype.BmobDate;

import com.google.gson.Gson;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;

/** 日期和数字的转换. */
public class UtilsTest {

	@Test
	public void dates() throws Exception {
		Date known = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-11-02 09:14:06");
		assertEquals("2015年11月2日", DateUtils.bmobDateToChineseYmd(new BmobDate(known)));
		assertEquals("11月", DateUtils.getMonthFromBmobDate(new BmobDate(known)));
		assertEquals(known, DateUtils.YmdHmsStrToDate("2015-11-02 09:14:06"));
		long now = System.currentTimeMillis();
		// A string not in "yyyy-MM-dd HH:mm:ss" form gives a date no earlier than now.
		assertTrue(DateUtils.YmdHmsStrToDate("2015年11月2日").getTime() >= now);
		assertEquals("星期一", DateUtils.getWeekOfDate("2015-11-02"));
		assertEquals("星期日", DateUtils.getWeekOfDate("2015-11-01"));
		// Strings in other forms give "" for the weekday.
		assertEquals("", DateUtils.getWeekOfDate("11/02"));
		// Gson builds a BmobDate whose iso value has no time part; both converters give "" for it.
		BmobDate dayOnly = new Gson().fromJson("{\"iso\": \"2015-11-02\"}", BmobDate.class);
		assertEquals("", DateUtils.bmobDateToChineseYmd(dayOnly));
		assertEquals("", DateUtils.getMonthFromBmobDate(dayOnly));
	}

	@Test
	public void leftPad() {
		// Values below 10 gain a leading zero, while two-digit values are unchanged.
		assertEquals("01", NumberHelper.LeftPad_Tow_Zero(1));
		assertEquals("10", NumberHelper.LeftPad_Tow_Zero(10));
	}
}
