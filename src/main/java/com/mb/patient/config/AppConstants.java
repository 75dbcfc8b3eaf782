/*
 * Shared constants: chat type codes, intent extra keys, avatar request codes, the Bmob app id read
 * by CustomApplcation, SharedPreferences keys read through CacheUtils, page size, request status
 * codes and storage paths. APP_ID, the three SharedPreferences keys and PICTURE_PATH are static
 * but not final, so any code can reassign them at runtime.
 */
package com.mb.patient.config;

import android.annotation.SuppressLint;
import android.os.Environment;

/**
 * 各种常量定义.
 * @ClassName AppConstants
 * 
 */
@SuppressLint("SdCardPath")
public class AppConstants {
	/** 聊天类型：单聊(一对一) */
	public static final int CHATTYPE_SINGLE = 1;
	
	/** 聊天类型：群聊(讨论组) */
	public static final int CHATTYPE_GROUP = 2;
	
	/** 聊天类型：聊天室 */
	public static final int CHATTYPE_CHATROOM = 3;
	
	/** 注销账号广播的Action */
	public static final String ACTION_LOGOUT = "patient.account.logout";
	
	/** 用户编号(聊天相关) */
	public static final String EXTRA_USER_ID = "userId";
	
	/** 聊天类型 */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    
    /** 拍照 */
    public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 101;
    
    /** 本地相册 */
    public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 102;
    
    /** 图片裁剪 */
    public static final int REQUESTCODE_UPLOADAVATAR_CROP = 103;
    
    /** 应用唯一标识Id */
	public static String APP_ID = "YOUR_BMOB_APP_ID";
	
	/** SharedPreferences属性 - 患者编号 */
	public static String PATIENT_ID = "PatientId";
	
	/** SharedPreferences属性 - 绑定医生编号 */
	public static String MY_DOCTOR_ID = "MyDoctorId";
	
	/** SharedPreferences属性 - 绑定医生电话 */
	public static String MY_DOCTOR_MOBILE = "MyDoctorMobile";
	
	/** 每页显示最标准记录数 */
	public static final int NORMAL_PAGE_SIZE = 10;
	/** 消息状态：等待 */
	public static final Integer ADD_REQUEST_STATUS_WATING = 0;
	/** 消息状态：拒绝 */
	public static final Integer ADD_REQUEST_STATUS_REJECT = 1;
	/** 消息状态：通过 */
	public static final Integer ADD_REQUEST_STATUS_PASS = 2;
	/** 个人头像存储目录 */
	public static final String MyAvatarDir = "/sdcard/mobkits/patient/";
	
	/**
	 * Computed once, when the class is loaded, from the external storage root; it ends in a slash,
	 * so a file name can be appended directly, e.g. PICTURE_PATH + "a.jpg".
	 */
	public static String PICTURE_PATH = Environment.getExternalStorageDirectory() + "/patient/image/";
}
