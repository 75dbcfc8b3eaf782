/*
 * Bmob-stored app version record with code, name, url and type; Version declares the same fields.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 版本信息.
 * @ClassName PatientAppVersion
 * 
 */
public class PatientAppVersion extends BmobObject{
	private static final long serialVersionUID = 1L; 
	public Number versionCode;
	public String versionName;
	public String url;
	public Number type;
}
