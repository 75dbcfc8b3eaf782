/*
 * Bmob-stored examination or test record for a diagnosis, naming the ExaminationItem, with result
 * text, an index, a date and a relation of attachments.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobRelation;

/**
 * 检查检验单和CT片等.
 * @ClassName Examination
 * 
 */
public class Examination extends BmobObject {
	private final static long serialVersionUID = 1L;
	public Diagnosis diagnosis;
	public ExaminationItem examinationItem;
	public BmobRelation attachment;
	public String result;
	public String index;
	public BmobDate date;
}
