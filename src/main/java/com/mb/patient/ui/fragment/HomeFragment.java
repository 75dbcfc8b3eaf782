/*
 * Home screen holding the my-doctor layout. Each time the fragment resumes, it asks the layout to
 * refresh and to check for a paid visit, so data changed on other screens shows on return.
 */
package com.mb.patient.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mb.patient.ui.layout.MyDoctorLayout;
import com.xiaomi.patient.R;

/**
 * 首页：我的医生.
 */
public class HomeFragment extends Fragment {
	private MyDoctorLayout layout_my_doctor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		layout_my_doctor = (MyDoctorLayout) view.findViewById(R.id.layout_my_doctor);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		layout_my_doctor.refresh();
		layout_my_doctor.queryHasPaidVisit();
	}
}
