/*
 * Bmob-stored result for a diagnosis or surgery: text content, a date, and a BmobRelation holding
 * attached objects as a many-to-many link.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobRelation;

/**
 * 诊断结果.
 * @ClassName DiagnosisResult
 * 
 */
public class DiagnosisResult extends BmobObject {
	private final static long serialVersionUID = 1L;
	public Surgery surgery;
	public Diagnosis diagnosis;
	public String content;
	public BmobRelation attachment;
	public BmobDate date;
}
