/*
 * Bmob-stored disease category with a name and a free-text remark.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 病种.
 * @ClassName Category
 * 
 */
public class Category extends BmobObject {
	private final static long serialVersionUID = 1L;
	public String name;
	public String remark;
}
