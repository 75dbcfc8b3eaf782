/*
 * Bmob-stored follow-up package purchase for a User: start and end dates, money amount, order id
 * and type.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 随访套餐.
 * @ClassName VisitPay
 * 
 */
public class VisitPay extends BmobObject {
	private final static long serialVersionUID = 1L;
	public User user;
	public BmobDate startDate;
	public BmobDate endDate;
	public double money;
	public String orderId;
	public Number type;
}
