/*
 * Bmob-stored category with name and remark, referenced by ExaminationItem and Surgery.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 检查检验，手术等的类别.
 * @ClassName Classification
 * 
 */
public class Classification extends BmobObject {
	private final static long serialVersionUID = 1L;
	public String name;
	public String remark;
}
