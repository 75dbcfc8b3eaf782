/*
 * Sends a text message through BmobSMS. The three-argument send silently skips a missing phone
 * number or empty text, stamps the current time as yyyy-MM-dd HH:mm:ss and delegates to the
 * four-argument send. That method issues the request and logs either the returned message id or
 * the error code and message through GlobalVar.LOG. Nothing is reported back to the caller.
 */
package com.mb.patient.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import cn.bmob.sms.BmobSMS;
import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;

import com.mb.patient.ui.activity.GlobalVar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsUtils {
	
	/**发送短信给指定手机号，发送时间为当前时间
	 * @param context
	 * @param mobile
	 * @param txt
	 */
	@SuppressLint("SimpleDateFormat")
	public static void send(Context context,
			String mobile,
			String txt){
		if(mobile==null||TextUtils.isEmpty(mobile)){
			//不存在手机号
			return ;
		}
		
		if(txt==null||TextUtils.isEmpty(txt)){
			//不存在短信内容
			return ;
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sendTime= format.format(new Date());
		SmsUtils.send(context,mobile,txt,sendTime);
	}
	
	/**发送短信,设置短信发送时间
	 * @param context
	 * @param mobile
	 * @param txt
	 * @param sendTime
	 */
	public static void send(Context context,
			String mobile,
			String txt,
			String sendTime){
		// The outcome is known only inside this asynchronous callback: a null exception means the
		// send succeeded.
		BmobSMS.requestSMS(context, mobile, txt, sendTime, new RequestSMSCodeListener() {
			@Override
			public void done(Integer smsId,BmobException ex) {
				if(ex==null){//短信发送成功
					GlobalVar.LOG.debug("短信发送成功，短信id："+smsId);
				}else{
					GlobalVar.LOG.debug("errorCode = "+ex.getErrorCode()+",errorMsg = "+ex.getLocalizedMessage());
				}
			}
		});
	}
}
