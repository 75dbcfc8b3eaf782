/*
 * Bmob-stored examination item with a name and the Classification it belongs to.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 检查项目.
 * @ClassName ExaminationItem
 * 
 */
public class ExaminationItem extends BmobObject {
	private final static long serialVersionUID = 1L;
	public String name;
	Classification classification;
}
