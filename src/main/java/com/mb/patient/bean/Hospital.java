/*
 * Bmob-stored hospital holding only a name; Doctor points to it.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 医院.
 * @ClassName Hospital
 * 
 */
public class Hospital extends BmobObject {
	private final static long serialVersionUID = 1L;
	public String name;
}
