/*
 * Bmob-stored patient profile linking a User account to a current doctor and a transfer doctor,
 * plus personal, identity and emergency contact details.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 患者.
 * @ClassName Patient
 * 
 */
public class Patient extends BmobObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept private behind a getter and setter while the data fields are public; nothing in this
	 * class sets it.
	 */
	private String sortLetters;
	
	public User user;
	public Doctor doctor;
	public Doctor transferDoctor;
	public Integer age;
	public Integer gender;
	public BmobDate birthDay;
	public String idNumber;
	public String address;
	public String nation;
	public String mobilePhone;
	public String emergencyContact;
	public String emergencyContactPhone;
	
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
