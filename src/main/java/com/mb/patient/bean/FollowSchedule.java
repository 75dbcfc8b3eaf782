/*
 * Bmob-stored follow-up plan for a patient: content text, a scheduled date and a related User.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 复查计划.
 * @ClassName FollowSchedule
 * 
 */
public class FollowSchedule extends BmobObject {
	private final static long serialVersionUID = 1L;
	public Patient patient;
	public String content;
	public BmobDate date;
	public User user;
}
