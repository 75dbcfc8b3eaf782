/*
 * Shows the patient's profile (name, phone, address and emergency contact) and opens an editor
 * screen for the tapped row. The patient is fetched again on every onResume using the id
 * LoginActivity cached, so edits made in an editor show on return. Each editor gets the current
 * value as an extra, or null if no fetch has succeeded yet.
 */
package com.mb.patient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;

import com.mb.patient.bean.Patient;
import com.mb.patient.config.AppConstants;
import com.mb.patient.utils.CacheUtils;
import com.xiaomi.patient.R;

/**
 * 个人资料.
 * 
 * @ClassName SetMyInfoActivity
 * 
 */
public class SetMyInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_name;
	private TextView tv_mobile;
	private TextView tv_address;
	private TextView tv_emergency_contact;
	private TextView tv_emergency_contact_mobile;

	/**
	 * The last fetched patient. It is null until the first query succeeds, and the click handler
	 * passes null extras until then.
	 */
	private Patient mPatient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_my_info);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_emergency_contact = (TextView) findViewById(R.id.tv_emergency_contact);
		tv_emergency_contact_mobile = (TextView) findViewById(R.id.tv_emergency_contact_mobile);
		findViewById(R.id.layout_address).setOnClickListener(this);
		findViewById(R.id.layout_emergency_contact).setOnClickListener(this);
		findViewById(R.id.layout_emergency_contact_mobile).setOnClickListener(this);
		findViewById(R.id.layout_password).setOnClickListener(this);
		setTitleWithoutDoneButton("个人资料");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queried here rather than in onCreate so the fields reload after returning from an
		// editor.
		queryPatient();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_address:
			startActivity(new Intent(this, AddressSetActivity.class).putExtra("Address",
					mPatient == null ? null : mPatient.address));
			break;
		case R.id.layout_emergency_contact:
			startActivity(new Intent(this, EmergencyContactSetActivity.class).putExtra("ContactName",
					mPatient == null ? null : mPatient.emergencyContact));
			break;
		case R.id.layout_emergency_contact_mobile:
			startActivity(new Intent(this, EmergencyContactMobileSetActivity.class).putExtra("Mobile",
					mPatient == null ? null : mPatient.emergencyContactPhone));
			break;
		case R.id.layout_password:
			startActivity(new Intent(this, PasswordSetActivity.class));
			break;
		}
	}

	/**
	 * 按缓存的患者编号查询资料.
	 */
	private void queryPatient() {
		BmobQuery<Patient> query = new BmobQuery<Patient>();
		// Fetches the linked user object with the patient so onSuccess can read its username and
		// mobile number.
		query.include("user");
		// The patient id comes from the cache written by LoginActivity after login.
		query.getObject(this, CacheUtils.getStringValue(this, AppConstants.PATIENT_ID), new GetListener<Patient>() {
			@Override
			public void onSuccess(Patient p) {
				mPatient = p;
				tv_name.setText(p.user.getUsername());
				// The phone stored on the patient is preferred, falling back to the account's
				// mobile number when it is null.
				tv_mobile.setText(p.mobilePhone != null ? p.mobilePhone : p.user.getMobilePhoneNumber());
				tv_address.setText(p.address);
				tv_emergency_contact.setText(p.emergencyContact);
				tv_emergency_contact_mobile.setText(p.emergencyContactPhone);
			}

			@Override
			public void onFailure(int code, String msg) {
				// On failure, the previous values and mPatient stay as they were.
				ShowToast(R.string.fail_get_data_from_server);
			}
		});
	}
}
