/*
 * Bmob-stored doctor profile pointing to its User account and Hospital; like is a counter that
 * ConsultDoctorActivity raises with a server-side increment.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 大夫.
 * 
 * @ClassName Doctor
 * 
 */
public class Doctor extends BmobObject {
	private final static long serialVersionUID = 1L;
	public User user;
	public Integer medicineAge;
	public Integer like;
	public String title;
	public String speciality;
	public String experience;
	public String office;
	public String position;
	public Hospital hospital;
}
