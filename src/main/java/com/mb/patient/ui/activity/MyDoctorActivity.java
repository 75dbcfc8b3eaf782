/*
 * Hosts a MyDoctorLayout under a title and calls its refresh in onResume, so the layout reloads on
 * first display and on every return to this screen.
 */
package com.mb.patient.ui.activity;

import android.os.Bundle;

import com.mb.patient.ui.layout.MyDoctorLayout;
import com.xiaomi.patient.R;

public class MyDoctorActivity extends BaseActivity{
	private MyDoctorLayout layout_my_doctor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctor);
		setTitleWithoutDoneButton("主治医生");
		layout_my_doctor = (MyDoctorLayout) findViewById(R.id.layout_my_doctor);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		layout_my_doctor.refresh();
	}


}
