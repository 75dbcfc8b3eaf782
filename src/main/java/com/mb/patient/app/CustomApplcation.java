/*
 * Application subclass that, when the process starts, configures the shared image loader,
 * publishes itself through a static instance, and initializes Bmob, Bmob SMS, BP, EaseUI and
 * DemoHelper, the first three with one app id from AppConstants. It also holds two in-memory
 * lists, consulting doctors and patients, that other code reads and replaces through plain getters
 * and setters with no copying.
 */
package com.mb.patient.app;

import android.app.Application;
import android.content.Context;

import c.b.BP;

import cn.bmob.sms.BmobSMS;
import cn.bmob.v3.Bmob;

import com.easemob.easeui.controller.EaseUI;
import com.mb.patient.bean.Doctor;
import com.mb.patient.bean.Patient;
import com.mb.patient.config.AppConstants;
import com.mb.patient.ui.chat.DemoHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomApplcation extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null if it is called before the Application has
	 * been created.
	 */
	public static CustomApplcation mInstance = null;
	private List<Doctor> mConsultDoctor = new ArrayList<>();
	private List<Patient> mPatientList = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();

		// The image loader is set up before mInstance is assigned; initImageLoader is static and
		// uses only the given Context, so it does not depend on mInstance.
		initImageLoader(getApplicationContext());
		
		mInstance = this;
		
		//Bmob 初始化
		Bmob.initialize(this, AppConstants.APP_ID);
		//短信初始化
		BmobSMS.initialize(this, AppConstants.APP_ID);
		//支撑初始化
		BP.init(this, AppConstants.APP_ID);
		//环信初始化
		EaseUI.getInstance().init(this);
		DemoHelper.getInstance().init(this);
	}
	
	public static CustomApplcation getInstance(){
		return mInstance;
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller that adds or removes entries changes
	 * the shared state every other caller sees.
	 */
	public List<Doctor> getConsultDoctorList(){
		return mConsultDoctor;
	}
	
	/**
	 * Stores the given reference as is; passing null makes later getConsultDoctorList calls return
	 * null.
	 */
	public void setConsultDoctorList(List<Doctor> doctorList){
		mConsultDoctor = doctorList;
	}
	
	public List<Patient> getPatientList(){
		return mPatientList;
	}
	
	public void setPatientList(List<Patient> patientList){
		mPatientList = patientList;
	}
	
	/**
	 * Builds one global configuration: five loader threads at slightly lowered priority, a
	 * weak-reference memory cache keeping one size per image, newest requests served first (LIFO),
	 * and an unlimited disk cache whose file names are MD5 hashes of the image URIs.
	 */
	public static void initImageLoader(Context context) {

		File cacheDir = StorageUtils.getOwnCacheDirectory(context,"build/Cache");
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiskCache(cacheDir)).writeDebugLogs().build();
		// ImageLoader is a singleton; this init must run before any displayImage call, such as the
		// avatar load in ConsultDoctorActivity.
		ImageLoader.getInstance().init(configuration);
	}
}
