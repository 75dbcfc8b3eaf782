/*
 * Bmob-stored surgery with a name and a Classification; DiagnosisResult points to it.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 手术.
 * @ClassName Surgery
 * 
 */
public class Surgery extends BmobObject {
	private final static long serialVersionUID = 1L;
	public String name;
	public Classification classification;
}
