/*
 * Lets the patient edit their emergency contact phone number. The current value arrives as the
 * "Mobile" intent extra and fills the edit field. Tapping confirm writes the field text to the
 * Patient record identified by the cached patient id. A dialog reports success and a toast shows
 * the server message on failure.
 */
package com.mb.patient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.listener.UpdateListener;

import com.mb.patient.bean.Patient;
import com.mb.patient.config.AppConstants;
import com.mb.patient.utils.CacheUtils;
import com.mb.patient.utils.EditTextUtils;
import com.xiaomi.patient.R;

public class EmergencyContactMobileSetActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton ibtn_confirm;
	private EditText et_emergency_contact_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_contact_mobile_set);
		initView();
		init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_confirm:
			// Each tap sends a new update; nothing blocks repeated taps while one is in flight.
			modifyEmergencyContactMobile();
			break;
		default:
			break;
		}
	}
	
	private void initView() {
		et_emergency_contact_mobile = (EditText) findViewById(R.id.et_emergency_contact_mobile);
		ibtn_confirm = (ImageButton) findViewById(R.id.ibtn_confirm);
		ibtn_confirm.setOnClickListener(this);
	}
	
	private void init() {
		setTitle("");
		et_emergency_contact_mobile.setText(getIntent().getStringExtra("Mobile"));
		// Moves the cursor to the end of the text just set, so this must run after setText.
		EditTextUtils.fixSelection(et_emergency_contact_mobile);
	}
	
	private void modifyEmergencyContactMobile() {
		Patient p = new Patient();
		// The object id taken from the cached PATIENT_ID value makes update target the existing
		// Patient record rather than create a new one.
		p.setObjectId(CacheUtils.getStringValue(EmergencyContactMobileSetActivity.this, AppConstants.PATIENT_ID));
		// Saved exactly as typed with no format check, so an empty field stores an empty string.
		p.emergencyContactPhone = et_emergency_contact_mobile.getText().toString();
		p.update(EmergencyContactMobileSetActivity.this, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				showSuccessDialog("保存成功", "紧急联系人电话已保存");
			}
			
			@Override
			public void onFailure(int error, String msg) {
				// The server's message is shown as the failure reason.
				ShowToast("保存失败, 失败原因:" + msg);
			}
		});
	}
}
