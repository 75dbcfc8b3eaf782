/*
 * Base user for both patients and doctors, extending Bmob's chat user; type is an Integer, and
 * sortLetters is private behind accessors.
 */
package com.mb.patient.bean;

import cn.bmob.im.bean.BmobChatUser;

/**
 * 用户.
 * @ClassName User
 * @Description 基础用户，包含患者用户和医生用户
 * 
 */
public class User extends BmobChatUser {
	private static final long serialVersionUID = 1L;
	private String sortLetters;
	
	public Integer type;
	
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
