/*
 * Bmob-stored health question from a User, with its answer text and a relation of attachments.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobRelation;

/**
 * 健康咨询消息.
 * 
 * @ClassName HealthConsult
 * 
 */
public class HealthConsult extends BmobObject {
	private static final long serialVersionUID = 1L;
	public User user;
	public String question;
	public String answer;
	public BmobRelation attachment;
}
