/*
 * Bmob-stored version record with the same four fields as PatientAppVersion, kept as its own
 * class.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 版本信息.
 * @ClassName Version
 * 
 */
public class Version extends BmobObject{
	private static final long serialVersionUID = 1L; 
	public Number versionCode;
	public String versionName;
	public String url;
	public Number type;
}
