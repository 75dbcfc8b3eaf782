package com.mb.patient.utils;

import java.text.DecimalFormat;

/**
 * 数字操作帮助类
 */
public class NumberHelper {

	private static DecimalFormat format= new DecimalFormat("00");  
	
	/** 
	 * 当number=10时，会返回10. 
	 * 当number=1时，会返回01 
	 * @param number 要转换的数字
	 * @return 返回字符串
	 */
	public static String LeftPad_Tow_Zero(int number) {  
		return format.format(number);
	}  
	
}
