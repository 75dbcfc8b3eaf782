package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 电话挂失管理    .
 * @ClassName RetainedManage
 * @Description 保存医患电话挂失历史
 * 
 */
public class RetainedManage extends BmobObject {
	/**
	 * Record of a lost-phone report between doctor and patient, with when it was reported and when
	 * it was handled.
	 */
	private final static long serialVersionUID = 1L;
	/** 挂失时间 */
	public BmobDate date;
	/** 医生 */
	public User user;
	/** 备注 */
	public String remark;
	/** 病人 */
	public Patient patient;
	/** 处理时间 */
	public BmobDate handleDate;
	/** 类型(一挂联动)名医--电话挂失 */
	public String name;
}
