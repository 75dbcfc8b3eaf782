/*
 * Bmob-stored follow-up record tying a patient and a doctor to a category and a classification,
 * with summary and remark text.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 历次随访记录.
 * @ClassName Diagnosis
 * 
 */
public class Diagnosis extends BmobObject {
	private final static long serialVersionUID = 1L;
	public Category category;
	public Classification classification;
	public Doctor doctor;
	public Patient patient;
	public String summary;
	public String remark;
}
