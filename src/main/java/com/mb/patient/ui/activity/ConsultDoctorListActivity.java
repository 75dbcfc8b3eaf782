/*
 * Doctor list screen that only sets its layout and a title bar without the done button; this class
 * loads no data itself.
 */
package com.mb.patient.ui.activity;

import android.os.Bundle;

import com.xiaomi.patient.R;

/**
 * 名医咨询，咨询医生列表.
 * 
 * @ClassName ConsultDoctorListActivity
 * 
 */
public class ConsultDoctorListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_doctor_list);

		setTitleWithoutDoneButton("名医馆");
	}
}
