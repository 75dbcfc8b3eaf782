/*
 * Bmob-stored request linking a patient to a doctor; AppConstants defines status values 0, 1 and
 * 2.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 寻求医生帮助请求消息.
 * @ClassName AddRequest
 * 
 */
public class AddRequest extends BmobObject {
	private final static long serialVersionUID = 1L;
	public Doctor doctor;
	public Patient patient;
	public Integer status;
}
