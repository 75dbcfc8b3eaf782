/*
 * Lets the patient edit their emergency contact's name. The current name arrives as the
 * "ContactName" intent extra and fills the edit field. Tapping confirm updates that one field on
 * the Patient record identified by the cached patient id. A dialog reports success and a toast
 * shows the server message on failure.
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

public class EmergencyContactSetActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton ibtn_confirm;
	private EditText et_emergency_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_contact_set);
		initView();
		init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_confirm:
			modifyEmergencyContact();
			break;
		default:
			break;
		}
	}
	
	private void initView() {
		et_emergency_contact = (EditText) findViewById(R.id.et_emergency_contact);
		ibtn_confirm = (ImageButton) findViewById(R.id.ibtn_confirm);
		ibtn_confirm.setOnClickListener(this);
	}
	
	private void init() {
		setTitle("");
		et_emergency_contact.setText(getIntent().getStringExtra("ContactName"));
		// Placing the cursor relies on the text already set on the previous line, so the two steps
		// must stay in this order.
		EditTextUtils.fixSelection(et_emergency_contact);
	}
	
	private void modifyEmergencyContact() {
		Patient p = new Patient();
		// Setting the cached patient object id makes update change the existing record instead of
		// saving a new one.
		p.setObjectId(CacheUtils.getStringValue(EmergencyContactSetActivity.this, AppConstants.PATIENT_ID));
		// Stored exactly as typed; an empty field saves an empty name.
		p.emergencyContact = et_emergency_contact.getText().toString();
		p.update(EmergencyContactSetActivity.this, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				showSuccessDialog("保存成功", "紧急联系人已保存");
			}
			
			@Override
			public void onFailure(int error, String msg) {
				ShowToast("保存失败, 失败原因:" + msg);
			}
		});
	}
}
